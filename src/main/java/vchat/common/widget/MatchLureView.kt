package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import vchat.common.R
import vchat.common.entity.LureInfo
import vchat.common.entity.ProductInfo
import vchat.common.widget.dialog.RoomPayListDialog

/**
 * The lure page among the match cards: a host's clip and an offer to buy; a VIP sees no offer.
 */
class MatchLureView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Listener {
        fun onOfferShown(product: ProductInfo)
    }

    private val card: MatchLureVideoCardView
    private val price: TextView
    private val buy: TextView
    private var info: LureInfo? = null
    var listener: Listener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.match_lure_view, this)
        card = findViewById(R.id.lure_card)
        price = findViewById(R.id.lure_price)
        buy = findViewById(R.id.lure_buy)
        buy.setOnClickListener {
            val product = info?.product ?: return@setOnClickListener
            RoomPayListDialog(product, "28").showDialog((context as FragmentActivity).supportFragmentManager)
            listener?.onOfferShown(product)
        }
    }

    fun setData(info: LureInfo, pos: Int) {
        this.info = info
        card.pos = pos
        info.coverUsers?.firstOrNull()?.let { card.setData(it) }
        price.text = info.product?.display_country_price ?: ""
    }

    /** 1: the user is VIP now, the offer goes. */
    fun showVipState(state: Int) {
        val vip = state == 1
        price.visibility = if (vip) View.GONE else View.VISIBLE
        buy.visibility = if (vip) View.GONE else View.VISIBLE
    }

    /** A new round: the offer shows again until told otherwise. */
    fun reset() {
        showVipState(0)
        card.pauseIfPlaying()
    }

    fun release() {
        card.release()
    }
}
