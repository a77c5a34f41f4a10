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

    /** 0 a normal match; 1 a sped-up one (a VIP's), which finds a host sooner. */
    @Volatile
    var matchType: Int = 0

    /** In a night club room's video now (its room sets this on entering and clears it on leaving). */
    @Volatile
    var isInVideo: Boolean = false

    /** The night club closed: what was kept of it goes. */
    fun release() {
        config = null
        partnerUser = null
        matchType = 0
    }

    companion object {
        private val INSTANCE = NightClubManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
