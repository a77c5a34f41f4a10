/*
 * Pairs the video-match presenter base with the callbacks it drives: showing the remaining count,
 * per-tick countdown updates in milliseconds, and countdown completion.
 */
package vchat.common.presenter

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface VideoMatchViewContract {

    abstract class Presenter : ForegroundPresenter<View>()

    interface View : ForegroundView {
        fun showLeftMatchCounts(leftTime:Int, flag:Boolean)

        /**
         * UI界面倒计时完成
         * */
        fun onCountdownEnd()

        /**
         * UI界面倒计时更新
         * */
        fun updateCountdown(time:Long)
    }


}
