/*
 * Reports purchase and begin-checkout events to Firebase Analytics. Both events carry the same
 * bundle from payParams: value, USD currency, transaction id, item id and item name.
 */
package vchat.common.report

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

private const val CURRENCY = "USD"

/**
 * The product id is stored as a string item id, for example 12 becomes "12".
 */
private fun payParams(price: Double, orderId: String, productId: Int, name: String) = Bundle().apply {
    putDouble(FirebaseAnalytics.Param.VALUE, price)
    putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY)
    putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId)
    putString(FirebaseAnalytics.Param.ITEM_ID, productId.toString())
    putString(FirebaseAnalytics.Param.ITEM_NAME, name)
}

fun reportPurchase(context: Context, price: Double, orderId: String, productId: Int, name: String) {
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, payParams(price, orderId, productId, name))
}

fun reportInitiateCheckout(context: Context, price: Double, orderId: String, productId: Int, name: String) {
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, payParams(price, orderId, productId, name))
}
