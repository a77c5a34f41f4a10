/*
 * Each request runs in exec and switches to the main dispatcher before it touches the view or
 * navigates. quickLogin and loginByCode only build a parameter map and hand it to login. login
 * fetches a UserInfo, saves it through UserManager, then opens either the sign-up steps or the
 * main route, clearing the task either way. Every failure, from sendCode or from login, goes
 * through fail, which picks onError or onLoadingFailed from the localized message.
 */
package vchat.account.login.presenter

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.kevin.core.http.net.RestClient
import com.innotech.deercommon.bean.base.BaseResponse
import kotlinx.coroutines.withContext
import vchat.account.login.bean.Information
import vchat.account.login.contract.LoginMobileContract
import vchat.account.login.view.SelectGenderActivity
import vchat.common.entity.response.UserInfo
import vchat.common.manager.UserManager
import vchat.common.mvp.ExecPresenter
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.LocaleException

/**
 * Logs in with a phone number: by a code sent to it, or at once for the number read from the device.
 */
class LoginMobilePresenter : ForegroundPresenter<LoginMobileContract.View>() {

    fun sendCode(countryCode: String, mobile: String) {
        exec {
            try {
                RestClient.builder()
                    .url("/xchat/user/userApi/SendCode")
                    .params("country_code", countryCode)
                    .params("mobile", mobile)
                    .build(BaseResponse::class.java)
                    .execute()
                withContext(ExecPresenter.mainDispatcher) { view?.onCodeSent() }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { fail(e) }
            }
        }
    }

    fun quickLogin(nationId: Int, countryCode: String, countryName: String, mobile: String) {
        login("/xchat/user/userApi/QuickLogin", mapOf("nation" to nationId, "country_code" to countryCode,
            "country_name" to countryName, "mobile" to mobile))
    }

    /**
     * Only this path strips spaces from the number, so "12 345 678" is sent as "12345678";
     * quickLogin sends mobile exactly as given.
     */
    fun loginByCode(nationId: Int, countryCode: String, countryName: String, mobile: String, code: String) {
        login("/xchat/user/userApi/LoginByCode", mapOf("nation" to nationId, "country_code" to countryCode,
            "country_name" to countryName, "mobile" to mobile.replace(" ", ""), "code" to code))
    }

    private fun login(path: String, params: Map<String, Any>) {
        exec {
            try {
                val user = RestClient.builder().url(path).params(params).build(UserInfo::class.java).execute()
                // The user is saved before the switch to the main dispatcher, so the screen opened
                // next can read it.
                UserManager.getInstance().saveUserInfo(user)
                withContext(ExecPresenter.mainDispatcher) {
                    // Only firstLogin equal to 1 starts sign-up, with an empty Information for the
                    // steps to fill; any other value goes straight to MAIN_PATH.
                    if (user.firstLogin == 1) {
                        // A new user signs up first: gender, birthday and country.
                        context.startActivity(Intent(context, SelectGenderActivity::class.java)
                            .putExtra("information", Information())
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    } else {
                        ARouter.getInstance().build(MAIN_PATH)
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .navigation()
                    }
                    view?.onUserInfoSaved()
                }
            } catch (e: Exception) {
                withContext(ExecPresenter.mainDispatcher) { fail(e) }
            }
        }
    }

    private fun fail(e: Exception) {
        // A null or empty localized message leads to onLoadingFailed; otherwise the message is
        // passed to onError.
        val message = LocaleException(e).message
        if (message.isNullOrEmpty()) view?.onLoadingFailed() else view?.onError(message)
    }

    companion object {
        const val MAIN_PATH = "/app/main"
    }
}
