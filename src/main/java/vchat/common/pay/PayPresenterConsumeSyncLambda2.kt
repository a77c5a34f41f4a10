/*
 * Listens for the result of consuming an in-app purchase and hands it to a channel that a waiting
 * coroutine reads. Each response is logged to debug output and to the Google Pay log monitor
 * before the result is sent.
 */
package vchat.common.pay

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeResponseListener
import com.kevin.core.utils.LogUtil
import kotlinx.coroutines.channels.Channel
import vchat.common.util.LogMonitor
import vchat.common.util.LogMonitorTag

internal class PayPresenterConsumeSyncLambda2(
    private val channel: Channel<BillingResult>,
    private val presenter: PayPresenter
) : ConsumeResponseListener {
    override fun onConsumeResponse(result: BillingResult, purchaseToken: String) {
        LogUtil.debug(
            "paydev",
            "核销结论InApp${presenter.describe(result)}"
        )
        LogMonitor.getInstance().withTag(LogMonitorTag.GOOGLE_PAY).log("核销结论InApp${presenter.describe(result)}")
        // One result is offered and the channel closed right after, so the reader gets exactly
        // this value; any exception here is logged, not rethrown into the billing callback.
        try {
            channel.trySend(result)
            channel.close()
        } catch (e: java.lang.Exception) {
            LogUtil.e("paydev", "", e)
            LogMonitor.getInstance().withTag(LogMonitorTag.GOOGLE_PAY).log("核销结出错${e.message}")
        }
    }
}
