/*
 * Opens a full-screen gallery on a black background. start() puts a serializable media list and a
 * start position into the intent, and onCreate reads them back. When the list is missing or empty,
 * the activity closes at once.
 */
package vchat.common.widget.mediagallery

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import vchat.common.entity.MediaGalleryInfo

/**
 * A user's pictures and videos full screen, opened at the one tapped.
 */
class MediaGalleryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        val list = intent.getSerializableExtra(KEY_LIST) as? ArrayList<MediaGalleryInfo>
        // as? also yields null when the extra is not an ArrayList, and that case finishes the
        // activity the same way.
        if (list.isNullOrEmpty()) {
            finish()
            return
        }
        val gallery = MediaGalleryView(this, null)
        gallery.setBackgroundColor(Color.BLACK)
        setContentView(gallery, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        gallery.setData(list, supportFragmentManager)
        // The position defaults to 0 when the extra is absent.
        gallery.setCurrentItem(intent.getIntExtra(KEY_POSITION, 0))
    }

    companion object {
        private const val KEY_LIST = "list"
        private const val KEY_POSITION = "position"

        @JvmStatic
        fun start(context: Context, list: ArrayList<MediaGalleryInfo>, position: Int) {
            val intent = Intent(context, MediaGalleryActivity::class.java)
            // The list travels as Serializable, so its MediaGalleryInfo items must be
            // serializable.
            intent.putExtra(KEY_LIST, list)
            intent.putExtra(KEY_POSITION, position)
            // A context that is not an Activity, such as the application, has no task to start
            // into, so FLAG_ACTIVITY_NEW_TASK is required.
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
