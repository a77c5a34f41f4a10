/*
 * Loads one user's page and carries out the owner's relation changes with that user. The user id
 * is read from the view at each call, and is 0 when the view is not an AbsContactDetailActivity.
 * loadUserInfo stores the fetched user and chains into loadTags, which sends the user, its
 * optional voice and its country to the view. Block, unblock and friend removal all end in
 * loadFriendState, which reloads the user only when the changed id is the page's own. Gifts, the
 * live room and the log upload are separate requests.
 */
package vchat.contacts.detail

import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.entity.ChatTag
import vchat.common.entity.LiveRoomInfo
import vchat.common.entity.ReceiveGift
import vchat.common.greendao.user.User
import vchat.common.greendao.user.UserBase
import vchat.common.manager.CountryManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.provider.ProviderFactory
import vchat.common.provider.StorageProvider
import vchat.common.widget.CommonToast
import vchat.contacts.model.UserInternalProvider

/**
 * Loads the page's user (with the chat-tag voice), the gifts given to them and their live room, and changes the
 * owner's relation with them (friend, block).
 */
class ContactsDetailPresenter : ContactsDetailContract.Presenter(), AbsContactDetailActivity.UserInfoLoader {

    /**
     * Reply of GetReceiveGifts; its list starts empty.
     */
    class ReceiveGiftsResponse : BaseResponse() {
        var list: List<ReceiveGift> = emptyList()
    }

    /**
     * Reply of GetChatTagVoice: a tag, a sound and its duration.
     */
    class TagVoiceResponse : BaseResponse() {
        var tag: ChatTag? = null
        var sound: String? = null
        var duration: Int = 0
    }

    /**
     * Last user fetched by loadUserInfo; loadTags, blockUser and unblockUser return without acting
     * while it is null.
     */
    private var user: User? = null

    private val userId: Long
        get() = (view as? AbsContactDetailActivity<*>)?.userId ?: 0

    private val provider: UserInternalProvider
        get() = ProviderFactory.getInstance().relationProvider as UserInternalProvider

    override fun loadUserInfo() {
        // The id is taken before the background step, so that step uses the page's user as it was
        // at the call.
        val id = userId
        exec {
            try {
                user = provider.getUser(id)
                loadTags()
            } catch (e: Exception) {
                // A failed fetch reaches the view's showError as a LocaleException code and
                // message.
                val error = LocaleException(e)
                withContext(ExecPresenter.mainDispatcher) {
                    view?.showError(error.code.toLong(), error.message)
                }
            }
        }
    }

    /** The chat-tag voice of the loaded user; the user is shown with it (or without, when there is none). */
    override fun loadTags() {
        val target = user ?: return
        exec(true) {
            val response = try {
                RestClient.builder()
                    .url("/xchat/user/userApi/GetChatTagVoice")
                    .params("slave_id", target.userId)
                    .build(TagVoiceResponse::class.java)
                    .execute()
            } catch (e: Exception) {
                // A failed voice request counts as no voice, so the user is still shown.
                null
            }
            val tag = response?.tag
            val sound = response?.sound
            // A voice is built only when the reply has a tag and a non-empty sound; otherwise the
            // item carries null.
            val voice = if (response != null && tag != null && !sound.isNullOrEmpty()) {
                ContactsDetailContract.TagVoice(tag, sound, response.duration)
            } else null
            // Country whose nationId equals the user's nation; null when none matches.
            val country = CountryManager.getInstance().getCountries().firstOrNull { it.nationId == target.nation }
            withContext(ExecPresenter.mainDispatcher) {
                view?.onUserUpdate(ContactsDetailContract.Item(target, voice, country))
            }
        }
    }

    override fun loadGifts() {
        val id = userId
        exec(false) {
            val response = RestClient.builder()
                .url("/xchat/user/userApi/GetReceiveGifts")
                .params("slave_id", id)
                .build(ReceiveGiftsResponse::class.java)
                .execute()
            withContext(ExecPresenter.mainDispatcher) {
                view?.showReceiveGifts(response.list)
            }
        }
    }

    override fun loadLiveRoom() {
        val id = userId
        exec {
            try {
                val info = RestClient.builder()
                    .url("/xchat/user/userApi/GetLiveRoomInfo")
                    .params("slave_id", id)
                    .build(LiveRoomInfo::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) {
                    view?.showLive(info)
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) {
                    view?.onLiveOffline()
                }
            }
        }
    }

    /** 6: a request made on a user's page. */
    override fun addFriend() {
        addFriend(userId, 6)
    }

    override fun onFriendApplied(userId: Long) {
        loadFriendState(userId)
    }

    override fun removeFriend(longUserId: Long) {
        exec(true) {
            // After the removal, the page reloads through loadFriendState on the main dispatcher.
            provider.removeFriend(longUserId)
            withContext(ExecPresenter.mainDispatcher) {
                loadFriendState(longUserId)
            }
        }
    }

    override fun deleteFriend() {
        removeFriend(userId)
    }

    override fun blockUser() {
        val target = user ?: return
        exec(true) {
            // The block entry is built from the cached user rather than fetched again.
            provider.addBlockUsers(StorageProvider.getInstance().getStorageContext(null), UserBase.fromUser(target))
            withContext(ExecPresenter.mainDispatcher) {
                loadFriendState(target.userId)
            }
        }
    }

    override fun unblockUser() {
        val target = user ?: return
        exec(true) {
            provider.removeBlockUsers(StorageProvider.getInstance().getStorageContext(null), target.userId)
            withContext(ExecPresenter.mainDispatcher) {
                loadFriendState(target.userId)
            }
        }
    }

    /** The relation changed: the user is loaded again and shown with it. */
    override fun loadFriendState(longUserId: Long) {
        // A change for any other id leaves the page as it is.
        if (longUserId == userId) {
            loadUserInfo()
        }
    }

    override fun uploadUserLog(userId: Long) {
        exec(true) {
            // The reply is not read and nothing goes to the view.
            RestClient.builder()
                .url("/xchat/user/userApi/UploadUserLog")
                .params("slave_id", userId)
                .build(BaseResponse::class.java)
                .execute()
        }
    }

    /** A failed load: its message is shown. */
    override fun onVoiceResult(errorType: Long?, message: String?) {
        CommonToast.show(message)
    }
}
