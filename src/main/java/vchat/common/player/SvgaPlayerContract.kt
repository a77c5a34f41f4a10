/*
 * The view side of SvgaPlayPresenter, which hands it an SVGA animation entity to play.
 */
package vchat.common.player

import com.opensource.svgaplayer.SVGAVideoEntity
import vchat.common.mvp.ForegroundView

interface SvgaPlayerContract {
    interface View : ForegroundView {
        fun showCountAnimation(videoEntity: SVGAVideoEntity)
    }
}
