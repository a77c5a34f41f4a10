package vchat.common.provider

import com.kevin.core.app.KlCore
import vchat.common.manager.UserManager
import vchat.common.mvp.StorageContext

/**
 * Hands out the storage context of the logged-in user.
 */
class StorageProvider private constructor() {

    /** The given context, or the logged-in user's when none is given. */
    fun getStorageContext(ctx: StorageContext?): StorageContext {
        if (ctx != null) {
            return ctx
        }
        val uid = UserManager.getInstance().userInfo?.userId ?: 0L
        return StorageContext(uid, KlCore.getContext())
    }

    companion object {
        private val INSTANCE = StorageProvider()

        @JvmStatic
        fun getInstance(): StorageProvider = INSTANCE
    }
}
