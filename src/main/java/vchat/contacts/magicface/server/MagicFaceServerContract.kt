/*
 * An abstract foreground presenter for MagicFaceServerContractView; subclasses supply refresh and
 * loadMore.
 */
package vchat.contacts.magicface.server

import vchat.common.mvp.ForegroundPresenter

interface MagicFaceServerContract {
    abstract class Presenter : ForegroundPresenter<MagicFaceServerContractView>() {
        abstract fun refresh()
        abstract fun loadMore()
    }
}
