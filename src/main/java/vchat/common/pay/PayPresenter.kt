/*
 * Pays a server order with Google Play billing and reports each outcome to a
 * GooglePayContract.View. startPay creates the order on the server, then passes it with an
 * OrderAndPayCallback to OrderAndPayInner on the main dispatcher. launchGooglePay stores the
 * payment in current, connects the shared billing client, looks up the product's details and opens
 * the purchase screen. onPurchasesUpdated, the client's listener, turns each completed purchase
 * into a settle call, which has the server verify it before handing it on with the user's
 * StorageContext. Cancels and failures clear current and notify the view; failures and consume
 * results also trigger a VIP reload that posts a VipChangeEvent.
 */
package vchat.common.pay

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import vchat.common.entity.CodaOrderBean
import vchat.common.entity.ProductInfo
import vchat.common.manager.UserManager
import vchat.common.manager.VipChangeEvent
import vchat.common.manager.VipManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.IExec
import vchat.common.mvp.LocaleException
import vchat.common.mvp.StorageContext
import vchat.common.util.LogMonitor
import vchat.common.util.LogMonitorTag
import kotlin.coroutines.resume

/**
 * Pays a server order with Google Play billing: connects the billing client, opens Google Play's purchase
 * screen for the product, has the server verify the purchase, then consumes it (one-time products) or
 * acknowledges it (subscriptions). Failures and cancels are reported to the server.
 */
class PayPresenter : ForegroundPresenter<GooglePayContract.View>(), GooglePayContract.Presenter,
    PurchasesUpdatedListener {

    /** One payment: the Google Play product, the server order it pays, and the purchase once made. */
    class PayObj(
        private val productId: String,
        private val orderId: String,
        private val isRenew: Int,
        val purchase: Purchase? = null
    ) {
        fun productId(): String = productId

        fun orderId(): String = orderId

        /**
         * An isRenew of 0 means a one-time product (INAPP); any other value, for example 1, is
         * treated as a subscription (SUBS).
         */
        fun skuType(): String = if (isRenew == 0) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS
    }

    /** Why a payment failed, as the server and the web page get it. */
    data class FailRes(
        @SerializedName("code") val code: Int,
        @SerializedName("msg") val msg: String,
        @SerializedName("pay_type") val payType: Int,
        @SerializedName("channel_id") val channelId: Int
    )

    /**
     * Built lazily by awaitBillingClient and reused until onDestroy ends its connection.
     */
    private var billingClient: BillingClient? = null
    /**
     * The last setup result, kept so that launchGooglePay can report the real response code when
     * connecting fails.
     */
    private var setupResult: BillingResult? = null
    /**
     * The payment in progress. onPurchasesUpdated ignores updates while it is null, and a cancel,
     * a failure or a report clears it.
     */
    private var current: PayObj? = null

    override fun startPay(product: ProductInfo, amount: Int, activity: Activity) {
        exec {
            try {
                // An exception thrown here or during the hand-off below ends in the catch, where
                // it becomes a LocaleException.
                val order = RestClient.builder()
                    .url(CREATE_ORDER)
                    .params("product_id", product.id)
                    .params("pay_type", PAY_TYPE_GOOGLE)
                    .params("pay_channel", GOOGLE_PLAY_CHANNEL)
                    .params("amount", amount)
                    .build(CodaOrderBean::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) {
                    OrderAndPayInner(OrderAndPayCallback(product, activity, this@PayPresenter), order).invokeSuspend()
                }
            } catch (e: Exception) {
                val error = LocaleException(e)
                withContext(ExecPresenter.mainDispatcher) {
                    // No order exists yet, so the failure carries an empty order id; the code is
                    // -1 unless the error was a RestException.
                    view?.onPayFailed("", error.code, error.message ?: "", FailRes(error.code, error.message ?: "", payType(), channelId()))
                    // An is_renew other than 0 marks a subscription, so the reload posts TYPE_VIP
                    // rather than TYPE_DIAMONDS.
                    postVipChange(false, product.is_renew != 0)
                }
            }
        }
    }

    /** Opens Google Play's purchase screen for the product, paying the server order orderId. */
    fun launchGooglePay(productId: String, orderId: String, isRenew: Int, activity: Activity) {
        val obj = PayObj(productId, orderId, isRenew)
        // current is set before connecting, so a purchase update that arrives during the launch
        // finds its payment.
        resetState(obj)
        monitor("start $productId for order $orderId")
        exec {
            val client = awaitBillingClient()
            if (client == null) {
                val result = setupResult
                // With no setup result yet, the failure reports SERVICE_DISCONNECTED with an empty
                // message.
                fail(obj, result?.responseCode ?: BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, result?.debugMessage ?: "")
                return@exec
            }
            val details = querySkuDetails(client, obj)
            if (details == null) {
                // Null means Google Play listed no product with exactly this id for this sku type,
                // for example a subscription id looked up as INAPP.
                fail(obj, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "No product $productId on Google Play")
                return@exec
            }
            withContext(ExecPresenter.mainDispatcher) {
                view?.onPayPrepared()
                val params = BillingFlowParams.newBuilder()
                    .setSkuDetails(details)
                    .setObfuscatedAccountId(UserManager.getInstance().userInfo?.userId?.toString() ?: "")
                    .setObfuscatedProfileId(orderId)
                    .build()
                // This only opens the purchase screen; the purchase itself arrives later in
                // onPurchasesUpdated, and only a launch that is not OK fails here.
                val result = client.launchBillingFlow(activity, params)
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    fail(obj, result.responseCode, result.debugMessage)
                }
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        monitor("purchases updated ${describe(result)}")
        // Updates that arrive while no payment is in progress are dropped; checkPurchases can pick
        // those purchases up later.
        val obj = current ?: return
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.forEach { purchase ->
                val orderId = purchase.accountIdentifiers?.obfuscatedProfileId ?: obj.orderId()
                // isRenew is rebuilt from the current payment's sku type: 0 for INAPP, 1 for SUBS.
                val isRenew = if (obj.skuType() == BillingClient.SkuType.INAPP) 0 else 1
                // Only the first sku of the purchase is used, falling back to the current product
                // id when none is listed.
                settle(PayObj(purchase.skus.firstOrNull() ?: obj.productId(), orderId, isRenew, purchase))
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // current is cleared before the view hears of the cancel; the server is told only
                // when reportPayCancel is called.
                resetState(null)
                view?.onPayCancel(obj.orderId())
            }
            else -> exec { fail(obj, result.responseCode, result.debugMessage) }
        }
    }

    /** Settles the purchases Google Play still holds unconsumed, e.g. those made while the app was closed. */
    fun checkPurchases() {
        exec {
            val client = awaitBillingClient() ?: return@exec
            for (type in listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS)) {
                for (purchase in queryPurchases(client, type)) {
                    val orderId = purchase.accountIdentifiers?.obfuscatedProfileId ?: continue
                    // A one-time product stays listed until it is consumed, so every INAPP
                    // purchase counts; a subscription counts only while it is unacknowledged.
                    val open = type == BillingClient.SkuType.INAPP || !purchase.isAcknowledged
                    // A pending purchase is left for a later check.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && open) {
                        val isRenew = if (type == BillingClient.SkuType.INAPP) 0 else 1
                        // An empty product id is sent when the purchase lists no sku.
                        settle(PayObj(purchase.skus.firstOrNull() ?: "", orderId, isRenew, purchase))
                    }
                }
            }
        }
    }

    override fun reportPayCancel(orderId: String) {
        report(PAY_CANCEL, mapOf("order_id" to orderId))
    }

    override fun reportPayFail(orderId: String, failRes: FailRes) {
        // Only the code and msg of failRes reach the server; payType and channelId are not sent.
        report(PAY_FAIL, mapOf("order_id" to orderId, "code" to failRes.code, "msg" to failRes.msg))
    }

    /** The connected billing client, or null when Google Play's billing service can't be reached. */
    suspend fun awaitBillingClient(): BillingClient? = withContext(ExecPresenter.mainDispatcher) {
        // The client is created once, with this presenter as its purchase listener;
        // enablePendingPurchases lets Google Play report purchases that complete later.
        val client = billingClient ?: BillingClient.newBuilder(context)
            .setListener(this@PayPresenter)
            .enablePendingPurchases()
            .build()
            .also { billingClient = it }
        // A ready client is returned at once without reconnecting.
        if (client.isReady) {
            client
        } else {
            suspendCancellableCoroutine<BillingClient?> { cont ->
                client.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(result: BillingResult) {
                        setupResult = result
                        monitor("setup ${describe(result)}")
                        // isActive guards against a second resume, for example a disconnect after
                        // setup has already resumed, which would throw.
                        if (cont.isActive) {
                            // A setup that finishes with any code other than OK yields null, and
                            // launchGooglePay then reports that code from setupResult.
                            cont.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) client else null)
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        if (cont.isActive) {
                            cont.resume(null)
                        }
                    }
                })
            }
        }
    }

    /** Consumes a one-time purchase, or acknowledges a subscription, and tells the view how it went. */
    suspend fun consumeInApp(client: BillingClient, obj: PayObj) {
        // Without a purchase there is nothing to consume, and the view hears nothing.
        val purchase = obj.purchase ?: return
        try {
            // A buffer of one holds the billing result until receive takes it below.
            val channel = Channel<BillingResult>(1)
            withContext(ExecPresenter.mainDispatcher) {
                // INAPP purchases are consumed so that they can be bought again; subscriptions are
                // only acknowledged.
                if (obj.skuType() == BillingClient.SkuType.INAPP) {
                    val params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    client.consumeAsync(params, PayPresenterConsumeSyncLambda2(channel, this@PayPresenter))
                } else {
                    val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                    client.acknowledgePurchase(params, PayPresenterConsumeSyncLambda3(channel, this@PayPresenter))
                }
            }
            val result = channel.receive()
            withContext(ExecPresenter.mainDispatcher) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    PayPresenterConsumeSyncLambda5(obj, this@PayPresenter, client).invokeSuspend()
                    // onPaySuccess is called only after Google Play answers the consume or
                    // acknowledge with OK.
                    view?.onPaySuccess(obj.orderId())
                } else {
                    PayPresenterConsumeSyncLambda4(obj, this@PayPresenter, client).invokeSuspend()
                }
                // The VIP reload runs whether or not consuming worked; success follows the same
                // response code.
                postVipChange(result.responseCode == BillingClient.BillingResponseCode.OK, obj.skuType() == BillingClient.SkuType.SUBS)
            }
        } catch (e: Exception) {
            withContext(ExecPresenter.mainDispatcher) {
                // Any exception raised while consuming reaches this point wrapped as a
                // LocaleException and is handed to PayPresenterConsumeSyncLambda1.
                PayPresenterConsumeSyncLambda1(obj, LocaleException(e), this@PayPresenter, client).invokeSuspend()
                postVipChange(false, obj.skuType() == BillingClient.SkuType.SUBS)
            }
        }
    }

    fun currentView(): GooglePayContract.View? = view

    fun payType(): Int = PAY_TYPE_GOOGLE

    fun channelId(): Int = GOOGLE_PLAY_CHANNEL

    /**
     * For code 6 and the message "Error", the text is "[code 6] Error".
     */
    fun describe(result: BillingResult): String = "[code ${result.responseCode}] ${result.debugMessage}"

    fun resetState(obj: PayObj?) {
        current = obj
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ending and dropping the client makes the next awaitBillingClient build a new one.
        billingClient?.endConnection()
        billingClient = null
    }

    /** Has the server verify a purchase and, once it counts, consumes it with Google Play. */
    private fun settle(obj: PayObj) {
        // settle is reached from onPurchasesUpdated and checkPurchases; without a purchase there
        // is nothing to verify.
        val purchase = obj.purchase ?: return
        // A pending purchase is only logged; checkPurchases can settle it once its state is
        // PURCHASED.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            monitor("purchase of ${obj.productId()} pending")
            return
        }
        exec {
            try {
                // The server receives the token, the signature and the original purchase JSON; any
                // exception counts as a failed verification, and nothing is handed on.
                RestClient.builder()
                    .url(VERIFY_PURCHASE)
                    .params("order_id", obj.orderId())
                    .params("product_id", obj.productId())
                    .params("purchase_token", purchase.purchaseToken)
                    .params("signature", purchase.signature)
                    .params("purchase_json", purchase.originalJson)
                    .build(BaseResponse::class.java)
                    .execute()
            } catch (e: Exception) {
                val error = LocaleException(e)
                fail(obj, error.code, error.message ?: "")
                return@exec
            }
            val user = UserManager.getInstance().userInfo
            // Verification passed, so the payment goes to PayPresenterConsumeLambda2 with a
            // StorageContext for the current user, or uid 0 when no user is known.
            PayPresenterConsumeLambda2(obj, this@PayPresenter).createCoroutine(this, StorageContext(user?.userId ?: 0, context))
        }
    }

    private suspend fun fail(obj: PayObj, code: Int, msg: String) {
        monitor("failed ${obj.orderId()} [code $code] $msg")
        withContext(ExecPresenter.mainDispatcher) {
            // Clearing current first means onPurchasesUpdated ignores later updates for this
            // payment.
            resetState(null)
            view?.onPayFailed(obj.orderId(), code, msg, FailRes(code, msg, payType(), channelId()))
            postVipChange(false, obj.skuType() == BillingClient.SkuType.SUBS)
        }
    }

    /**
     * A purchase ended: reloads the VIP info, then tells the screens waiting for it (VipChangeEvent), whatever
     * screen paid is still open.
     */
    private fun postVipChange(success: Boolean, vip: Boolean) {
        // For example, a SUBS payment reloads as TYPE_VIP and an INAPP payment as TYPE_DIAMONDS.
        val type = if (vip) VipChangeEvent.TYPE_VIP else VipChangeEvent.TYPE_DIAMONDS
        // The package-level exec from RxTools2 is named in full to tell it apart from the
        // presenter's own exec.
        vchat.common.mvp.exec(object : IExec<VipManager.VipInfo?> {
            override fun doInBackground(): VipManager.VipInfo? = VipManager.getInstance().getVipInfo()

            override fun onSuccess(result: VipManager.VipInfo?) {
                EventBus.getDefault().post(VipChangeEvent(success, result, type))
            }

            override fun onError(e: LocaleException) {
                // A failed reload still posts the event, with null info, so the waiting screens
                // still hear how the purchase ended.
                EventBus.getDefault().post(VipChangeEvent(success, null, type))
            }
        })
    }

    private suspend fun querySkuDetails(client: BillingClient, obj: PayObj): SkuDetails? =
        withContext(ExecPresenter.mainDispatcher) {
            suspendCancellableCoroutine { cont ->
                val params = SkuDetailsParams.newBuilder().setSkusList(listOf(obj.productId())).setType(obj.skuType()).build()
                client.querySkuDetailsAsync(params) { result, list ->
                    monitor("sku details ${describe(result)}")
                    if (cont.isActive) {
                        // Only an entry whose sku equals the id counts; an empty or null list
                        // gives null, which launchGooglePay reports as ITEM_UNAVAILABLE.
                        cont.resume(list?.firstOrNull { it.sku == obj.productId() })
                    }
                }
            }
        }

    private suspend fun queryPurchases(client: BillingClient, type: String): List<Purchase> =
        withContext(ExecPresenter.mainDispatcher) {
            suspendCancellableCoroutine { cont ->
                client.queryPurchasesAsync(type) { result, list ->
                    if (cont.isActive) {
                        // A failed query counts as having no purchases, so checkPurchases skips
                        // that type without a message.
                        cont.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) list else emptyList())
                    }
                }
            }
        }

    private fun report(path: String, params: Map<String, Any>) {
        exec {
            try {
                RestClient.builder().url(path).params(params).build(BaseResponse::class.java).execute()
            } catch (e: Exception) {
                // A failed report is only logged; the view is still asked to dismiss below.
                LogUtil.warn("paydev", "$path: ${LocaleException(e).message}")
            }
            withContext(ExecPresenter.mainDispatcher) {
                resetState(null)
                view?.onDismissRequest()
            }
        }
    }

    private fun monitor(text: String) {
        LogMonitor.getInstance().withTag(LogMonitorTag.GOOGLE_PAY).log(text)
    }

    companion object {
        /**
         * Sent as pay_type when the order is created, and returned in FailRes.
         */
        const val PAY_TYPE_GOOGLE = 1
        const val GOOGLE_PLAY_CHANNEL = 1
        private const val CREATE_ORDER = "/xchat/paycenter/payCenterApi/CreateOrder"
        private const val VERIFY_PURCHASE = "/xchat/paycenter/payCenterApi/VerifyGooglePurchase"
        private const val PAY_CANCEL = "/xchat/paycenter/payCenterApi/PayCancel"
        private const val PAY_FAIL = "/xchat/paycenter/payCenterApi/PayFail"
    }
}
