package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import vchat.common.manager.MatchManager

/**
 * The video of a match card. It plays only while its card is the page shown and the pager is still; once
 * it has played to its end the card hears onVideoPlayed.
 */
class MatchFaceVideoView(context: Context, attrs: AttributeSet?) : QttVideoView(context, attrs) {

    interface IMatchVideoActon {
        fun onVideoStart()
        fun onVideoPlayed()
    }

    private var listener: IMatchVideoActon? = null
    private var pos = 0

    init {
        mAutoPlay = false
    }

    override fun isControllable(): Boolean = false

    fun setListener(listener: IMatchVideoActon?) {
        this.listener = listener
    }

    /** The card's page in the pager. */
    fun setPos(pos: Int) {
        this.pos = pos
    }

    /** Back to the start, stopped. */
    fun reset() {
        resetPlayer()
    }

    /** Plays; with [whenShown] only if this card is the page shown. */
    fun play(whenShown: Boolean) {
        if (!whenShown || isActive()) {
            startPlay(false)
        }
    }

    fun resume() {
        if (isActive() && !isPlaying()) {
            startPlay(false)
        }
    }

    fun pause() {
        pausePlay()
    }

    private fun isActive(): Boolean {
        val manager = MatchManager.getInstance()
        return manager.isPageVisible && !manager.isScrolling && manager.currentPosition == pos
    }

    override fun onVideoStart() {
        listener?.onVideoStart()
    }

    override fun onVideoComplete() {
        listener?.onVideoPlayed()
    }
}
