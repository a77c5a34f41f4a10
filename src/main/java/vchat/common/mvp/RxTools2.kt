/*
 * Runs an IExec's background work on RxJava's IO scheduler and delivers its result or error on
 * Android's main thread. The tagged overload wraps the task so that the error message is logged
 * under the tag's simple class name before it is passed on.
 */
package vchat.common.mvp

import com.kevin.core.utils.LogUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> exec(exec: IExec<T>) {
    Schedulers.io().scheduleDirect {
        try {
            val result = exec.doInBackground()
            AndroidSchedulers.mainThread().scheduleDirect { exec.onSuccess(result) }
        } catch (e: Exception) {
            // A LocaleException is passed on as it is rather than being wrapped a second time.
            AndroidSchedulers.mainThread().scheduleDirect { exec.onError(e as? LocaleException ?: LocaleException(e)) }
        }
    }
}

/**
 * As [exec]; a failure is also logged under the caller's class name.
 */
fun <T> exec(exec: IExec<T>, tag: Class<*>) {
    exec(object : IExec<T> {
        override fun doInBackground(): T = exec.doInBackground()

        override fun onSuccess(result: T) = exec.onSuccess(result)

        override fun onError(e: LocaleException) {
            LogUtil.warn(tag.simpleName, e.message ?: "")
            exec.onError(e)
        }
    })
}
