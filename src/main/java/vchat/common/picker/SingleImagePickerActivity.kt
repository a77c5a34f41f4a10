/*
 * Loads only pictures, with a camera-picture tile and an all-media folder. It ends with RESULT_OK
 * and the path as soon as either pick callback delivers a usable one. start and getImagePath pair
 * the launch with reading the result, so callers never handle the extra's key.
 */
package vchat.common.picker

import android.app.Activity
import android.content.Intent

/**
 * Picks one picture from the device's gallery or the camera and hands its path back as the result.
 */
class SingleImagePickerActivity : AbsGalleryPickerActivity<GalleryPickerPresenter>() {

    override fun loadMedia() {
        loader.load(GalleryPickerPresenter.LOAD_IMAGES or GalleryPickerPresenter.CAMERA_IMAGE or GalleryPickerPresenter.FOLDER_ALL)
    }

    override fun onPathPicked(path: String) {
        // An empty path picks nothing, so the picker stays open.
        if (path.isEmpty()) {
            return
        }
        finishWith(path)
    }

    override fun onImagePicked(path: String) {
        finishWith(path)
    }

    private fun finishWith(path: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_IMAGE_PATH, path))
        finish()
    }

    companion object {
        private const val EXTRA_IMAGE_PATH = "image_path"

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, SingleImagePickerActivity::class.java), requestCode)
        }

        fun getImagePath(data: Intent?): String {
            // Gives an empty string when the result has no data or no path.
            return data?.getStringExtra(EXTRA_IMAGE_PATH) ?: ""
        }
    }
}
