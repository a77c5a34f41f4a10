/*
 * Inflates its layout into itself. setData fills the countdown and the entry text from a
 * VoiceTimeManager.TimeObj, and playSvga starts a parsed SVGA animation in the same view.
 */
package vchat.common.voice.tab

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import vchat.common.R
import vchat.common.agora.VoiceTimeManager
import vchat.common.widget.TimeCountView

/**
 * Shown while the voice rooms are closed: the time until they open and an animated entry (income, boutique
 * or ranking).
 */
class VoiceCountView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.voice_count_view, this, true)
    }

    fun setData(time: VoiceTimeManager.TimeObj) {
        // reset is called on the object before remainMillis is read, so the countdown starts from
        // the value it holds after reset.
        time.reset()
        findViewById<TimeCountView>(R.id.time_count).updateTime(time.remainMillis)
        // Any type other than income or boutique, ranking included, shows the ranking text.
        findViewById<TextView>(R.id.entry).setText(when (time.type()) {
            VoiceTimeManager.TYPE_MY_INCOME -> R.string.voice_count_my_income
            VoiceTimeManager.TYPE_BOUTIQUE -> R.string.voice_count_boutique
            else -> R.string.voice_count_ranking
        })
    }

    fun playSvga(videoEntity: SVGAVideoEntity) {
        val svgaView = findViewById<SVGAImageView>(R.id.svga_view)
        svgaView.setVideoItem(videoEntity)
        svgaView.startAnimation()
    }
}
