/*
 * Stacks a title, a row of gift cells and an empty note vertically. setMode shows either the row
 * or the note, setData rebuilds the row, and a tap on the note calls the IGiftSend listener.
 */
package vchat.contacts.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import vchat.common.entity.ReceiveGift
import vchat.contacts.R

/**
 * The gifts a user was given, each icon with its count; in empty mode a note and a button to send the first.
 */
class UserReceiveGiftsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface IGiftSend {
        fun onSendGift()
    }

    private val list = LinearLayout(context)
    private val empty = TextView(context)
    private var listener: IGiftSend? = null

    init {
        orientation = VERTICAL
        addView(TextView(context).apply { setText(R.string.detail_receive_gifts_title) })
        addView(list)
        empty.setText(R.string.detail_receive_gifts_empty)
        // The listener is read at tap time, so setListener may come later; with none set, the tap
        // does nothing.
        empty.setOnClickListener { listener?.onSendGift() }
        addView(empty)
    }

    /** true: nothing given yet (the note to send one), false: the list. */
    fun setMode(empty: Boolean) {
        // this.empty is the note view, which the flag parameter shadows.
        this.empty.visibility = if (empty) View.VISIBLE else View.GONE
        list.visibility = if (empty) View.GONE else View.VISIBLE
    }

    fun setData(gifts: List<ReceiveGift>) {
        // Old cells are dropped on every call. The mode is left as it is, so an empty list shows
        // an empty row unless setMode(true) is called.
        list.removeAllViews()
        val size = DensityUtil.dip2px(context, 40f)
        for (gift in gifts) {
            val item = LinearLayout(context)
            item.orientation = VERTICAL
            item.gravity = Gravity.CENTER_HORIZONTAL
            item.addView(FaceImageView(context).apply { loadImage(gift.icon) }, LayoutParams(size, size))
            item.addView(TextView(context).apply { text = context.getString(R.string.detail_gift_count, gift.count) })
            // Width 0 with weight 1 shares the row equally, so four gifts take a quarter each; the
            // icons stay fixed at 40dp.
            list.addView(item, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setListener(l: IGiftSend) {
        listener = l
    }
}
