/*
 * Asks the picker's loader for device images, the camera entry and all folders. Any picked path is
 * handed to the chat by posting a one-item SendImagesEvent, and then the screen closes.
 */
package vchat.faceme.message.view.activity

import com.alibaba.android.arouter.facade.annotation.Route
import org.greenrobot.eventbus.EventBus
import vchat.common.event.SendImagesEvent
import vchat.common.picker.AbsGalleryPickerActivity
import vchat.common.picker.GalleryPickerPresenter

/**
 * Picks a picture of the device or the camera and sends it in the conversation on screen.
 */
@Route(path = "/message/chat/album")
class ChatAlbumActivity : AbsGalleryPickerActivity<GalleryPickerPresenter>() {

    override fun loadMedia() {
        loader.load(GalleryPickerPresenter.LOAD_IMAGES or GalleryPickerPresenter.CAMERA_IMAGE or GalleryPickerPresenter.FOLDER_ALL)
    }

    override fun onPathPicked(path: String) {
        // An empty path from onPathPicked is ignored and the picker stays open. onImagePicked
        // sends without this check.
        if (path.isNotEmpty()) {
            send(path)
        }
    }

    override fun onImagePicked(path: String) {
        send(path)
    }

    private fun send(path: String) {
        EventBus.getDefault().post(SendImagesEvent(listOf(path)))
        finish()
    }
}
