/*
 * Shows a bottom dialog listing coin records and up to three gifts from the lists given to the
 * constructor. onViewCreated, depending on whether each list is null or empty, dismisses the
 * dialog, shows the empty view, or fills the RecyclerView through the nested Adapter and the gift
 * views. The Adapter binds each CoinItem to a row with a title chosen by fromType, a formatted
 * time and a plus-signed amount.
 */
package vchat.video.club

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.innotech.deercommon.ui.EmptyView
import java.text.SimpleDateFormat
import java.util.Locale
import vchat.common.entity.GiftBean
import vchat.common.mvp.BottomFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.widget.room.NightClubGiftView
import vchat.video.R

class VideoClubCoinsRecordFragment(
    private val coinItems: List<VideoClubContract.CoinItem>?,
    private val giftBeans: List<GiftBean>?
) : BottomFragmentDialog<ForegroundPresenter<ForegroundView>>() {

    private val adapter = Adapter()

    /**
     * Android recreates fragments through a no-argument constructor; such an instance has both
     * lists null, so onViewCreated dismisses it instead of showing empty data.
     */
    constructor() : this(null, null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_club_coin_list_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.arrow)?.setOnClickListener { dismiss() }
        // Three cases: null closes the dialog, an empty list shows only the empty view and leaves
        // the RecyclerView without an adapter, and a non-empty list fills the RecyclerView.
        if (coinItems == null) {
            dismiss()
        } else if (coinItems.isEmpty()) {
            requireView().findViewById<EmptyView>(R.id.empty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val decoration = DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
            // thin grey divider line between items
            decoration.setDrawable(object : ColorDrawable(0xFFE0E0E0.toInt()) {
                // ColorDrawable reports no intrinsic height of its own, and DividerItemDecoration
                // sizes each divider from it, so this override makes every divider one pixel tall.
                override fun getIntrinsicHeight(): Int = 1
            })
            requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(decoration)
            adapter.setNewData(coinItems)
        }

        // Gift slots are filled in order from the first three entries; entries past the third are
        // not shown, and a null list dismisses the dialog even when the coin list was shown.
        if (giftBeans != null) {
            if (giftBeans.size > 0) {
                requireView().findViewById<NightClubGiftView>(R.id.item_1).visibility = View.VISIBLE
                requireView().findViewById<NightClubGiftView>(R.id.item_1).setGiftBean(giftBeans[0])
            }

            if (giftBeans.size > 1) {
                requireView().findViewById<NightClubGiftView>(R.id.item_2).visibility = View.VISIBLE
                requireView().findViewById<NightClubGiftView>(R.id.item_2).setGiftBean(giftBeans[1])
            }

            if (giftBeans.size > 2) {
                requireView().findViewById<NightClubGiftView>(R.id.item_3).visibility = View.VISIBLE
                requireView().findViewById<NightClubGiftView>(R.id.item_3).setGiftBean(giftBeans[2])
            }
        } else {
            dismiss()
        }
    }

    class Adapter : BaseQuickAdapter<VideoClubContract.CoinItem, BaseViewHolder>(R.layout.video_club_coin_list_item) {

        private val dateFormat = SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.ENGLISH)

        override fun convert(helper: BaseViewHolder, item: VideoClubContract.CoinItem) {
            val title = helper.getView<TextView>(R.id.title)
            val time = helper.getView<TextView>(R.id.time)
            val price = helper.getView<TextView>(R.id.price)

            if (item.fromType == 25) { //时长送币
                title.text =
                    helper.itemView.context.getString(R.string.video_club_coin_list_item_time_title, item.user.showRemarkName)
            } else { //礼物送币
                title.text =
                    helper.itemView.context.getString(R.string.video_club_coin_list_item_gift_title, item.user.showRemarkName)
            }
            // createAt is treated as seconds and multiplied into milliseconds, e.g. 90 becomes
            // 90000 ms, which SimpleDateFormat renders in the default time zone.
            time.text = dateFormat.format(item.createAt * 1000)
            // An xCoin of 30 shows as "+30".
            price.text = "+" + item.xCoin
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
