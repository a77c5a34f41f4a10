/*
 * Sends payment events to AppsFlyer through one shared instance. Each public method picks an event
 * type and passes the same order fields to log. log builds the parameter map and adds the source
 * string that tells the caller's payment path.
 */
package vchat.common.report

import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.kevin.core.app.KlCore

/**
 * Pay events for AppsFlyer attribution; source tells a native payment from one made on the H5 pay page.
 */
class AppFlyer private constructor() {

    fun trackInitiateCheckout(price: Double, orderId: String, productId: Int, name: String) {
        // Checkout is always reported with the native source.
        log(AFInAppEventType.INITIATED_CHECKOUT, price, orderId, productId, name, SOURCE_NATIVE)
    }

    /**
     * JvmOverloads gives Java callers a version without source, which defaults to native.
     */
    @JvmOverloads
    fun trackPurchase(price: Double, orderId: String, productId: Int, name: String, source: String = SOURCE_NATIVE) {
        log(AFInAppEventType.PURCHASE, price, orderId, productId, name, source)
    }

    fun reportPayment(price: Double, orderId: String, productId: Int, name: String, source: String) {
        log(AFInAppEventType.ADD_PAYMENT_INFO, price, orderId, productId, name, source)
    }

    private fun log(event: String, price: Double, orderId: String, productId: Int, name: String, source: String) {
        val values = HashMap<String, Any>()
        values[AFInAppEventParameterName.REVENUE] = price
        // Every event states the price as revenue in USD.
        values[AFInAppEventParameterName.CURRENCY] = "USD"
        values[AFInAppEventParameterName.ORDER_ID] = orderId
        // The product id goes out as a string, for example 12 becomes "12".
        values[AFInAppEventParameterName.CONTENT_ID] = productId.toString()
        values[AFInAppEventParameterName.CONTENT_TYPE] = name
        values["source"] = source
        AppsFlyerLib.getInstance().logEvent(KlCore.getContext(), event, values)
    }

    companion object {
        const val SOURCE_NATIVE = "native"
        /**
         * Created once along with the class; the private constructor allows no other instance.
         */
        private val INSTANCE = AppFlyer()

        @JvmStatic
        fun getInstance(): AppFlyer = INSTANCE
    }
}
