/*
 * Posts an AddFriend request inside exec, then asks the relation provider to resync friends. On
 * the main dispatcher it then shows a toast and calls onFriendApplied for subclasses. addFriend
 * sends the same request with no message.
 */
package vchat.common.provider.contacts

import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.R
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException
import vchat.common.provider.ProviderFactory
import vchat.common.widget.CommonToast

/**
 * Sends friend requests; from tells where the request was made (4 chat, 8 call, ...).
 */
open class BeFriendPresenter<V> : ForegroundPresenter<V>() {

    fun applyFriend(userId: Long, message: String?, from: Int) {
        exec {
            try {
                // slave_id is the user asked to be a friend; a null message is sent as an empty
                // string.
                RestClient.builder()
                    .url("/xchat/user/userApi/AddFriend")
                    .params("slave_id", userId)
                    .params("from", from)
                    .params("message", message.orEmpty())
                    .build(BaseResponse::class.java)
                    .execute()
                // Reached only after the request succeeded, so a failed request neither syncs nor
                // calls onFriendApplied.
                ProviderFactory.getInstance().relationProvider.syncFriends()
                withContext(ExecPresenter.mainDispatcher) {
                    CommonToast.showRes(R.string.friend_request_sent)
                    onFriendApplied(userId)
                }
            } catch (e: Exception) {
                // A failure of either the request or the sync lands here and is only shown as a
                // toast.
                CommonToast.show(LocaleException(e).message)
            }
        }
    }

    fun addFriend(userId: Long, from: Int) {
        applyFriend(userId, null, from)
    }

    /** Called on the main thread once the request went through. */
    protected open fun onFriendApplied(userId: Long) {
    }
}
