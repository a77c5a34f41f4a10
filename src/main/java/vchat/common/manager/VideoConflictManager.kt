package vchat.common.manager

import vchat.common.call.CallManager
import vchat.common.provider.ProviderFactory
import vchat.common.video.VideoMatchManager

/**
 * Keeps calls from running into each other: the flag of a call being set up, and whether a call or a
 * match call is running now.
 */
class VideoConflictManager private constructor() {

    @Volatile
    var isCalling: Boolean = false

    /** A one-to-one call or a match call is running. */
    fun hasConflict(): Boolean {
        return CallManager.getInstance().callOperator != null
                || ProviderFactory.getInstance().callProvider.callStatus
                || VideoMatchManager.getInstance().inVideoCall
    }

    companion object {
        private val INSTANCE = VideoConflictManager()

        @JvmStatic
        fun getInstance(): VideoConflictManager = INSTANCE
    }
}
