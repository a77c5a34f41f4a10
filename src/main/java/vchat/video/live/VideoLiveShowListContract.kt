package vchat.video.live

import vchat.common.entity.LiveRoomInfo
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView

interface VideoLiveShowListContract {

    interface View : ForegroundView {

        fun showEmptyState(emptyState: Boolean)

        /**
         * When isRefresh is false, the activity ignores hosts and only rebinds its existing data.
         */
        fun showHosts(hosts: List<LiveRoomInfo>, isRefresh: Boolean)

        fun onDataChanged()
    }

    abstract class Presenter : ForegroundPresenter<View>() {

        abstract fun start()

        /** isRefresh: the first page again, else the next page. */
        abstract fun loadHosts(isRefresh: Boolean)

        abstract fun hasEnoughDiamonds(position: Int): Boolean

        abstract fun enterRoom(position: Int)

        /** The diamonds the room tapped last asks for. */
        abstract fun getRequiredDiamonds(): Long

        abstract fun getRoomInfo(position: Int): LiveRoomInfo
    }
}
