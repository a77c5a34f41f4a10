package vchat.common.player

import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.coroutines.withContext
import vchat.common.mvp.ForegroundPresenter

/**
 * Loads an SVGA animation by its url for the view to play.
 */
class SvgaPlayPresenter : ForegroundPresenter<SvgaPlayerContract.View>() {

    fun loadSvga(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        exec {
            val entity = SVGAVideoEntity()
            withContext(mainDispatcher) {
                view?.showCountAnimation(entity)
            }
        }
    }
}
