package vchat.contacts.detail

import android.content.Intent
import vchat.common.greendao.user.User
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.CommonToast

/**
 * The base of a user's page: the user asked for (extra user_id, none for the owner), how the page was opened
 * (extra call_type: 0 from a list, 1 from a call).
 */
abstract class AbsContactDetailActivity<P> : ForegroundActivity<P>() {

    /** A presenter that loads the page's user and hands it to the screen. */
    interface UserInfoLoader {
        fun loadUserInfo()
    }

    var userId: Long = 0
        private set

    fun getCallType(): Int = intent.getIntExtra("call_type", 0)

    fun handleIntent(intent: Intent, load: Boolean) {
        userId = intent.getLongExtra("user_id", 0)
        if (load) {
            reload()
        }
    }

    fun reload() {
        (presenter as? UserInfoLoader)?.loadUserInfo()
    }

    /** Shows the user; the pages draw their own parts over it. */
    open fun bindUserInfo(info: User) {
    }

    open fun showError(errorType: Long?, msg: String?) {
        CommonToast.show(msg)
    }
}
