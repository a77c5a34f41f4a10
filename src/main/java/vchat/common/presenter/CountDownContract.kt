package vchat.common.presenter

import vchat.common.mvp.ForegroundView

interface CountDownContract {
    interface View : ForegroundView {
        /** The free look at a live stream is over. */
        fun stopLiveVideo()
    }
}
