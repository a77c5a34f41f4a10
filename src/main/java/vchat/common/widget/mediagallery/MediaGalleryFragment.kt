/*
 * Makes one gallery page from the MediaGalleryInfo in its arguments. A video becomes a
 * QttVideoView with the thumbnail as its cover; anything else becomes a center-cropped image. The
 * video follows the fragment's lifecycle: onResume starts it, onPause pauses it and onDestroyView
 * releases its player.
 */
package vchat.common.widget.mediagallery

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.kevin.core.imageloader.FaceImageView
import vchat.common.entity.MediaGalleryInfo
import vchat.common.widget.QttVideoView

/**
 * One page of a MediaGalleryView: a picture, or a video that plays while its page is the current one.
 */
class MediaGalleryFragment : Fragment() {

    private var video: QttVideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val info = requireArguments().getSerializable(KEY_INFO) as MediaGalleryInfo
        if (info.isVideo) {
            val view = QttVideoView(requireContext(), null)
            view.showCover(info.thumbnail)
            view.setVideoUrl(info.videoUrl)
            // With auto-play off, prepare(false) alone does not start the video, so playing is
            // left to onResume.
            view.mAutoPlay = false
            video = view
            return view
        }
        val image = FaceImageView(requireContext())
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        // When there is no thumbnail, the image is loaded from videoUrl.
        image.loadImage(if (info.thumbnail.isNullOrEmpty()) info.videoUrl else info.thumbnail)
        return image
    }

    override fun onResume() {
        super.onResume()
        // This start does not count as user-started, so once the user has stopped the video, a
        // resumed page does not restart it.
        video?.startPlay(false)
    }

    override fun onPause() {
        // The video is paused before super.onPause().
        video?.pausePlay()
        super.onPause()
    }

    override fun onDestroyView() {
        video?.release()
        // The field is cleared so that no later lifecycle call touches a released view.
        video = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_INFO = "info"

        fun newInstance(info: MediaGalleryInfo): MediaGalleryFragment {
            return MediaGalleryFragment().apply {
                arguments = Bundle().apply { putSerializable(KEY_INFO, info) }
            }
        }
    }
}
