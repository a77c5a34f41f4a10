package vchat.common.manager

import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient

/**
 * The countries the app serves, with their dial codes and phone number patterns, loaded once from the server.
 */
class CountryManager private constructor() {

    private var countries: List<Country>? = null

    /** Blocking on the first call: run it off the main thread. */
    @Synchronized
    fun getCountries(): List<Country> {
        countries?.let { return it }
        val response = RestClient.builder()
            .url("/xchat/common/commonApi/GetCountryList")
            .build(CountryListResponse::class.java)
            .execute()
        return response.list.also { countries = it }
    }

    data class Country(
        @SerializedName("id") val nationId: Int,
        val name: String,
        /** The dial code with its "+", e.g. "+91". */
        val code: String,
        val icon: String?,
        /** The pattern a phone number of the country matches; empty accepts any. */
        val pattern: String?
    )

    class CountryListResponse : BaseResponse() {
        var list: List<Country> = emptyList()
    }

    companion object {
        private val INSTANCE = CountryManager()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
