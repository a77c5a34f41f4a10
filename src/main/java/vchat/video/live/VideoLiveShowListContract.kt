package vchat.video.live

import vchat.common.entity.LiveRoomInfo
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
}
