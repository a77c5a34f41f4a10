/*
 * Shows a centered dialog after a video match that sums up the partner and the user's match state,
 * then sends the user onward. The secondary constructor copies charge, free-match, time and
 * duration values from VideoMatchManager and logs one analytics event. onViewCreated reads only
 * those copies and matchInfo to fill the views and to choose which buttons appear. Each button
 * either opens the conversation screen, opens the VIP center page or calls Listener.onConfirm, and
 * every button, the close icon included, dismisses the dialog.
 */
package vchat.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.kevin.core.imageloader.FaceImageView
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.constant.Values
import vchat.common.entity.matchvideo.MatchInfo
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.util.TimeUtil
import vchat.common.video.VideoMatchManager
import vchat.common.widget.main.MyLevelView

class VipGuideDialog() : CenterFragmentDialog<ForegroundPresenter<ForegroundView>>() {
    interface Listener {
        fun onConfirm()
    }

    /**
     * Stays null when the fragment is built through the no-arg constructor, so the safe call in
     * the action click then does nothing.
     */
    private var listener: Listener? = null
    private var isVip = false
    private var cost = 0
    private var freeTimes = 0
    private var balance: Long = 0
    private var duration: Long = 0
    private var matchInfo: MatchInfo? = null

    /**
     * Values are copied once here, so the dialog shows the state at construction time, not at
     * display time; the event id is "135" when freeTimes is 0 or less and "134" otherwise.
     */
    constructor(matchInfo: MatchInfo?, listener: Listener) : this() {
        this.listener = listener
        isVip = VideoMatchManager.getInstance().hasCharged
        cost = VideoMatchManager.getInstance().totalCharged
        freeTimes = VideoMatchManager.getInstance().freeMatchCount
        balance = VideoMatchManager.getInstance().lastMatchTime
        duration = VideoMatchManager.getInstance().callDuration
        this.matchInfo = matchInfo
        if (freeTimes < 1) {
            Analytics.getInstance().logEvent("135")
        } else {
            Analytics.getInstance().logEvent("134")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vip_guide_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val faceImageView = view.findViewById<FaceImageView>(R.id.face_image_view)
        val tipsView: AppCompatTextView = view.findViewById(R.id.tips)
        val nameView: AppCompatTextView = view.findViewById(R.id.name)
        val timeView: AppCompatTextView = view.findViewById(R.id.time)
        val costView: AppCompatTextView = view.findViewById(R.id.cost_value)
        val toAction: AppCompatTextView = view.findViewById(R.id.to_action)
        val toChatView: AppCompatTextView = view.findViewById(R.id.to_chat)
        val levelView: MyLevelView = view.findViewById(R.id.my_level_view)
        val beVipView: ConstraintLayout = view.findViewById(R.id.be_vip)
        // With a null matchInfo all profile, time, cost and visibility setup is skipped and the
        // layout's default visibilities remain, but the click listeners below are still attached.
        matchInfo?.let {
            levelView.setMeLevel(it.userBase.level)
            faceImageView.reset()
            faceImageView.loadImage(it.userBase.avatar)
            nameView.text = it.userBase?.nickname
            timeView.text = getString(R.string.duration_time, TimeUtil.formatDuration(duration))
            // The cost line appears only for charged users; with cost 50 the cost_value string is
            // filled with "50".
            if (isVip) {
                costView.visibility = View.VISIBLE
                costView.text = getString(R.string.cost_value, "$cost")
            }
            // The VIP upsell replaces the chat and action buttons only when no free matches remain
            // and balance is below cost: freeTimes 0, balance 20, cost 50 shows tips and be_vip,
            // while freeTimes 0, balance 50, cost 50 takes the else branch.
            if (freeTimes < 1 && balance < cost) {
                tipsView.visibility = View.VISIBLE
                beVipView.visibility = View.VISIBLE
                toChatView.visibility = View.GONE
                toAction.visibility = View.GONE
            } else {
                toAction.visibility = View.VISIBLE
                toChatView.visibility = View.VISIBLE
                beVipView.visibility = View.GONE
                beVipView.visibility = View.GONE
            }
        }
        view.findViewById<View>(R.id.iv_close).setOnClickListener { v: View? -> dismiss() }
        // When the partner has no ryId, nothing is logged or opened, but the dialog still closes.
        toChatView.setOnClickListener {
            matchInfo?.userBase?.ryId?.let { targetId ->
                Analytics.getInstance().logEvent("137")
                // Routes by path with the partner id and the video-match source type, started from
                // the host activity.
                val postcard = ARouter.getInstance().build("/message/conversation/detail")
                postcard.withString("targetId", targetId)
                postcard.withInt("type", Values.SOURCE_VIDEO_MATCH)
                postcard.navigation(activity)
            }
            dismiss()
        }
        beVipView.setOnClickListener {
            Analytics.getInstance().logEvent("136")
            // The query string tags which entry point opened the VIP center page.
            LocalH5Provider.getInstance().openVipCenter(context, getString(R.string.vip_center), "?from=31")
            dismiss()
        }
        // The listener is called before dismiss, so the caller reacts while the dialog is still
        // attached.
        toAction.setOnClickListener {
            Analytics.getInstance().logEvent("138")
            listener?.onConfirm()
            dismiss()
        }
    }

    override fun isCancelableOutside(): Boolean {
        return false
    }
}
