package vchat.common.mvp

import android.content.Context

/**
 * The user whose data a piece of work reads and writes, with the app's context.
 */
class StorageContext(val uid: Long, private val appContext: Context) {

    fun context(): Context = appContext
}
