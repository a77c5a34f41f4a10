package vchat.common.mvp

/**
 * Work run by [exec]: doInBackground off the main thread, then onSuccess or onError on it.
 */
interface IExec<T> {
    @Throws(Exception::class)
    fun doInBackground(): T

    fun onSuccess(result: T)

    fun onError(e: LocaleException)
}
