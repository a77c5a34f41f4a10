/*
 * Pairs a presenter that fetches a room's coin list with a view that receives each page, marked
 * when it is the first, or hears of a failure.
 */
package vchat.faceme.message.room

import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.voice.RoomInfo

interface RoomCoinListContract {

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun fetchList(info: RoomInfo)
    }

    interface View : ForegroundView {
        fun onCoinListLoaded(list: List<RoomInfo.Coin>, isFirstPage: Boolean)

        fun onCoinListFailed()
    }
}
