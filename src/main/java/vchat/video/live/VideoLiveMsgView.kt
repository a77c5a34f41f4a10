/*
 * A FrameLayout that inflates the message item layout into itself and sets up its recycler_view as
 * a vertical list; data is a nullable, mutable list that starts empty.
 */
package vchat.video.live

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.kevin.core.utils.DensityUtil

import kotlinx.android.synthetic.main.video_view_msg_item_layout.view.*

import vchat.common.itemdecoration.SimplePaddingDecoration
import vchat.video.R

class VideoLiveMsgView(context: Context, attributeSet: AttributeSet?) :
        FrameLayout(context, attributeSet) {

    var data: MutableList<Any?>? = mutableListOf()

    init {
        inflate(context, R.layout.video_view_msg_item_layout, this)
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recycler_view.layoutManager = linearLayoutManager
        // dip2px converts 4dp to pixels for the current screen density, and
        // SimplePaddingDecoration uses that value as the padding between rows.
        recycler_view.addItemDecoration(SimplePaddingDecoration(context, DensityUtil.dip2px(context, 4f)))
    }
}
