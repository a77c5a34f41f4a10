package vchat.contacts.magicface

import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonObject

private const val SP_NAME = "magic_face"
private const val KEY_CONFIG = "config"

/**
 * Keeps the template settings the server sends with each page.
 */
fun saveConfig(config: JsonObject?) {
    if (config != null) {
        SPUtils.getInstance(SP_NAME).put(KEY_CONFIG, config.toString())
    }
}
