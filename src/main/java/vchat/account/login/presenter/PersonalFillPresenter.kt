/*
 * Every request runs in exec and switches to the main dispatcher for view callbacks. Errors reach
 * the user through toast; every request except the gender check also calls onRequestFailed through
 * failed. Pictures are sent as Base64 text from encode. uploadAvatar only returns a server path;
 * saveAvatar, or updateUserInfo with any map, writes it into the profile and then refreshes the
 * cached user. submitInformation saves the returned user, closes the login screens by event and
 * opens the main route.
 */
package vchat.account.login.presenter

import android.content.Intent
import android.util.Base64
import com.alibaba.android.arouter.launcher.ARouter
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.utils.ToastUtil
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import vchat.account.login.bean.Information
import vchat.account.login.contract.PersonalFillContract
import vchat.common.entity.response.UploadImageResponse
import vchat.common.entity.response.UserInfo
import vchat.common.event.CloseLoginEvent
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException
import java.io.File

/**
 * Fills in the user's profile: pictures uploaded to the server, the gender check of a photo, profile changes and
 * the sign-up information.
 */
class PersonalFillPresenter : ForegroundPresenter<PersonalFillContract.View>() {

    /** Sends a photo of the user for the gender check with the sex they chose. */
    fun uploadImage(filePath: String?, sex: Int) {
        exec {
            try {
                val response = RestClient.builder()
                    .url("/xchat/user/userApi/VerifyGender")
                    .params("image", encode(File(filePath ?: "")))
                    .params("sex", sex)
                    .build(UploadImageResponse::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) { view?.onImageUploaded(response) }
            } catch (e: Exception) {
                // A failed check goes to showCameraPreview rather than onRequestFailed.
                withContext(ExecPresenter.mainDispatcher) {
                    toast(e)
                    view?.showCameraPreview()
                }
            }
        }
    }

    /** Uploads an avatar; the view gets its server path and url. */
    fun uploadAvatar(file: File) {
        // Called on the caller's thread before exec starts. onUploadFinish is called in both
        // branches, ahead of the result or of failed.
        view?.onUploadStart()
        exec {
            try {
                val response = RestClient.builder()
                    .url("/xchat/user/userApi/UploadImage")
                    .params("image", encode(file))
                    .build(UploadImageResponse::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) {
                    view?.onUploadFinish()
                    view?.onAvatarUploaded(Pair(response.path, response.url))
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) {
                    view?.onUploadFinish()
                    failed(e)
                }
            }
        }
    }

    /** Makes an uploaded picture the user's avatar. */
    fun saveAvatar(path: String) {
        updateUserInfo(mapOf("avatar" to path))
    }

    fun updateUserInfo(params: Map<String, Any?>) {
        exec {
            try {
                RestClient.builder().url(UPDATE_PATH).params(params).build(BaseResponse::class.java).execute()
                withContext(ExecPresenter.mainDispatcher) {
                    // onInfoSaved is called before refreshUserInfo, so the view learns of the save
                    // first.
                    view?.onInfoSaved()
                    UserManager.getInstance().refreshUserInfo()
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { failed(e) }
            }
        }
    }

    /** Sends what the sign-up steps collected; once accepted the steps close and the main screen opens. */
    fun submitInformation(information: Information?) {
        // With a null information the map stays empty, and the request is still sent with no
        // fields.
        val params = HashMap<String, Any?>()
        if (information != null) {
            params["sex"] = information.gender
            params["birthday"] = information.birthday
            params["avatar"] = information.avatar
            // countryId is sent as it stands, which is 0 if no country was chosen.
            params["nation"] = information.countryId
            params["gender_verification"] = information.genderVerification
        }
        exec {
            try {
                val user = RestClient.builder().url("/xchat/user/userApi/SubmitInformation").params(params)
                    .build(UserInfo::class.java).execute()
                UserManager.getInstance().saveUserInfo(user)
                withContext(ExecPresenter.mainDispatcher) {
                    // The login screens are closed by event, then the main route opens on a fresh
                    // task, and then this page finishes.
                    EventBus.getDefault().post(CloseLoginEvent())
                    ARouter.getInstance().build(LoginMobilePresenter.MAIN_PATH)
                        .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        .navigation()
                    view?.finishPage()
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { failed(e) }
            }
        }
    }

    /**
     * Reads the whole file into memory; NO_WRAP keeps the Base64 text on one line with no line
     * breaks.
     */
    private fun encode(file: File): String = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)

    private fun failed(e: Exception) {
        toast(e)
        view?.onRequestFailed()
    }

    private fun toast(e: Exception) {
        // A null or empty message shows no toast, but failed still calls onRequestFailed.
        val message = LocaleException(e).message
        if (!message.isNullOrEmpty()) ToastUtil.show(message)
    }

    companion object {
        const val UPDATE_PATH = "/xchat/user/userApi/UpdateUserInfo"
    }
}
