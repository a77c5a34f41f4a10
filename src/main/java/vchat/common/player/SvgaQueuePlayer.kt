package vchat.common.player

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAVideoEntity
import java.util.LinkedList

/**
 * Plays SVGA effects one after the other, each for PLAY_MS; shown while it plays, gone when the queue is
 * empty, which the CallBack hears.
 */
class SvgaQueuePlayer(context: Context, attrs: AttributeSet?) : SVGAImageView(context, attrs) {

    interface CallBack {
        fun onFinish()
    }

    private val queue = LinkedList<SVGAVideoEntity>()
    private var callBack: CallBack? = null
    private var playing: SVGAVideoEntity? = null

    private val next = Runnable {
        stopAnimation()
        playing = null
        playNext()
    }

    init {
        visibility = View.GONE
    }

    fun setCallBack(callBack: CallBack?) {
        this.callBack = callBack
    }

    /** Plays the effect after those queued before it. */
    fun play(entity: SVGAVideoEntity) {
        queue.add(entity)
        if (playing == null) {
            playNext()
        }
    }

    private fun playNext() {
        val entity = queue.poll()
        if (entity == null) {
            visibility = View.GONE
            callBack?.onFinish()
            return
        }
        playing = entity
        visibility = View.VISIBLE
        setVideoItem(entity)
        startAnimation()
        postDelayed(next, PLAY_MS)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        queue.clear()
        playing = null
        super.onDetachedFromWindow()
    }

    companion object {
        const val PLAY_MS = 3000L
    }
}
