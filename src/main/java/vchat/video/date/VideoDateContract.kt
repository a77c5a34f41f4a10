/*
 * Screen operations the video date presenter drives: the local and remote video views, the voice
 * status, the partner's profile, and the running time.
 */
package vchat.video.date

import vchat.common.entity.VideoMatchUser
import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundView
import vchat.common.video.VideoMatchManager

interface VideoDateContract {
    interface View: ForegroundView {

        fun onBindLocaleView(view: android.view.View)
        fun onBindRemoteView(view: android.view.View)

        fun onBindStatus(voiceStatus: VideoMatchManager.VoiceStatus)
        fun onCallStart()
        fun onCallEnd()
        fun showCountdown(i: Int)
        fun showMatchUser(user: VideoMatchUser)
        /**
         * settTime is nullable, so views must cope with a missing value.
         */
        fun showTimeInfo(dateTime: Long, settTime: Long?)
        fun onMatchFailed()
        fun showDateError(errorMessage: String)
        fun showPartnerInfo(base: UserBase)
        /**
         * VideoDatePresenter passes the count carried by MatchCountChangeEvent here.
         */
        fun setRemainingTime(remain_time: Int)

        fun showUserInfo(userBase: UserBase)
    }
}
