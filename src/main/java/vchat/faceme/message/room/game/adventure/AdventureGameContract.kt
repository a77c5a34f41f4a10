/*
 * Declares the contract between the adventure game view and its presenter. The presenter loads the
 * game, manages seat selection through SeatFocusItem entries, and sends. The view receives the
 * adventure data, config, seat-focus list, loading state and errors.
 */
package vchat.faceme.message.room.game.adventure

import vchat.common.greendao.user.UserBase
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.mvp.LocaleException
import vchat.common.voice.Adventure
import vchat.common.voice.RoomGameConfig

interface AdventureGameContract{

    interface View : ForegroundView {

        fun onLoadError(e: LocaleException)

        fun showAdventure(adventureData: Adventure)

        fun refreshSeats()

        fun showConfig(adventureConfig: RoomGameConfig.AdventureConfig)

        fun showConfigAt(adventureConfig: RoomGameConfig.AdventureConfig, selectId: Int)

        fun setLoading(loading: Boolean)

        fun showSeatFocus(list: List<SeatFocusItem>)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        abstract fun loadGame(showLoading: Boolean)

        abstract fun refresh()

        abstract fun chooseAll()

        /**
         * The item itself is passed, and its isFocus is a var, so the selection state can be
         * changed on that object in place.
         */
        abstract fun toggleSeat(item: SeatFocusItem)

        abstract fun send()
    }

    /**
     * isFocus is mutable, while user and seatId are fixed for the item's lifetime.
     */
    data class SeatFocusItem (
            val user: UserBase,
            val seatId: Int,
            var isFocus: Boolean
    )
}
