/*
 * Runs a server-time countdown toward a shared finish timestamp and reports it to the view.
 * startCountdown either resumes the companion finishTime or seeds it from the match config's
 * halfCountDown. Each second it recomputes offset and pushes it to the view on the main dispatcher
 * until offset reaches zero. halfTime uses the last offset to pull finishTime earlier, and
 * stopCountdown or expiry writes finishTime into per-user preferences.
 */
package vchat.common.presenter

import com.blankj.utilcode.util.SPUtils
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.ServerTimeManager
import com.kevin.core.utils.DateUtil
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.video.VideoMatchManager

class VideoMatchTimesPresenter: VideoMatchViewContract.Presenter() {

    /**
     * Milliseconds left at the last loop tick; it stays 0 until startCountdown has run once, so
     * halfTime does nothing before then.
     */
    private var offset = 0L

    companion object{
        /**
         * Server-time epoch milliseconds, shared by every instance; 0 or less means no countdown
         * is in progress.
         */
        var finishTime = 0L
    }

    fun addVideoTimes(flag: Boolean) {
        // Requests the remaining match count and hands it, with flag unchanged, to the view on the
        // main dispatcher.
        exec {
            val config = RestClient.builder()
                    .url("/xchat/user/userApi/AddVideoMatchTimes")
                    .build(MatchConfig::class.java)
                    .execute() as MatchConfig
            withContext(ExecPresenter.mainDispatcher) {
                view.showLeftMatchCounts(config.leftMatchCounts, flag)
            }
        }
    }

    /**
     * Moves the finish time forward by half of the remaining countdown.
     */
    fun halfTime() {
        // Example: with offset 60000, finishTime moves 30000 ms earlier, so the next tick shows
        // about 30000.
        exec {
            if (offset > 0) {
                finishTime -= offset / 2
                SPUtils.getInstance(UserManager.getInstance().userInfo.userId.toString()).put("video_match_countdown_finish_time", finishTime)
            }
        }
    }

    private var countdownJob: Job? = null

    fun cancelCountdown() {
        countdownJob?.cancel()
    }
    
    fun startCountdown() {
        countdownJob?.cancel()
        countdownJob = exec {
            // Only a non-positive finishTime is reseeded, so a running countdown resumes. A
            // halfCountDown of 300 gives server time plus 300000 ms. A null config skips seeding
            // and the loop ends at once, while zero or less exits without notifying the view.
            if (finishTime <= 0) {
                val matchConfig = VideoMatchManager.getInstance().matchConfig
                val countDown = matchConfig?.halfCountDown
                if (countDown != null) {
                    if (countDown > 0) {
                        finishTime = ServerTimeManager.getInstance().serverTime + countDown * 1000
                    } else {
                        return@exec
                    }
                    LogUtil.debug("alex_match", "全新倒计时==finishTime==${DateUtil.formatTime(finishTime, DateUtil.DEFAULT_PATTERN)}" + "counDown==$countDown")
                }
            }
            LogUtil.info("alex_match", "开始倒计时==${DateUtil.formatTime(finishTime, DateUtil.DEFAULT_PATTERN)}")
            while (true) {
                val currentServerTime = ServerTimeManager.getInstance().serverTime
                offset = finishTime - currentServerTime

                LogUtil.debug("alex_match", "finishTime==${DateUtil.formatTime(finishTime, DateUtil.DEFAULT_PATTERN)}")
                LogUtil.debug("alex_match", "offset==$offset")
                if (offset <= 0) {
                    // Clearing finishTime makes the next start seed a fresh countdown.
                    finishTime = 0L
                    SPUtils.getInstance(UserManager.getInstance().userInfo.userId.toString()).put("video_match_countdown_finish_time", finishTime)
                    withContext(ExecPresenter.mainDispatcher) {
                        LogUtil.info("alex_match", "倒计时结束==finishTime==${finishTime}")
                        view.onCountdownEnd()
                    }
                    break
                }
                withContext(ExecPresenter.mainDispatcher) {
                    view.updateCountdown(offset)
                }
                delay(1000)
            }
        }
    }

    /**
     * Unlike cancelCountdown, this also saves the current finishTime under the user's ID.
     */
    fun stopCountdown() {
        countdownJob?.cancel()
        SPUtils.getInstance(UserManager.getInstance().userInfo.userId.toString()).put("video_match_countdown_finish_time", finishTime)
    }
}
