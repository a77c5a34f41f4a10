/*
 * Runs one capture through the device camera app and hands the file back to the caller. onCreate
 * calls takePhoto only when no photo path survives from saved state, so a recreated activity waits
 * for the pending result instead of opening the camera again. takePhoto picks a file, shares it
 * through the FileProvider and keeps it in photo, and onSaveInstanceState carries that path across
 * recreation. onActivityResult answers with the path only for a successful, non-empty capture and
 * finishes either way; otherwise the default canceled result stands.
 */
package vchat.common.camera

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.alibaba.android.arouter.facade.annotation.Route
import vchat.common.R
import vchat.common.util.SavePathUtils
import vchat.common.widget.CommonToast
import java.io.File

/**
 * Takes one photo with the device's camera app and answers its file as the extra "filePath"; with
 * "is_take_facing_front" it asks for the front camera.
 */
@Route(path = "/camera/camera")
class CameraActivity : AppCompatActivity() {

    /**
     * The file the camera app writes into; it stays null until takePhoto runs or a saved path is
     * restored.
     */
    private var photo: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photo = savedInstanceState?.getString(KEY_PHOTO)?.let { File(it) }
        if (photo == null) {
            takePhoto()
        }
    }

    private fun takePhoto() {
        val dir = File(SavePathUtils.getImageDir())
        // The image folder must exist before the camera app is asked to write into it; an existing
        // folder is left as it is.
        dir.mkdirs()
        // The name is camera_<millis>.jpg, so each capture gets a new file.
        val file = File(dir, "camera_${System.currentTimeMillis()}.jpg")
        photo = file
        // The camera app writes straight into the file through a content Uri, and the write-grant
        // flag lets it do so; the authority must match the provider declared as
        // <package>.fileprovider.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        if (getIntent().getBooleanExtra("is_take_facing_front", false)) {
            // These extras are hints that some camera apps read; the capture intent has no
            // standard front-camera option, so a camera app may still open the back camera.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            // With no camera app to handle the intent, the user is told and the activity closes
            // without a result.
            CommonToast.showRes(R.string.camera_unavailable)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_PHOTO, photo?.absolutePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = photo
        // A zero-length file means the camera app answered OK without writing a photo, so that
        // capture is dropped and the caller gets no path.
        if (requestCode == REQUEST_CAPTURE && resultCode == Activity.RESULT_OK && file != null && file.length() > 0) {
            setResult(Activity.RESULT_OK, Intent().putExtra("filePath", file.absolutePath))
        }
        finish()
    }

    private companion object {
        const val REQUEST_CAPTURE = 1
        const val KEY_PHOTO = "photo"
    }
}
