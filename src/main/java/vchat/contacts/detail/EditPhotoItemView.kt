/*
 * Binds one editor item to a picture slot. The item's userBg, or its locale entry when userBg is
 * null, decides the picture and the play mark. The item's selected flag and its state drive the
 * upload bar and label.
 */
package vchat.contacts.detail

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.kevin.core.imageloader.FaceImageView
import vchat.common.greendao.user.UserBg
import vchat.contacts.R

/**
 * One slot of the photo wall editor: the picture (or the video's thumbnail) and, while it uploads, its progress.
 */
class EditPhotoItemView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val image: FaceImageView
    private val progress: ProgressBar
    private val state: TextView
    private val play: View

    init {
        View.inflate(context, R.layout.contacts_edit_photo_item, this)
        image = findViewById(R.id.face_image_view)
        progress = findViewById(R.id.progress)
        state = findViewById(R.id.state)
        play = findViewById(R.id.play)
    }

    fun setData(item: ContactsDetailEditContract.Item?) {
        if (item == null) {
            // An empty slot only resets the picture and returns.
            image.reset()
            return
        }
        val bg: UserBg? = item.userBg ?: item.locale
        // A video shows its thumbnail; any other type shows its file.
        val picture = if (bg?.type == UserBg.TYPE_VIDEO) bg.thumbnail else bg?.file
        image.loadImage(picture)
        play.visibility = if (bg?.type == UserBg.TYPE_VIDEO) View.VISIBLE else View.GONE
        progress.visibility = if (item.selected) View.VISIBLE else View.GONE
        // state serves as both the bar's progress and the number in the uploading text, e.g. 40
        // gives progress 40.
        progress.progress = item.state
        state.visibility = if (item.selected) View.VISIBLE else View.GONE
        state.text = context.getString(R.string.detail_uploading, item.state)
    }
}
