package vchat.contacts.widget

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.widget.TextView
import vchat.contacts.R
import vchat.contacts.detail.ContactsDetailContract

/**
 * A user's voice for a chat tag: the tag's name and the clip's length; a tap plays the clip.
 */
class ChatTagVoiceView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    private var player: MediaPlayer? = null

    fun setData(voice: ContactsDetailContract.TagVoice) {
        text = context.getString(R.string.detail_tag_voice, voice.tag.name.orEmpty(), voice.duration)
        setOnClickListener { play(voice.sound) }
    }

    private fun play(sound: String) {
        player?.release()
        player = MediaPlayer().apply {
            setDataSource(sound)
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        player?.release()
        player = null
    }
}
