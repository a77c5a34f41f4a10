/*
 * Works from the screen's calls on a page counter, the room list and a diamond balance. loadHosts
 * fetches GetLiveRooms page by page and shows it on the main dispatcher. hasEnoughDiamonds
 * compares a room's price with the balance read from VipManager. enterRoom joins the room in the
 * background, takes the new balance from LiveShowManager and opens the room.
 */
package vchat.video.live

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import kotlinx.coroutines.withContext
import vchat.common.entity.LiveRoomInfo
import vchat.common.live.LiveShowManager
import vchat.common.manager.VipManager
import vchat.common.mvp.LocaleException
import vchat.common.widget.CommonToast

/**
 * Pages the hosts who are live, keeps the user's diamonds to check a room's price against, and enters a room.
 */
class LiveShowListPresenter : VideoLiveShowListContract.Presenter() {

    class LiveRoomsResponse : BaseResponse() {
        var list: List<LiveRoomInfo>? = null
        @SerializedName("has_more")
        var hasMore: Boolean = false
    }

    /** The list the screen shows: a refresh puts a new one in its place, a next page is added to it. */
    private var rooms = mutableListOf<LiveRoomInfo>()
    /**
     * Moves only after a page arrives, so a failed next page is asked for again with the same
     * number.
     */
    private var page = 0
    /**
     * Written inside exec jobs and read by hasEnoughDiamonds from the screen; a failed read counts
     * as 0.
     */
    @Volatile
    private var diamonds = 0L
    /**
     * The price of the last room checked by hasEnoughDiamonds, so call that first. Example: a
     * balance of 50 against a price of 80 gives false, and 80 here.
     */
    private var requiredDiamonds = 0L

    override fun start() {
        loadDiamonds()
    }

    private fun loadDiamonds() {
        exec { readDiamonds() }
    }

    private fun readDiamonds() {
        try {
            diamonds = VipManager.getInstance().getVipInfo()?.getDiamonds() ?: 0
        } catch (e: RuntimeException) {
            diamonds = 0
        }
    }

    override fun loadHosts(isRefresh: Boolean) {
        val next = if (isRefresh) 1 else page + 1
        exec {
            if (isRefresh) {
                readDiamonds()
            }
            try {
                val answer = RestClient.builder().url("/xchat/live/liveApi/GetLiveRooms")
                    .params("page", next)
                    .params("page_size", PAGE_SIZE)
                    .build(LiveRoomsResponse::class.java).execute()
                val list = answer.list.orEmpty()
                withContext(mainDispatcher) {
                    page = next
                    if (isRefresh) {
                        rooms = list.toMutableList()
                        // An empty refresh replaces the list but only shows the empty state,
                        // leaving showHosts uncalled.
                        if (rooms.isEmpty()) {
                            view?.showEmptyState(true)
                        } else {
                            view?.showHosts(rooms, true)
                        }
                    } else {
                        rooms.addAll(list)
                        view?.showHosts(rooms, false)
                    }
                }
            } catch (e: RuntimeException) {
                withContext(mainDispatcher) {
                    CommonToast.show(LocaleException(e).message)
                    // Only a failed refresh with no rooms already held passes true; with rooms on
                    // screen it passes false.
                    view?.showEmptyState(isRefresh && rooms.isEmpty())
                }
            }
        }
    }

    override fun getRoomInfo(position: Int): LiveRoomInfo = rooms[position]

    override fun hasEnoughDiamonds(position: Int): Boolean {
        val price = rooms[position].price
        requiredDiamonds = price
        return diamonds >= price
    }

    override fun getRequiredDiamonds(): Long = requiredDiamonds

    override fun enterRoom(position: Int) {
        // The room is taken at the call, before the background work, so a refresh meanwhile does
        // not change it.
        val room = rooms[position]
        exec {
            try {
                LiveShowManager.instance.enterLiveRoom(room.roomId)
                diamonds = LiveShowManager.instance.getPayInfo()
                withContext(mainDispatcher) {
                    LiveShowManager.instance.openLiveRoom()
                }
            } catch (e: LocaleException) {
                withContext(mainDispatcher) {
                    CommonToast.show(e.message)
                    // A room taken or no longer live means the list is stale, so it is reloaded
                    // from page 1.
                    if (e.code == LiveShowManager.ROOM_TAKEN || e.code == LiveShowManager.NOT_LIVE) {
                        loadHosts(true)
                    }
                }
            }
        }
    }

    companion object {
        const val PAGE_SIZE = 10
    }
}
