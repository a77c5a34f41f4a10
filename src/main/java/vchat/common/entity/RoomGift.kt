package vchat.common.entity

/**
 * The gift a room banner shows: its id and picture.
 */
class RoomGift(val id: Int, val giftUrl: String?) {

    companion object {
        @JvmStatic
        fun of(info: GiftInfo): RoomGift = RoomGift(info.id.toInt(), info.icon)
    }
}
