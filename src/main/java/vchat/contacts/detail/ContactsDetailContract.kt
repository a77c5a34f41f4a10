/*
 * Contract for the contact detail screen. The presenter loads sections (gifts, live room, user
 * info, tags, friend state) and runs friend and block actions. The view receives each loaded
 * section, an updated user bundle, or an error. Item groups the user with an optional voice tag
 * and country so the view can redraw them in one call.
 */
package vchat.contacts.detail

import vchat.common.entity.ChatTag
import vchat.common.entity.LiveRoomInfo
import vchat.common.entity.ReceiveGift
import vchat.common.greendao.user.User
import vchat.common.manager.CountryManager
import vchat.common.mvp.ForegroundView
import vchat.common.provider.contacts.BeFriendPresenter

interface ContactsDetailContract {

    /**
     * A chat tag paired with its sound and duration; the unit of duration is not set here.
     */
    class TagVoice(val tag: ChatTag, val sound: String, val duration: Int)
    /**
     * voice and country may be null, so the view must handle a user without either one.
     */
    class Item(val user: User, val voice: TagVoice?, val country: CountryManager.Country?)

    /**
     * Takes its friend-request behaviour from BeFriendPresenter, bound to this contract's View.
     */
    abstract class Presenter : BeFriendPresenter<View>() {
        abstract fun loadGifts()
        abstract fun loadLiveRoom()

        abstract fun loadUserInfo()
        abstract fun addFriend()
        abstract fun removeFriend(longUserId: Long)
        abstract fun onVoiceResult(errorType: Long?, message: String?)

        abstract fun loadTags()
        abstract fun loadFriendState(longUserId: Long)
        abstract fun uploadUserLog(userId: Long)
        abstract fun blockUser()
        abstract fun unblockUser()
        abstract fun deleteFriend()

    }

    /**
     * Receives the loaded sections; onLiveOffline covers a user who is not live.
     */
    interface View : ForegroundView {
        fun showReceiveGifts(receiveGifts: List<ReceiveGift>)
        fun showLive(info: LiveRoomInfo)
        fun onLiveOffline()
        fun onUserUpdate(item: Item)
        fun showError(errorType: Long?, msg: String?)
    }
}
