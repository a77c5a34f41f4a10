package vchat.common.presenter

import vchat.common.mvp.ForegroundView

interface VipMatchViewContract {

    /**
     * onTick is called on the main dispatcher every 5 s while the timer runs.
     */
    interface View : ForegroundView {
        fun onTick()
    }
}
