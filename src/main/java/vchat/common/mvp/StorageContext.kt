package vchat.common.mvp

import android.content.Context
import vchat.common.DaoSession
import vchat.faceme.FaceMeApplication

/**
 * The user whose data a piece of work reads and writes, with the app's context.
 */
class StorageContext(val uid: Long, private val appContext: Context) {

    /** The database the work reads and writes. */
    val curManager: DbManager
        get() = DbManager

    fun context(): Context = appContext

    object DbManager {
        val daoSession: DaoSession
            get() = FaceMeApplication.getDaoSession()
    }
}
