package vchat.common.pay

import vchat.common.entity.CodaOrderBean
import vchat.common.entity.PayChannelBean
import vchat.common.mvp.ForegroundPresenter

interface RoomPayListContact {

    interface View {
        fun showChannelList(channel_lists: List<PayChannelBean.Channel_list>)

        fun onOrderCreated(bean: CodaOrderBean)
    }

    abstract class Presenter : ForegroundPresenter<View>() {
        /** The channels a user of the nation can pay the product with. */
        abstract fun loadPayChannels(nation: Int, productId: Int)

        /** Creates the order that the chosen channel then pays; from tells where the purchase started. */
        abstract fun createOrder(productId: Int, payType: Int, payChannel: Int, from: Int)
    }
}
