/*
 * Declares the presenter base and the single periodic tick callback used by VipMatchPresenter.
 */
package vchat.common.presenter

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface VipMatchViewContract {

    abstract class Presenter : ForegroundPresenter<View>()

    interface View : ForegroundView {
        fun onTick()
    }
}
