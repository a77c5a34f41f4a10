/*
 * Drives the adventure game's setup: it loads the game config, builds a choosable list of the
 * occupied seats in RoomManager's room, and starts a round for the chosen seats. loadGame and
 * refresh both end in updateSeats, which rebuilds that list while keeping earlier choices. Every
 * change of choice goes through showChoice, which redraws the seats and passes the config with the
 * chosen count to the view. Each server call runs through exec, with the request made in
 * doInBackground and the view updated in onSuccess or onError. A started round goes to GameManager
 * before the view shows it.
 */
package vchat.faceme.message.room.game.adventure

import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import vchat.common.mvp.LocaleException
import vchat.common.voice.Adventure
import vchat.common.voice.RoomGameConfig
import vchat.common.voice.RoomInfo
import vchat.common.voice.manager.GameManager
import vchat.common.voice.manager.RoomManager

/**
 * The adventure game's sending: the game's config, the seated users to choose from, and the round started for
 * those chosen (the game gift paid once per player).
 */
class AdventureGamePresenter : AdventureGameContract.Presenter() {

    /**
     * Response body of the config call; adventure stays null when the server sends none.
     */
    class ConfigRes : BaseResponse() {
        var adventure: RoomGameConfig.AdventureConfig? = null
    }

    class StartRes : BaseResponse() {
        var game: Adventure? = null
    }

    /**
     * Null until loadGame succeeds; before that, showChoice sends no config to the view.
     */
    private var config: RoomGameConfig.AdventureConfig? = null
    /**
     * One entry per occupied seat, rebuilt by updateSeats. The view receives a copy of this list,
     * not the list itself.
     */
    private val seats = mutableListOf<AdventureGameContract.SeatFocusItem>()

    override fun loadGame(showLoading: Boolean) {
        if (showLoading) {
            view?.setLoading(true)
        }
        exec(object : Exec<RoomGameConfig.AdventureConfig>() {
            override fun doInBackground(): RoomGameConfig.AdventureConfig {
                // A response without an adventure config is turned into an error instead of a null
                // config.
                return RestClient.builder()
                    .url("/xchat/voiceRoom/voiceRoomApi/GetRoomGameConfig")
                    .build(ConfigRes::class.java)
                    .execute().adventure ?: throw IllegalStateException("No adventure game")
            }

            override fun onSuccess(result: RoomGameConfig.AdventureConfig) {
                config = result
                view?.setLoading(false)
                updateSeats()
            }

            override fun onError(e: LocaleException) {
                view?.setLoading(false)
                view?.onLoadError(e)
            }
        })
    }

    /** Reloads the room's seats from the server; the users still seated stay chosen. */
    override fun refresh() {
        exec(object : Exec<Unit>() {
            override fun doInBackground() {
                // Refreshes the room on the background thread. With no room the call is skipped,
                // and updateSeats then returns early.
                RoomManager.getInstance().roomInfo?.refresh()
            }

            override fun onSuccess(result: Unit) {
                updateSeats()
            }
        })
    }

    /** Chooses every seated user, or none when all are chosen already. */
    override fun chooseAll() {
        // With 3 seats and 2 chosen, all is false, so every seat becomes chosen. With all 3
        // chosen, every choice is cleared. An empty list stays empty.
        val all = seats.all { it.isFocus }
        seats.forEach { it.isFocus = !all }
        showChoice()
    }

    override fun toggleSeat(item: AdventureGameContract.SeatFocusItem) {
        item.isFocus = !item.isFocus
        showChoice()
    }

    override fun send() {
        val room = RoomManager.getInstance().roomInfo ?: return
        // Nothing is sent without a room or at least one chosen seat.
        val chosen = seats.filter { it.isFocus }.map { it.seatId }
        if (chosen.isEmpty()) {
            return
        }
        exec(object : Exec<Adventure>() {
            override fun doInBackground(): Adventure {
                return RestClient.builder()
                    .url("/xchat/voiceRoom/voiceRoomApi/StartRoomGame")
                    .params("room_id", room.roomId)
                    .params("seat_ids", chosen.joinToString(","))
                    .build(StartRes::class.java)
                    .execute().game ?: throw IllegalStateException("No game")
            }

            override fun onSuccess(result: Adventure) {
                GameManager.getInstance().startGame(result, room, true)
                view?.showAdventure(result)
            }
        })
    }

    private fun updateSeats() {
        val room: RoomInfo = RoomManager.getInstance().roomInfo ?: return
        // Choices are kept by user id, not by seat. A chosen user who moved from seat 3 to seat 5
        // stays chosen, and one who left drops out.
        val chosen = seats.filter { it.isFocus }.map { it.user.userId }.toSet()
        seats.clear()
        for (seat in room.seats) {
            val user = seat.user
            // A seat with no user, or with user id 0, is empty and is not offered.
            if (user != null && user.userId != 0L) {
                seats.add(AdventureGameContract.SeatFocusItem(user, seat.seatId, user.userId in chosen))
            }
        }
        view?.showSeatFocus(ArrayList(seats))
        showChoice()
    }

    private fun showChoice() {
        view?.refreshSeats()
        config?.let { view?.showConfigAt(it, seats.count { s -> s.isFocus }) }
    }
}
