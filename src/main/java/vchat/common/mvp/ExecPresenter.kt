package vchat.common.mvp

import com.innotech.deercommon.basemvp.BasePresenter
import com.kevin.core.utils.LogUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import vchat.common.widget.CommonToast

/**
 * A presenter whose work runs in coroutines off the main thread; all of it is cancelled with the presenter.
 */
abstract class ExecPresenter<V> : BasePresenter<V>(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    fun exec(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

    /** As exec; with showError a failure of the work shows its message, else it is only logged. */
    fun exec(showError: Boolean, block: suspend CoroutineScope.() -> Unit): Job = launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val error = e as? LocaleException ?: LocaleException(e)
            LogUtil.warn(javaClass.simpleName, error.message ?: "")
            if (showError) {
                CommonToast.show(error.message)
            }
        }
    }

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
