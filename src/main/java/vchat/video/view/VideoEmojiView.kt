/*
 * Horizontal RecyclerView of gift images. setGiftList replaces the whole list and redraws it, and
 * a tap on a bound item passes that item's gift to whichever listener was set last, if any.
 */
package vchat.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import vchat.common.entity.GiftBean

/**
 * A row of free gifts (emoji effects) to send during a call; a tap hands the gift to the listener.
 */
class VideoEmojiView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val gifts = ArrayList<GiftBean>()
    private var listener: ((GiftBean) -> Unit)? = null

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                // Each cell is 44 dp square with a quarter of that as end margin, so 44 dp cells
                // have 11 dp gaps.
                val size = DensityUtil.dip2px(parent.context, 44f)
                val image = FaceImageView(parent.context)
                image.layoutParams = LayoutParams(size, size).apply { marginEnd = size / 4 }
                return object : ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val gift = gifts[position]
                (holder.itemView as FaceImageView).loadImage(gift.giftUrl)
                // Captures the gift for this position, so a recycled view sends the gift it now
                // shows; the listener is read at click time.
                holder.itemView.setOnClickListener { listener?.invoke(gift) }
            }

            override fun getItemCount() = gifts.size
        }
    }

    fun setGiftList(list: ArrayList<GiftBean>) {
        gifts.clear()
        gifts.addAll(list)
        adapter?.notifyDataSetChanged()
    }

    fun setOnGiftClickListener(listener: (GiftBean) -> Unit) {
        this.listener = listener
    }
}
