package vchat.common.analytics

import android.util.Log

/**
 * The app's event log: each event id and each caught exception is written to the log.
 */
class Analytics private constructor() {

    fun logEvent(id: String) {
        Log.i(TAG, "event $id")
    }

    fun logEvent(id: String, params: Map<String, String>) {
        Log.i(TAG, "event $id $params")
    }

    /** A payment of amount starts. */
    fun reportPayStart(amount: String?) {
        Log.i(TAG, "pay start $amount")
    }

    fun logException(e: Throwable) {
        Log.w(TAG, "exception", e)
    }

    companion object {
        private const val TAG = "Analytics"
        private val INSTANCE = Analytics()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
