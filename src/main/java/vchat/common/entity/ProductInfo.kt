/*
 * Holds one product record read from JSON by Gson, with each property filled from the key named in
 * its SerializedName annotation rather than from the Kotlin property name.
 */
package vchat.common.entity

import com.google.gson.annotations.SerializedName

/**
 * Only the two Google product id fields are nullable and default to null. Both prices are kept
 * twice: once as Double values and once as separate display strings.
 */
data class ProductInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("is_renew")
    val is_renew: Int,
    @SerializedName("google_product_id")
    val googleProductId: String? = null,
    @SerializedName("google_sub_product_id")
    val google_sub_product_id: String? = null,
    @SerializedName("name")
    val name: String,
    @SerializedName("origin_price")
    val origin_price: Double,
    @SerializedName("real_price")
    val real_price: Double,
    @SerializedName("diamond")
    val diamond: Int,
    @SerializedName("display_country_price")
    val display_country_price: String,
    @SerializedName("display_country_origin_price")
    val display_country_origin_price: String,
)
