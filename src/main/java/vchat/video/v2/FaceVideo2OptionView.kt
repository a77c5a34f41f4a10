/*
 * A compound overlay for the call screen that shows the peer's name, avatar, a status line,
 * accept/refuse/end buttons, a price badge and an audio timer. setCallActions wires the button
 * clicks. updateCallState decides which of those controls are visible from three flags, bindUser
 * fills the name and avatar, and setTime refreshes the timer text.
 */
package vchat.video.v2

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.LogUtil

import vchat.common.greendao.user.UserBase
import vchat.common.util.TimeFormatUtil
import vchat.video.R

class FaceVideo2OptionView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {

    init {
        LayoutInflater.from(context).inflate(R.layout.face_video_2_option_layout, this)
        findViewById<TextView>(R.id.name).visibility = View.VISIBLE
        findViewById<TextView>(R.id.des).visibility = View.VISIBLE
        findViewById<FaceImageView>(R.id.face_image_view).visibility = View.VISIBLE
        // The price badge starts hidden. Only the incoming, not-yet-connected branches of
        // updateCallState reveal it.
        findViewById<RelativeLayout>(R.id.price_layout).visibility = View.GONE
    }


    /**
     * Listeners are attached to all three buttons whether or not they are visible, and calling
     * this again replaces them. updateCallState's visibility decides which one can actually be
     * tapped.
     */
    fun setCallActions(refuse: () -> Unit, accept: () -> Unit, hangUp: () -> Unit) {

        findViewById<AppCompatImageView>(R.id.iv_refuse).setOnClickListener { refuse() }
        findViewById<AppCompatImageView>(R.id.iv_accept).setOnClickListener { accept() }
        findViewById<AppCompatImageView>(R.id.iv_end_call).setOnClickListener { hangUp() }
    }


    /**
     * Every control is hidden first, so the result depends only on this call's arguments and not
     * on the previous state. The eight branches cover all eight combinations of the three flags,
     * so exactly one of them runs, and each branch logs the flags. price is read only by the two
     * incoming-invite branches.
     */
    fun updateCallState(isOneOnOne: Boolean, isAudioOnly: Boolean, isIncomingCall: Boolean, price: Long) {
        findViewById<AppCompatImageView>(R.id.iv_accept).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_refuse).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.iv_end_call).visibility = View.GONE
        findViewById<TextView>(R.id.voice_count_view).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.price_layout).visibility = View.GONE
        // Outgoing audio that is not yet answered shows only the end button and the waiting text.
        if (!isOneOnOne && !isIncomingCall && isAudioOnly) {//语音
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_end_call).visibility = View.VISIBLE
            findViewById<TextView>(R.id.des).setText(R.string.video_text_waiting_for_accept)
        } else if (isOneOnOne && !isIncomingCall && isAudioOnly) {//在接通中
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_end_call).visibility = View.VISIBLE
            findViewById<TextView>(R.id.des).setText(R.string.video_title_audio)
            findViewById<TextView>(R.id.voice_count_view).visibility = View.VISIBLE
        } else if (!isOneOnOne && isIncomingCall && isAudioOnly) {
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_accept).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_refuse).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_accept).setImageResource(R.drawable.video_icon_audio_accept)
            findViewById<TextView>(R.id.des).setText(R.string.video_receive_audio_invite)
            if (price > 0) {
                findViewById<RelativeLayout>(R.id.price_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.price_value_tv).text = price.toString()
            }
        } else if (isOneOnOne && isIncomingCall && isAudioOnly) {//语音接通中来电
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_end_call).visibility = View.VISIBLE
            findViewById<TextView>(R.id.des).setText(R.string.video_title_audio)
            findViewById<TextView>(R.id.voice_count_view).visibility = View.VISIBLE
        } else if (!isOneOnOne && !isIncomingCall && !isAudioOnly) {//视频拨号中
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_end_call).visibility = View.VISIBLE
            findViewById<TextView>(R.id.des).setText(R.string.video_text_waiting_for_accept)
        } else if (isOneOnOne && !isIncomingCall && !isAudioOnly) {//1对1 接通中
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_end_call).visibility = View.VISIBLE
            findViewById<TextView>(R.id.des).setText(R.string.video_title_video)
        } else if (!isOneOnOne && isIncomingCall && !isAudioOnly) {//视频来电
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_accept).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_refuse).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_accept).setImageResource(R.drawable.video_icon_accept)
            findViewById<TextView>(R.id.des).setText(R.string.video_receive_video_invite)
            if (price > 0L) {
                findViewById<RelativeLayout>(R.id.price_layout).visibility = View.VISIBLE
                findViewById<TextView>(R.id.price_value_tv).text = price.toString()
            }
        } else if (isOneOnOne && isIncomingCall && !isAudioOnly) {//1对1中来的视频来电
            LogUtil.debug("yaocheng", "$isOneOnOne $isIncomingCall $isAudioOnly")
            findViewById<AppCompatImageView>(R.id.iv_end_call).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.iv_accept).setImageResource(R.drawable.video_icon_accept)
            findViewById<TextView>(R.id.des).setText(R.string.video_title_video)
        }
    }


    fun bindUser(user: UserBase) {
        // Shows showRemarkName, not any other name field on UserBase.
        findViewById<TextView>(R.id.name).text = user.showRemarkName
        findViewById<FaceImageView>(R.id.face_image_view).loadImage(user.thumbnailAvatar)
    }

    /**
     * time is in milliseconds and is cut down to whole seconds before formatting, so 65_999
     * becomes 65.
     */
    fun setTime(time: Long) {
        findViewById<TextView>(R.id.voice_count_view).text = TimeFormatUtil.formatDuration((time / 1000).toInt())
    }
}
