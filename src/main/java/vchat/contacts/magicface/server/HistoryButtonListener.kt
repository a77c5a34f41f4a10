/*
 * A click opens the magic face history route through ARouter from the clicked view's context.
 */
package vchat.contacts.magicface.server

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter

class HistoryButtonListener : View.OnClickListener {
    override fun onClick(v: View) {
        ARouter.getInstance().build("/contacts/magic_face/history").navigation(v.context)
    }
}
