/*
 * A bottom-sheet dialog that lists payment channels for one product and pays for it through the
 * channel the user picks. Once the view is built, the presenter is asked for channels for the
 * user's nation and the product id. showChannelList then fills the adapter and makes row taps move
 * checkPosition, which convert reads to place the tick. Pay now sends pay_type 1 through
 * createOrder, then onOrderCreated starts Google billing via PayPresenter, and the result comes
 * back in onPaySuccess, onPayFailed or onPayCancel; any other type opens an H5 pay page and
 * closes. shouldCallCancel is shared by these paths and decides whether a dismiss counts as a
 * cancel for CallBack.
 */
package vchat.common.widget.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.app.KlCore
import com.kevin.core.http.utils.ToastUtil
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.GsonUtil
import com.kevin.core.utils.LogUtil
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.entity.CodaOrderBean
import vchat.common.entity.PayChannelBean.Channel_list
import vchat.common.entity.ProductInfo
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.MatchManager
import vchat.common.manager.UserManager
import vchat.common.mvp.BottomFragmentDialog
import vchat.common.pay.GooglePayContract
import vchat.common.pay.PayPresenter
import vchat.common.pay.RoomPayListContact
import vchat.common.pay.RoomPayListPresenter
import vchat.common.report.AppFlyer
import vchat.common.report.reportInitiateCheckout
import vchat.common.report.reportPurchase

class RoomPayListDialog : BottomFragmentDialog<RoomPayListContact.Presenter>, RoomPayListContact.View, GooglePayContract.View {

    private var title: String? = null
    private var productInfo: ProductInfo? = null
    private var fromValue: String? = null
    private var callBack: CallBack? = null
    /**
     * Starts empty and is replaced by showChannelList; until then the pay button's click does
     * nothing, because it checks the size first.
     */
    private var channelList: List<Channel_list> = ArrayList()
    private var adapter: Adapter? = null
    /**
     * Index into channelList of the selected row; starting at 0 means the first channel is
     * preselected as soon as a list arrives.
     */
    private var checkPosition = 0
    /**
     * Stays true so closing the dialog reports a cancel, and is cleared by the H5 path and by
     * onPaySuccess before they dismiss.
     */
    private var shouldCallCancel = true
    /**
     * Registered beside the main presenter so the pay callbacks below can reach it through
     * findPresenter(PayPresenter::class.java).
     */
    override fun initPresenters() {
        super.initPresenters()
        addPresenter(PayPresenter())
    }

    override fun createPresenter(): RoomPayListPresenter {
        return RoomPayListPresenter()
    }

    constructor() : super()

    constructor(productInfo: ProductInfo?, fromValue: String?) : super() {
        this.productInfo = productInfo
        this.fromValue = fromValue
    }

    /**
     * Optional header view, put into the top_view container in onViewCreated when it is not null.
     */
    private var topView: View? = null

    constructor(productInfo: ProductInfo?, fromValue: String?, topView: View?) : super() {
        this.productInfo = productInfo
        this.fromValue = fromValue
        this.topView = topView
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    private var paySuccessListener: Runnable? = null

    /** Told when the purchase went through. */
    fun setPaySuccessListener(listener: Runnable) {
        paySuccessListener = listener
    }

    interface CallBack {
        fun onCancel()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.room_pay_list_dialog, null, false)
    }

    /**
     * Every dismiss passes through here, so CallBack.onCancel fires for a user close but not after
     * a payment has gone through or the H5 page has been opened.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (shouldCallCancel) {
            callBack?.onCancel()

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = linearLayoutManager
        // The adapter is built on the current, usually still empty, list; showChannelList later
        // swaps in the real data.
        adapter = Adapter(R.layout.item_item_pay_channel, channelList)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        setupPayButton()
        val payTitle = requireView().findViewById<AppCompatTextView>(R.id.pay_title)!!
        // Uses the product name whenever title is null.
        payTitle.text = title ?: productInfo?.name
        if (topView != null) {
            requireView().findViewById<FrameLayout>(R.id.top_view)!!.addView(topView)
        }
        // Channels are only requested when a product was given; without one the list stays empty
        // and Pay now has no effect.
        productInfo?.run {
            presenter?.loadPayChannels(UserManager.getInstance().getUserInfo().nation, id)
        }
    }


    /**
     * Draws each channel row with its icon and name, and shows the tick only on the row at
     * checkPosition.
     */
    inner class Adapter(layoutResId: Int, data: List<Channel_list>?) :
            BaseQuickAdapter<Channel_list, BaseViewHolder>(layoutResId, data) {
        override fun convert(helper: BaseViewHolder, item: Channel_list) {
            val payIcon: FaceImageView = helper.getView(R.id.pay_icon)
            val payName: AppCompatTextView = helper.getView(R.id.pay_name)
            val ivChecked: AppCompatImageView = helper.getView(R.id.iv_checked)
            payIcon.loadImage(item.icon)
            payName.text = item.name
            if (helper.adapterPosition == checkPosition) {
                LogUtil.debug("dialog","adapterposition=="+helper.adapterPosition+"--checkposition==")
                ivChecked.visibility = View.VISIBLE
            } else {
                ivChecked.visibility = View.GONE
            }
        }

    }

    private fun setupPayButton() {
        requireView().findViewById<AppCompatTextView>(R.id.pay_now)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Converts fromValue to the numeric source passed to createOrder; a null fromValue
                // gives 0.
                val from = fromValue?.toInt() ?: 0
                if (channelList.size > 0) {
                    // pay_type 1 is the Google payment path; the dialog stays open so it can
                    // receive the billing callbacks.
                    if (channelList[checkPosition].pay_type == 1) {

                        //谷歌支付
                        fromValue?.run {
                            // fromValue itself is logged as the analytics event name.
                            Analytics.getInstance().logEvent(this)
                        }
                        productInfo?.run {
                            val productId = productInfo!!.id
                            presenter?.createOrder(
                                    productId,
                                    channelList[checkPosition].pay_type,
                                    channelList[checkPosition].pay_channel,
                                    from
                            )
                        }
                    } else {
                        // Every other pay_type goes to the web pay page with the raw fromValue
                        // string, and the dialog closes without reporting a cancel.
                        productInfo?.run {
                            openPayPage(productInfo!!.id, channelList[checkPosition].pay_channel, fromValue)
                        }
                        shouldCallCancel = false
                        dismiss()
                    }
                }


            }

        })
    }

    private fun openPayPage(productId: Int, payChannel: Int, from: String?) {
        // For example, from "35", product 12 and channel 3 give
        // "?from=35&p_id=12&pay_channel=3&need_create_order=1"; a null from is written as
        // "from=null".
        val url = "?from=$from&p_id=$productId&pay_channel=$payChannel&need_create_order=1"
        LogUtil.debug("dialog_params", url)
        // The match-pay flag is set only when the source is exactly "28" and is cleared for every
        // other source.
        if (TextUtils.equals(from, "28")) {
            MatchManager.getInstance().setMatchPay(true)
        } else {
            MatchManager.getInstance().setMatchPay(false)
        }
        LocalH5Provider.getInstance().openPayH5(activity, "", url)
    }

    /**
     * The passed list replaces channelList, so pay clicks and the adapter read the same data.
     */
    override fun showChannelList(channel_lists: List<Channel_list>) {
        channelList = channel_lists
        adapter?.setNewData(channel_lists)
        adapter?.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    checkPosition = position
                    this.adapter?.setNewData(channelList)
                }
    }


    override fun onPayPrepared() {

    }

    /**
     * The cancel is reported to PayPresenter with the order id, and the dialog is left open.
     */
    override fun onPayCancel(order_id: String) {
        LogUtil.info("pay_web", "用户取消支付")
        (findPresenter(PayPresenter::class.java) as PayPresenter).reportPayCancel(order_id)
    }


    /**
     * Shows a failure toast and reports the failure with its order id; the dialog stays open.
     */
    override fun onPayFailed(order_id: String, code: Int, devMessage: String, message: PayPresenter.FailRes) {
        LogUtil.info("pay_web", "谷歌支付失败=》code:$code msg:" + GsonUtil.toJson(message))
        ToastUtil.show(getString(R.string.payment_failed))
        (findPresenter(PayPresenter::class.java) as PayPresenter).reportPayFail(order_id, message)
    }

    /**
     * The flag is cleared first, so the dismiss below does not also report a cancel; the purchase
     * is sent to AppsFlyer and the purchase report before the success listener runs.
     */
    override fun onPaySuccess(order_id: String) {
        shouldCallCancel = false
        productInfo?.run {
            AppFlyer.getInstance().trackPurchase(productInfo!!.real_price, order_id, productInfo!!.id, productInfo!!.name)
            reportPurchase(KlCore.getContext(), productInfo!!.real_price, order_id, productInfo!!.id, productInfo!!.name)
        }
        paySuccessListener?.run()
        dismiss()
    }

    /**
     * Checkout is reported with the new order id, and then Google billing is started for that
     * order.
     */
    override fun onOrderCreated(bean: CodaOrderBean) {
        productInfo?.run {
            AppFlyer.getInstance().trackInitiateCheckout(productInfo!!.real_price, bean.order_id, productInfo!!.id, productInfo!!.name)
            reportInitiateCheckout(KlCore.getContext(), productInfo!!.real_price, bean.order_id, productInfo!!.id, productInfo!!.name)

        }

        activity?.let { context ->
            productInfo?.run {
                val isRenew = productInfo!!.is_renew
                (findPresenter(PayPresenter::class.java) as PayPresenter).launchGooglePay(
                        if(productInfo!!.is_renew==0) productInfo!!.googleProductId.toString() else productInfo!!.google_sub_product_id.toString(), bean.order_id,
                        isRenew, context)
            }
        }

    }


}
