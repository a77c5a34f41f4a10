package vchat.common.lure

import android.app.Activity
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.net.exception.RestException
import vchat.common.entity.LureInfo

/**
 * The lure offer: loads it from the server and keeps the one on screen.
 */
class LureManager private constructor() {

    /** The offer on screen, null when none shows. */
    @Volatile
    var showingLure: LureInfo? = null
        private set

    fun setShowingLure(info: LureInfo?) {
        showingLure = info
    }

    /** Blocking, off the main thread: the offer, or null when the server has none now. */
    fun loadLureInfo(): LureInfo? = try {
        RestClient.builder().url("/xchat/home/homeApi/GetLureInfo").build(LureInfo::class.java).execute()
    } catch (e: RestException) {
        null
    }

    /** Blocking: a new set of hosts for the offer on screen. */
    fun refreshLureInfo(): LureInfo = RestClient.builder().url("/xchat/home/homeApi/GetLureInfo")
        .params("refresh", 1).build(LureInfo::class.java).execute()

    /** Blocking: the user turned the offer down; it is not offered again today. */
    fun declineLure() {
        RestClient.builder().url("/xchat/home/homeApi/CloseLure").build(LureInfo::class.java).execute()
    }

    /** A purchase went through: the offer on screen is no longer one. */
    fun onVipChanged(activity: Activity?) {
        showingLure = null
    }

    companion object {
        private val INSTANCE = LureManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
