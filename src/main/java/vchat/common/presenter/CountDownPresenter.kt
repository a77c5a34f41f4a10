package vchat.common.presenter

import android.os.Handler
import android.os.Looper
import vchat.common.mvp.ForegroundPresenter

/**
 * Counts down on the main thread and then tells the view; a new count replaces the running one.
 */
class CountDownPresenter : ForegroundPresenter<CountDownContract.View>() {
    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable { view?.stopLiveVideo() }

    fun startCountDown(seconds: Int) {
        handler.removeCallbacks(finish)
        handler.postDelayed(finish, seconds * 1000L)
    }

    override fun detachView() {
        handler.removeCallbacks(finish)
        super.detachView()
    }
}
