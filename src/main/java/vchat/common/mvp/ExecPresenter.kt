package vchat.common.mvp

import com.innotech.deercommon.basemvp.BasePresenter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * A presenter whose work runs in coroutines off the main thread; all of it is cancelled with the presenter.
 */
abstract class ExecPresenter<V> : BasePresenter<V>(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    fun exec(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

    open fun onDestroy() {
        coroutineContext.cancel()
    }

    override fun detachView() {
        super.detachView()
        onDestroy()
    }

    companion object {
        @JvmField
        val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    }
}
