/*
 * Fragment that shows one past match. In initView it reads a serialized MatchUser from the
 * "match_user" argument and fills in the name, avatar, signature, age and sex badge, and hang-up
 * time from it. It uses a plain ForegroundPresenter with no extra logic.
 */
package vchat.common.widget.main

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DateUtil

import vchat.common.R
import vchat.common.entity.UserListBean
import vchat.common.mvp.ForegroundFragment
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

class MatchHistoryFragment: ForegroundFragment<ForegroundPresenter<ForegroundView>>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_match_history
    }

    override fun initView(view: View?) {
        // The non-null cast throws if arguments are absent or the key holds nothing, so whoever
        // creates this fragment must put a MatchUser under "match_user".
        val user = arguments?.getSerializable("match_user") as UserListBean.MatchUser
        requireView().findViewById<AppCompatTextView>(R.id.user_name).text = user.showRemarkName
        requireView().findViewById<FaceImageView>(R.id.face_image_view).loadImage(user.avatar)
        requireView().findViewById<AppCompatTextView>(R.id.user_sign).text = user.signOrDefault
        // Style 1 selects the white badge look in UserAgeSexView.
        requireView().findViewById<UserAgeSexView>(R.id.user_age_view).bindUser(user, 1)
        // hangup_time is treated as seconds and scaled to milliseconds before formatting as
        // month/day hour:minute; for example, 90 becomes 90000.
        requireView().findViewById<AppCompatTextView>(R.id.tv_time).text =
            DateUtil.formatTime(user.hangup_time * 1_000L, "MM/dd HH:mm")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createPresenter(): ForegroundPresenter<ForegroundView> {
        return ForegroundPresenter()
    }
}
