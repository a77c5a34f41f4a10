/*
 * Defines the voice tab's screen. The View shows the room list, the floating icon of the current
 * room, refresh and load-more states, and the countdown while rooms are closed; the Presenter
 * drives them. Only startRoom has a body here: it enters a room inside exec and opens its messages
 * on the main thread.
 */
package vchat.common.voice.tab

import vchat.common.agora.VoiceTimeManager
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException
import vchat.common.voice.RoomInfo
import vchat.common.voice.manager.RoomManager
import vchat.common.widget.CommonToast

interface VoiceTabContract {
    companion object {
        const val HourRankType = 1
    }

    /** A room of the list and the colour of its card. */
    class Item(var room: RoomInfo, val color: Int)

    interface View : ForegroundView {
        fun showItems(list: List<Item>)
        fun showRoomIcon(visible: Boolean, roomInfo: RoomInfo?)
        fun onRoomClosed(open: Boolean)
        fun showRefreshing()
        fun hideRefreshing()
        fun setRefreshing(finish: Boolean)
        fun setLoadingMore(finish: Boolean)
        fun showLoading()
        fun hideLoading()
        fun showError()
        fun setLoadingRefreshEnable(enable: Boolean)
        fun setLoadMoreEnable(enable: Boolean)
        fun showGoTop(show: Boolean)
        fun scrollToNext()
        fun showTimeObj(time: VoiceTimeManager.TimeObj)
        fun updateTimeObj(time: VoiceTimeManager.TimeObj)
        fun finishRefreshError()
        fun finishLoadMoreError()
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun leaveRoom()
        abstract fun closeCurrentRoom(leave: Boolean)
        abstract fun refreshList()
        abstract fun loadMore()
        abstract fun onResume()
        abstract fun onHidden()
        abstract fun reloadAfterEvent()

        /** Enters the room (leaving the one the user is in) and opens its page. */
        fun startRoom(room: RoomInfo) {
            exec {
                try {
                    RoomManager.getInstance().enterRoom(room.roomId)
                    // Opening the room's messages starts a screen, so this step switches to the
                    // main dispatcher; it is skipped when enterRoom throws.
                    kotlinx.coroutines.withContext(mainDispatcher) {
                        RoomManager.getInstance().openRoomMessages(context)
                    }
                } catch (e: Exception) {
                    // Any failure, from entering or from opening, is shown as a toast; a
                    // non-LocaleException is wrapped first so its text comes through
                    // LocaleException's message.
                    CommonToast.show((e as? LocaleException ?: LocaleException(e)).message)
                }
            }
        }
    }
}
