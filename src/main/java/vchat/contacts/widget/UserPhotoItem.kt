/*
 * Displays one background entry in a square cell sized so that three cells fit across the screen.
 * bindPreview hides the cell for a null entry and toggles the play icon and the "+n" counter. It
 * then loads either the thumbnail URL, rewritten to the cell size, or the file itself when there
 * is no thumbnail.
 */
package vchat.contacts.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import vchat.common.greendao.user.UserBg
import vchat.contacts.R

/**
 * Square preview cell of one background photo or video, optionally showing how many more there are.
 */
class UserPhotoItem(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    companion object {
        /**
         * Fixed on first use from the screen width at that moment: the screen width minus 126dp,
         * split three ways.
         */
        private val itemWidth = (DensityUtil.getScreenWidth() - DensityUtil.dip2px(KlCore.getContext(), 126f)) / 3
        private val itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY)

        /**
         * Read by UserItem to size its expanded height.
         */
        fun getItemWidth(): Int {
            return itemWidth
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.home_item_user_photo, this)
    }

    fun bindPreview(preview:UserBg?, more: Int) {

        if (preview == null) {
            // INVISIBLE rather than GONE keeps the cell's space, so the cells after it stay in
            // place.
            visibility = View.INVISIBLE;
            return
        }

        // reset
        visibility = View.VISIBLE
        // The play icon gives way to the counter, so a video in a cell with more items shows only
        // "+n".
        if (preview.type == UserBg.TYPE_VIDEO && more <= 0) {
            findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.play).visibility = View.GONE
        }

        if (more > 0) {
            findViewById<TextView>(R.id.count).visibility = View.VISIBLE
            findViewById<TextView>(R.id.count).text = "+$more"
        } else {
            findViewById<TextView>(R.id.count).visibility = View.GONE
        }

        if (preview.thumbnail.isNullOrEmpty()) {
            findViewById<FaceImageView>(R.id.face_image_view).loadImage(preview.file)
        } else {
            // The t_2000 argument of the snapshot query is replaced with t_ followed by itemWidth.
            // A URL that has no x-oss-process query instead gets a resize query with h_ set to
            // itemWidth appended.
            val url = preview.thumbnail
                .replace("?x-oss-process=video/snapshot,t_2000",
                    "?x-oss-process=video/snapshot,t_$itemWidth")
                .let {
                    if (!it?.contains("x-oss-process")!!) {
                        "${preview.thumbnail}?x-oss-process=image/resize,h_$itemWidth"
                    } else {
                        it
                    }
                }

            findViewById<FaceImageView>(R.id.face_image_view).loadImage(url)
            LogUtil.debug("mediadebug", "$url $more")
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Both dimensions are forced to itemWidth, whatever the parent asks for.
        super.onMeasure(itemWidthSpec, itemWidthSpec)
    }
}
