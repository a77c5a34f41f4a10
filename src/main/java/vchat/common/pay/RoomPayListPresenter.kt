/*
 * Loads the pay channels that can buy a product, and creates a server order for the channel that
 * is chosen. Each call runs its REST request inside exec and hands the result to the view on the
 * main dispatcher. Any failure, from the server or the network, is shown as a toast of the
 * LocaleException message, and the view hears nothing.
 */
package vchat.common.pay

import com.kevin.core.http.net.RestClient
import com.kevin.core.http.utils.ToastUtil
import kotlinx.coroutines.withContext
import vchat.common.entity.CodaOrderBean
import vchat.common.entity.PayChannelBean
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException

class RoomPayListPresenter : RoomPayListContact.Presenter() {

    override fun loadPayChannels(nation: Int, productId: Int) {
        exec {
            try {
                val bean = RestClient.builder()
                    .url("/xchat/paycenter/payCenterApi/GetPayChannels")
                    .params("nation", nation)
                    .params("product_id", productId)
                    .build(PayChannelBean::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) {
                    // A missing channel list reaches the view as an empty list, so showChannelList
                    // is still called.
                    view?.showChannelList(bean.channel_list ?: emptyList())
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { ToastUtil.show(LocaleException(e).message) }
            }
        }
    }

    override fun createOrder(productId: Int, payType: Int, payChannel: Int, from: Int) {
        exec {
            try {
                val order = RestClient.builder()
                    .url("/xchat/paycenter/payCenterApi/CreateOrder")
                    .params("product_id", productId)
                    .params("pay_type", payType)
                    .params("pay_channel", payChannel)
                    .params("from", from)
                    .build(CodaOrderBean::class.java)
                    .execute()
                // Unlike PayPresenter.startPay, this sends from but no amount, and leaves paying
                // the order to the view.
                withContext(ExecPresenter.mainDispatcher) { view?.onOrderCreated(order) }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { ToastUtil.show(LocaleException(e).message) }
            }
        }
    }
}
