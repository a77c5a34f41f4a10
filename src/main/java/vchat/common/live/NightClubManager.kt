package vchat.common.live

import vchat.common.entity.NightClubConfig
import vchat.common.greendao.user.User

/**
 * The night club's state: its config and the partner of the current match.
 */
class NightClubManager private constructor() {
    @Volatile
    var config: NightClubConfig? = null

    @Volatile
    var partnerUser: User? = null

    /** The night club closed: what was kept of it goes. */
    fun release() {
        config = null
        partnerUser = null
    }

    companion object {
        private val INSTANCE = NightClubManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
