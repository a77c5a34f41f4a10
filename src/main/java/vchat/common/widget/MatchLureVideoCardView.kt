/*
 * Adapts the lure card to a paged match list. A card plays only when its pos is MatchManager's
 * current, visible and settled page. Autoplay is turned off, and a prepared listener starts
 * playback only for the active position. canAutoPlay and play let the owner start a card that was
 * prepared while it was inactive. Detaching no longer releases the player, so release must be
 * called explicitly.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import com.kevin.core.utils.LogUtil
import vchat.common.R
import vchat.common.entity.LureCoverUsers
import vchat.common.manager.MatchManager

class MatchLureVideoCardView(context: Context, attributeSet: AttributeSet?) : LureVideoCardView(context, attributeSet) {
    var pos = 0
    var played = false

    override fun releasePlayer() { // do nothing
    }

    override fun setData(user: LureCoverUsers) {
        findViewById<LureVideoView>(R.id.video).mAutoPlay = false
        // played is reset on each bind and set only by the prepared listener, not by play(). The
        // listener is installed before super.setData so that the prepare call it triggers is
        // observed.
        played = false
        findViewById<LureVideoView>(R.id.video).setVideoPlayerListener(object :
            QttVideoView.IVideoPlayer {
            override fun onPrepared() {
                LogUtil.info("msmith_lureview", "onPrepared pos:$pos")
                if (isPosActive()) {
                    LogUtil.info("msmith_lureview", "to play")
                    findViewById<LureVideoView>(R.id.video).startPlay()
                    played = true
                }

            }

            override fun onPause() {
            }

            override fun onStop() {
            }

            override fun onComplete() {
                LogUtil.info("msmith_lureview", "onComplete pos:$pos")
            }

            override fun onStart() {
            }

            override fun onError(status: Int) {
            }
        })
        super.setData(user)
    }

    fun canAutoPlay(): Boolean {
        // Example: a card prepared while the user was on another page keeps played false, so
        // returning to its position makes this true until playback begins.
        if (isVideoPrepared() && !played && isPosActive()) {
            if (!findViewById<LureVideoView>(R.id.video).isPlaying()) return true
        }
        return false
    }

    fun isVideoPrepared(): Boolean {
        return findViewById<LureVideoView>(R.id.video).mPrepared // prepared
    }

    fun play() {
        findViewById<LureVideoView>(R.id.video).startPlay()
    }

    fun release() {
        findViewById<LureVideoView>(R.id.video).release()
    }

    fun pauseIfPlaying() {
        if (findViewById<LureVideoView>(R.id.video).isPlaying())
            findViewById<LureVideoView>(R.id.video).pausePlay()
    }

    /**
     * Example: with pos 2 and current position 2, this still returns false while the list is
     * scrolling or the page is not visible.
     */
    fun isPosActive(): Boolean {
        val manager = MatchManager.getInstance()
        if (manager.isPageVisible()) {
            if (manager.getCurrentPosition() == pos) {
                if (!manager.isScrolling()) {
                    return true
                }
            }
        }
        return false
    }
}
