package vchat.contacts.lure

import kotlinx.coroutines.withContext
import vchat.common.entity.LureInfo
import vchat.common.lure.LureManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException
import vchat.common.widget.CommonToast

/**
 * Fills the lure dialog from its offer; a declined purchase brings up the lucky wheel, and closing
 * then turns the offer down for today.
 */
class LureDialogPresenter(private var info: LureInfo?) : ForegroundPresenter<LureDialogContract.View>() {

    fun loadData() {
        show(info ?: return)
    }

    /** Other hosts for the cards. */
    fun refresh() {
        exec {
            try {
                val fresh = LureManager.getInstance().refreshLureInfo()
                withContext(mainDispatcher) {
                    info = fresh
                    show(fresh)
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    CommonToast.show(LocaleException(e).message)
                }
            }
        }
    }

    fun onPayCancelled() {
        view?.showWheelButton()
    }

    fun onCloseWithWheel() {
        exec {
            try {
                LureManager.getInstance().declineLure()
            } catch (e: RuntimeException) {
                // closes all the same
            }
            withContext(mainDispatcher) {
                view?.onClose()
            }
        }
    }

    private fun show(info: LureInfo) {
        info.coverUsers?.let { view?.showCoverUsers(it) }
        info.product?.let { view?.showProduct(it) }
    }
}
