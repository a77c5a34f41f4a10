package vchat.common.voice

import vchat.common.R

/**
 * The text of each room category, shown on a room that has no tag picture.
 */
fun categoryDescMap(): Map<Int, Int> = mapOf(
    1 to R.string.voice_category_chat,
    2 to R.string.voice_category_music,
    3 to R.string.voice_category_friends,
    4 to R.string.voice_category_games
)
