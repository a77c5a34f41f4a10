package vchat.common.mvp

import com.innotech.deercommon.basemvp.BasePresenter
import com.kevin.core.utils.LogUtil
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import vchat.common.widget.CommonToast

/**
 * A presenter whose work runs in coroutines off the main thread; all of it is cancelled with the presenter.
 */
abstract class ExecPresenter<V> : BasePresenter<V>(), CoroutineScope {

    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO

    private val serialLock = Mutex()

    fun exec(block: suspend CoroutineScope.() -> Unit): Job = launch(block = block)

    /** Runs the work off the main thread, then its onSuccess or onError on the main thread. */
    fun <T> exec(work: Exec<T>): Job = launch { work.perform() }

    /** As exec, one work after the other in the order they were given. */
    fun <T> execSerial(work: Exec<T>): Job = launch(start = CoroutineStart.UNDISPATCHED) {
        serialLock.withLock {
            yield()
            work.perform()
        }
    }

    /**
     * As exec; with showError a failure of the work shows its message, else it is only logged. A NotifyUserException
     * is always shown as it is.
     */
    fun exec(showError: Boolean, block: suspend CoroutineScope.() -> Unit): Job = launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val error = e as? LocaleException ?: LocaleException(e)
            LogUtil.warn(javaClass.simpleName, error.message ?: "")
            if (showError || e is NotifyUserException) {
                CommonToast.show(if (e is NotifyUserException) e.message else error.message)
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

    /**
     * Work for [exec]: doInBackground off the main thread; its result goes to onSuccess, a failure to onError
     * (which shows the error's message unless overridden).
     */
    abstract class Exec<T> @JvmOverloads constructor(val showLoading: Boolean = false) {
        @Throws(Exception::class)
        protected abstract fun doInBackground(): T

        protected open fun onSuccess(result: T) {
        }

        protected open fun onError(e: LocaleException) {
            CommonToast.show(e.message)
        }

        internal suspend fun perform() {
            val result = try {
                doInBackground()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                withContext(mainDispatcher) { onError(e as? LocaleException ?: LocaleException(e)) }
                return
            }
            withContext(mainDispatcher) { onSuccess(result) }
        }
    }

    companion object {
        @JvmField
        val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    }
}
