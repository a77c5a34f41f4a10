/*
 * Calls the view's onTick every five seconds on the main dispatcher, starting five seconds after
 * startTimer. Restarting cancels the previous timer, and onDestroy stops it.
 */
package vchat.common.presenter

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import vchat.common.mvp.ExecPresenter

class VipMatchPresenter : VipMatchViewContract.Presenter() {

    private var countdownJob: Job? = null

    fun startTimer() {
        countdownJob?.cancel()
        countdownJob = exec {
            delay(5 * 1000L)
            while (true) {
                withContext(ExecPresenter.mainDispatcher) {
                    view.onTick()
                }
                delay(5 * 1000L)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownJob?.cancel()
    }
}
