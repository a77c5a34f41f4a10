/*
 * checkVersion sends the app's version code and name. showVersion then either shows a toast saying
 * this is the latest version, or shows a TipsDialog whose OK button opens the download url in a
 * viewer. logout tells the server, clears the local user, has the view clear its cache and routes
 * to the login screen on a fresh task.
 */
package vchat.account.login.presenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.annotations.SerializedName
import com.innotech.deercommon.bean.base.BaseResponse
import com.kevin.core.http.net.RestClient
import com.kevin.core.http.utils.ToastUtil
import kotlinx.coroutines.withContext
import vchat.account.R
import vchat.account.login.contract.SettingContract
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.LocaleException
import vchat.common.util.DeviceInfoUtil
import vchat.common.widget.dialog.TipsDialog

/**
 * Asks the server for a newer app version and offers its download; logs the user out.
 */
class SettingPresenter : SettingContract.Presenter() {

    /**
     * The version check answer; showVersion treats hasNew equal to 1 as a newer version and any
     * other value as none.
     */
    class VersionInfo : BaseResponse() {
        @SerializedName("has_new")
        var hasNew: Int = 0

        @SerializedName("version_name")
        var versionName: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("desc")
        var desc: String? = null
    }

    override fun checkVersion() {
        exec {
            try {
                val info = RestClient.builder()
                    .url("/xchat/common/commonApi/CheckVersion")
                    .params("version_code", DeviceInfoUtil.getVersionCode(context))
                    .params("version_name", DeviceInfoUtil.getVersionName(context))
                    .build(VersionInfo::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) { showVersion(info) }
            } catch (e: Exception) {
                // A failed check only shows the localized message as a toast; no dialog appears.
                withContext(ExecPresenter.mainDispatcher) { ToastUtil.show(LocaleException(e).message) }
            }
        }
    }

    private fun showVersion(info: VersionInfo) {
        // The dialog needs an Activity, so nothing is shown when the view is null or is not an
        // Activity.
        val activity = view as? Activity ?: return
        if (info.hasNew != 1) {
            ToastUtil.show(activity.getString(R.string.setting_latest_version))
            return
        }
        val builder = TipsDialog.builder()
        // The version name fills the setting_new_version string, and desc becomes the dialog body.
        builder.setTitle(activity.getString(R.string.setting_new_version, info.versionName))
        builder.setContent(info.desc)
        builder.setCancelText(activity.getString(R.string.dialog_cancel))
        builder.setOkText(activity.getString(R.string.setting_update))
        builder.setOkListener { _, _ ->
            if (!info.url.isNullOrEmpty()) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.url)))
            }
            false
        }
        builder.build(activity).show()
    }

    /** The user leaves even when the server can't be told. */
    override fun logout() {
        exec {
            try {
                RestClient.builder().url("/xchat/user/userApi/Logout").build(BaseResponse::class.java).execute()
            } catch (e: Exception) {
            }
            // Local user data is cleared before the view clears its cache and the login route
            // replaces the task.
            UserManager.getInstance().logout()
            withContext(ExecPresenter.mainDispatcher) {
                view?.clearCache()
                ARouter.getInstance().build(LOGIN_PATH)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .navigation()
            }
        }
    }

    companion object {
        const val LOGIN_PATH = "/account/login_mobile"
    }
}
