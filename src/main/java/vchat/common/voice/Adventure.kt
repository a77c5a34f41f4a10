package vchat.common.voice

import com.google.gson.annotations.SerializedName
import vchat.common.entity.RoomUser

/**
 * A round of the adventure game: the question drawn and the seated players who must answer it.
 */
class Adventure {
    @SerializedName("game_id")
    var gameId: Long = 0
    var question: Question = Question()
    var players: List<AdventurePlayer> = emptyList()
    /** Server time (ms) when the round ends. */
    @SerializedName("end_time")
    var endTime: Long = 0

    class Question {
        var title: String = ""
    }
}

/**
 * A player of an adventure round: the seat number, the user, and status 1 once answered.
 */
class AdventurePlayer {
    var number: Int = 0
    var user: RoomUser = RoomUser()
    var status: Int = 0
}
