/*
 * Consumes an in-app purchase: createCoroutine stores the given scope, waits for the presenter's
 * billing client and passes it with the purchase to consumeInApp.
 */
package vchat.common.pay

import kotlinx.coroutines.CoroutineScope
import vchat.common.mvp.StorageContext

internal class PayPresenterConsumeLambda2(
    private val obj: PayPresenter.PayObj,
    private val presenter: PayPresenter
) {
    private lateinit var scope: CoroutineScope

    suspend fun createCoroutine(coroutineScope: CoroutineScope, storageContext: StorageContext) {
        this.scope = coroutineScope
        val client = presenter.awaitBillingClient()!!
        presenter.consumeInApp(client, obj)
    }
}
