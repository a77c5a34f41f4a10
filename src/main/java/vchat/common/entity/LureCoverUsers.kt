package vchat.common.entity

import java.io.File

/**
 * An anchor shown on a lure card: her clip plays once, after that only the cover shows.
 */
class LureCoverUsers(
    var nickname: String = "",
    var videoUrl: String = "",
    var coverImg: String = ""
) {
    /** The clip downloaded beforehand, if any. */
    @Transient
    var nativeFile: File? = null

    var isPlayed: Boolean = false
}
