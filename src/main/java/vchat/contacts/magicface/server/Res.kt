/*
 * A response shape parsed from JSON: a list of templates, an optional raw config object, the page
 * number and a has_more flag.
 */
package vchat.contacts.magicface.server

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse

class Res : BaseResponse() {
    val list: List<Template> = emptyList()
    val config: JsonObject? = null
    val page: Long = 1

    @SerializedName("has_more")
    val hasMore: Int = 0

    class Template(val id: Long, val name: String?, val image: String?)
}
