package vchat.common.entity

/**
 * A man and a woman who were matched, as the lure pair animation shows them.
 */
class LureMatchedUser(
    val maleAvatar: String,
    val femaleAvatar: String,
    val maleNickname: String,
    val femaleNickname: String
)
