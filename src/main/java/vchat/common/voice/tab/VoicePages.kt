package vchat.common.voice.tab

import android.content.Context
import android.content.Intent
import android.os.Bundle
import vchat.common.manager.ConfigManager
import vchat.common.web.constant.WebConstant
import vchat.common.web.view.WebActivity

/** Opens one of the voice rooms' web pages in its own screen. */
private fun openPage(context: Context, screen: Class<out WebActivity>, url: String?) {
    val bundle = Bundle()
    bundle.putString(WebConstant.KEY_URL, url ?: "")
    bundle.putString("key_defaultwebtitle", "")
    context.startActivity(Intent(context, screen).putExtra(WebConstant.KEY_BUNDLE, bundle))
}

/** The host's income from the voice rooms (the wallet page). */
class MyIncomeActivity : WebActivity() {
    companion object {
        @JvmStatic
        fun OpenWithContext(context: Context) {
            openPage(context, MyIncomeActivity::class.java, ConfigManager.getInstance().config.h5.wallet)
        }
    }
}

/** The picked rooms (the recommend page). */
class VoiceBoutiqueActivity : WebActivity() {
    companion object {
        @JvmStatic
        fun OpenContext(context: Context) {
            openPage(context, VoiceBoutiqueActivity::class.java, ConfigManager.getInstance().config.h5.recommend)
        }
    }
}

/** The rooms' ranking of the given kind (the rank page). */
class RankingListActivity : WebActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context, type: Int) {
            val url = ConfigManager.getInstance().config.h5.rankUrl
            openPage(context, RankingListActivity::class.java, if (url.isNullOrEmpty()) url else "$url?type=$type")
        }
    }
}
