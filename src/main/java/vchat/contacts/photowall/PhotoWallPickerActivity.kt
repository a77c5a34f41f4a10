/*
 * The gallery picker opens on images, videos, the camera and the folder views. The first pick
 * comes back as a UserBg in the result extra, and the screen closes at once. A picture carries its
 * path and no thumbnail; a video carries both.
 */
package vchat.contacts.photowall

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import vchat.common.greendao.user.UserBg
import vchat.common.picker.AbsGalleryPickerActivity
import vchat.common.picker.GalleryEntryVideo
import vchat.common.picker.GalleryPickerPresenter

/**
 * Picks one picture or video of the device for the photo wall and hands it back as a local UserBg.
 */
@Route(path = "/contacts/photo_wall")
class PhotoWallPickerActivity : AbsGalleryPickerActivity<GalleryPickerPresenter>() {

    override fun loadMedia() {
        // The flags are bits OR-ed into one mask for the loader.
        loader.load(GalleryPickerPresenter.LOAD_IMAGES or GalleryPickerPresenter.LOAD_VIDEOS
                or GalleryPickerPresenter.CAMERA_IMAGE or GalleryPickerPresenter.FOLDER_ALL
                or GalleryPickerPresenter.FOLDER_VIDEOS)
    }

    override fun onPathPicked(path: String) {
        // An empty path is ignored and the picker stays open.
        if (path.isNotEmpty()) {
            finishWith(UserBg(UserBg.TYPE_IMAGE, path, null))
        }
    }

    override fun onImagePicked(path: String) {
        finishWith(UserBg(UserBg.TYPE_IMAGE, path, null))
    }

    override fun onVideoSelected(video: GalleryEntryVideo) {
        finishWith(UserBg(UserBg.TYPE_VIDEO, video.path, video.thumbnail))
    }

    private fun finishWith(bg: UserBg) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_BG, bg))
        finish()
    }

    companion object {
        private const val EXTRA_BG = "user_bg"

        @JvmStatic
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, PhotoWallPickerActivity::class.java), requestCode)
        }

        /**
         * Only for data from a RESULT_OK result of this activity: without the extra the cast
         * throws.
         */
        @JvmStatic
        fun getResult(data: Intent): UserBg = data.getSerializableExtra(EXTRA_BG) as UserBg
    }
}
