/*
 * Shows the users from a MatchData in a horizontal list, runs a one-second countdown toward its
 * next time, and sets a button whose label and action depend on whether VoiceTimeManager reports
 * an active time object. setData stores the data, fills the list and calls updateState.
 * updateState draws the remaining time, reschedules itself through the handler and, once no time
 * is left, calls stopCountdown, which fires CallBack.onNotify. release stops the countdown without
 * notifying, so an owner should call it when the view goes away to drop pending handler messages.
 */
package vchat.contacts.match

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil

import kotlinx.android.synthetic.main.match_last_view.view.*

import org.greenrobot.eventbus.EventBus

import vchat.common.agora.VoiceTimeManager
import vchat.common.constant.Values
import vchat.common.entity.RecommendUser
import vchat.common.entity.response.MatchData
import vchat.common.event.EditProfileEvent
import vchat.common.manager.LocalH5Provider
import vchat.contacts.R

class MatchLastView : FrameLayout {
    private var matchData: MatchData? = null
    /**
     * True while a countdown is running. It is set on every updateState that has data and cleared
     * by stopCountdown, so onNotify fires at most once per run.
     */
    private var countingDown = false
    // Re-checks the countdown once per second
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            // Each message re-runs updateState, which posts the next message only while time
            // remains.
            updateState()
        }
    }
    /**
     * Last applied button mode. It starts null so the first updateState always sets the button
     * text and click listener; after that they change only when the active flag flips.
     */
    private var gameActive: Boolean? = null
    private val adapter = Adapter()
    var callBack: CallBack? = null

    interface CallBack {
        fun onNotify()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        LayoutInflater.from(context).inflate(R.layout.match_last_view, this)
        recycler_view.adapter = adapter
        recycler_view.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Adds a 12dp gap to the left of every item except the first, so the row starts flush.
        val left = DensityUtil.dip2px(context, 12f)
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = left
                }
            }
        })

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.getItem(position)
            if (item != null) {
                // Tapping a user opens the conversation screen with that user's ryId as the
                // target.
                val postcard = ARouter.getInstance().build("/message/conversation/detail")
                postcard.withString("targetId", item.ryId)
                postcard.withInt("type", Values.CONVERSATION_TYPE)
                postcard.navigation(context)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateState() {
        val matchData = this@MatchLastView.matchData
        if (matchData != null) {
            countingDown = true
            val curTime = matchData.curTime
            val nextTime = matchData.nextTime
            // Remaining time is nextTime minus curTime; for example, curTime 100 and nextTime 160
            // pass 60 to the time view. Equal or earlier times end the countdown.
            if (nextTime > curTime) {
                val delta = nextTime - curTime
                time_count_view?.updateTime(delta)
                // Clearing any queued tick first keeps a single pending message, even when setData
                // calls this while a tick is already scheduled.
                handler.removeMessages(0)
                val message = handler.obtainMessage(0)
                handler.sendMessageDelayed(message, 1000)
            } else {
                stopCountdown(true)
            }
        } else {
            stopCountdown(true)
        }

        // A missing time object counts as inactive.
        val gameActive = VoiceTimeManager.instance.timeObj?.isActive ?: false
        if (this.gameActive != gameActive) {
            this.gameActive = gameActive
            if (gameActive) {
                match_btn.setText(R.string.match_count_find_more)
                match_btn.setOnClickListener {
                    EventBus.getDefault().post(EditProfileEvent("",
                        MatchActivityV2::class.java.canonicalName))
                }
            } else {
                match_btn.setText(R.string.match_count_find_more_game)
                match_btn.setOnClickListener {
                    // matchData is read when the button is clicked, not when the listener is set.
                    LogUtil.debug("bob_fun","url:"+this@MatchLastView.matchData!!.gameCenterUrl)
                    LocalH5Provider.getInstance().openWebPage(it.context,this@MatchLastView.matchData!!.gameCenterUrl, "106")
                }
            }

        }
    }


    /**
     * Invalidate counting down
     */
    private fun stopCountdown(notify: Boolean) {
        // Guarded by countingDown, so once a run has stopped, repeated calls do nothing.
        if (countingDown) {
            countingDown = false
            // Drops every queued message and callback so no further tick reaches updateState.
            handler.removeCallbacksAndMessages(null)
            if (notify) {
                LogUtil.info("lihua", "notify")
                callBack?.onNotify()
            }
        }
    }

    fun release() {
        LogUtil.info("lihua", "release last matchview")
        // Passes false so tearing down the view never triggers onNotify.
        stopCountdown(false)
    }

    fun setData(data: MatchData) {
        LogUtil.info("lihua", data.toString())
        matchData = data
        adapter.setNewData(data.users)
        updateState()
    }

    private class Adapter :
        BaseQuickAdapter<RecommendUser, BaseViewHolder>(R.layout.match_last_user_list_item) {
        override fun convert(helper: BaseViewHolder, item: RecommendUser) {
            val icon = item.tag
            val title = icon?.name
            // The tag label is hidden when the user has no tag or the tag name is null or empty.
            if (title.isNullOrEmpty()) {
                helper.setVisible(R.id.tag_name, false)
            } else {
                helper.setText(R.id.tag_name, title)
                helper.setVisible(R.id.tag_name, true)
            }
            helper.setText(R.id.name, item.showRemarkName)

            val faceImageView = helper.getView<FaceImageView>(R.id.face_image_view)
            val iconImage = helper.getView<FaceImageView>(R.id.tag_icon)
            faceImageView.loadImage(item.thumbnailAvatar)
            iconImage.loadImage(item.tag?.icon)
        }

    }
}
