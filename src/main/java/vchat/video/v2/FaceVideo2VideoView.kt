/*
 * Call screen view that inflates one layout and offers setters for the local and remote video, the
 * peer's name and avatar, the price badge, the timer and the chat and gift controls. Video views
 * are tagged "locale" or "remote" so setRemoteView can undo an earlier swap. After a setRemoteView
 * with a local view present, the local video sits in remote_view and the remote video in
 * locale_view.
 */
package vchat.video.v2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.kevin.core.imageloader.FaceImageView
import vchat.common.entity.GiftBean
import vchat.common.greendao.user.UserBase
import vchat.common.util.TimeFormatUtil
import vchat.video.R
import vchat.video.date.FrontView
import vchat.video.view.VideoConversationView
import vchat.video.view.VideoEmojiView

class FaceVideo2VideoView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.face_video_2_video_view, this)
    }

    /**
     * Any earlier child is dropped, and the "locale" tag lets setRemoteView find this view later.
     */
    fun setLocaleView(view: View) {
        findViewById<FrameLayout>(R.id.locale_view).removeAllViews()
        findViewById<FrameLayout>(R.id.locale_view).addView(view)
        view.tag = "locale"
    }

    fun setRemoteView(view: View) {
        // After a swap remote_view holds the local view; move it back before replacing the remote.
        val swapped: View? = findViewById<FrontView>(R.id.remote_view).getChildAt(0)
        // Moving the local view back clears locale_view, which at that point holds the previous
        // remote view, so that view is dropped.
        if (swapped?.tag == "locale") {
            findViewById<FrontView>(R.id.remote_view).removeView(swapped)
            findViewById<FrameLayout>(R.id.locale_view).removeAllViews()
            findViewById<FrameLayout>(R.id.locale_view).addView(swapped)
        }
        findViewById<FrontView>(R.id.remote_view).removeAllViews()
        findViewById<FrontView>(R.id.remote_view).addView(view)
        view.tag = "remote"

        // Swap example: after setLocaleView(L) then setRemoteView(R), locale_view=[L] and
        // remote_view=[R] become locale_view=[R] and remote_view=[L]. Only a child tagged "locale"
        // is moved.
        if (findViewById<FrameLayout>(R.id.locale_view).childCount > 0 && findViewById<FrontView>(
                R.id.remote_view
            ).childCount > 0
        ) {
            val cview = findViewById<FrameLayout>(R.id.locale_view).getChildAt(0)
            if (cview.tag == "locale") {
                findViewById<FrameLayout>(R.id.locale_view).removeView(cview)
                val rview = findViewById<FrontView>(R.id.remote_view).getChildAt(0)
                findViewById<FrontView>(R.id.remote_view).removeView(rview)
                findViewById<FrameLayout>(R.id.locale_view).addView(rview)
                findViewById<FrontView>(R.id.remote_view).addView(cview)
            }
        }
    }

    /**
     * The Group applies this visibility to every view it references; GONE also takes them out of
     * the layout.
     */
    fun setVideoGroupVisible(visible: Boolean) {
        findViewById<Group>(R.id.video_group).apply {
            visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    fun addMessage(messageData: FaceVideo2Contract.MessageData) {
        findViewById<VideoConversationView>(R.id.conversation_view).addMessage(messageData)
    }

    fun bindActions(
        conversation: () -> Unit,
        close: () -> Unit,
        giftBlock: () -> Unit,
        chargeBlock: () -> Unit,
        showMoreIcon: Boolean,
        onClick: (GiftBean) -> Unit
    ) {
        findViewById<ImageView>(R.id.close_view).setOnClickListener {
            close()
        }

        // The three callbacks and showMoreIcon are forwarded to the conversation view, always with
        // false as the last argument.
        findViewById<VideoConversationView>(R.id.conversation_view)
            .bindActions(
                conversation,
                giftBlock,
                chargeBlock,
                showMoreIcon,
                false
            )
        findViewById<VideoEmojiView>(R.id.emoji_view).setOnGiftClickListener(onClick)
    }

    fun showUser(user: UserBase) {
        findViewById<TextView>(R.id.name).text = user.showRemarkName
        findViewById<FaceImageView>(R.id.user_avatar).apply {
            asCircle()
            loadImage(user.avatar)
        }
    }

    /**
     * The badge hides when the price is 0 or below, but the text is still set, e.g. price 0 leaves
     * a hidden "0".
     */
    fun setPrice(price: Long) {
        findViewById<LinearLayout>(R.id.face_video_price_layout).visibility =
            if (price > 0) {
                View.VISIBLE
            } else View.GONE

        findViewById<TextView>(R.id.price_view).text = price.toString()
    }

    /**
     * time is in milliseconds and is truncated to whole seconds, e.g. 65400 becomes 65 before
     * formatting.
     */
    fun setTime(time: Long) {
        findViewById<TextView>(R.id.count_view).text =
            TimeFormatUtil.formatDuration((time / 1000).toInt())
    }


}
