package vchat.common.entity

/**
 * What a lure offers the user.
 */
class LureInfo {

    /** A user online now, as the online list shows them. */
    class OnlineUser(
        val userId: Long,
        val nickname: String?,
        val avatar: String?
    )
}
