/*
 * Checks a front-camera photo to confirm the user's gender before registration continues. Tapping
 * the camera icon requests camera and storage permission and then opens the camera screen for a
 * result. The returned photo is shown, an animation plays, and the presenter uploads the photo
 * with the gender from the passed Information. The presenter's answer in onImageUploaded either
 * moves on to the birthday screen or ends this screen with a toast, and showCameraPreview puts the
 * camera icon back in place of the animation.
 */
package vchat.account.login.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.android.arouter.launcher.ARouter
import com.innotech.deercommon.ui.FaceToolbar
import com.kevin.core.http.utils.ToastUtil
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAImageView
import vchat.account.R
import vchat.account.login.bean.Information
import vchat.account.login.contract.PersonalFillContract
import vchat.account.login.presenter.PersonalFillPresenter
import vchat.common.entity.response.UploadImageResponse
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundActivity
import vchat.common.util.SVGALoader

class VerifyGenderActivity : ForegroundActivity<PersonalFillPresenter>(), PersonalFillContract.View {

    /**
     * Read from the intent in onCreate. Its gender goes along with the upload, and the object is
     * forwarded unchanged to the birthday screen.
     */
    private var information: Information? = null
    /**
     * Matches the request code given to the camera navigation, so onActivityResult reacts only to
     * that screen's result.
     */
    private val cameraRequestCode = 300
    private val pickRequestCode = 400

    override fun finishPage() {
    }

    override fun onImageUploaded(response: UploadImageResponse?) {
        // Only a response whose sex equals 2 continues. A null response or any other value counts
        // as a failed check.
        if (response != null && response.sex == 2) {
            startActivity(Intent(this, SelectBirthdayActivity::class.java).putExtra("information", information))
            finish()
        } else {
            ToastUtil.show(getString(R.string.fail_to_verify))
            // The failure path reports RESULT_OK to the caller, while the success path finishes
            // without setting a result.
            setResult(Activity.RESULT_OK)
            finish()
        }
        LogUtil.debug("alex_sex==", response?.sex.toString())
    }

    override fun showCameraPreview() {
        findViewById<AppCompatImageView>(R.id.iv_camera).visibility = View.VISIBLE
        findViewById<SVGAImageView>(R.id.svga_view).visibility = View.GONE
    }

    override fun onAvatarUploaded(pair: Pair<String, String>?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled captures, other request codes and a missing data intent are all ignored, which
        // leaves the camera icon in place.
        if (resultCode == Activity.RESULT_OK && requestCode == cameraRequestCode && data != null) {
            val filePath = data.getStringExtra("filePath")
            LogUtil.debug("alex_filePath==", filePath)
            findViewById<FaceImageView>(R.id.take_picture).reset()
            findViewById<FaceImageView>(R.id.take_picture).loadImage(filePath)

            // The camera icon is swapped for the animation while the upload runs;
            // showCameraPreview swaps them back.
            findViewById<AppCompatImageView>(R.id.iv_camera).visibility = View.GONE
            findViewById<SVGAImageView>(R.id.svga_view).visibility = View.VISIBLE
            SVGALoader.load(findViewById<SVGAImageView>(R.id.svga_view), "verify_gender.svga")

            presenter.uploadImage(filePath, information!!.gender)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_gender)
        findViewById<FaceToolbar>(R.id.toolbar).setBackClickListener(View.OnClickListener { finish() })
        // This cast fails if the extra is missing, so callers must pass an Information under this
        // key.
        information = intent.getSerializableExtra("information") as Information
        findViewById<AppCompatImageView>(R.id.iv_camera).setOnClickListener {
            val permissionHelper = PermissionHelper(this@VerifyGenderActivity)
            permissionHelper.setGrantedListener(object : PermissionHelper.PermissionSuccessListener {
                override fun onSuccess(permission: String?) {
                    ARouter.getInstance().build("/camera/camera")
                        .withBoolean("is_take_facing_front", true)
                        .navigation(this@VerifyGenderActivity, cameraRequestCode)
                }
            })
            // The camera screen is opened only from the granted listener above.
            permissionHelper.request("android.permission-group.CAMERA", "android.permission-group.STORAGE")
        }
    }

    override fun createPresenter(): PersonalFillPresenter? {
        return PersonalFillPresenter()
    }
}
