package vchat.account.login.view

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import vchat.account.R
import vchat.common.manager.LocalH5Provider
import vchat.common.widget.dialog.BaseDialog

/**
 * Tells a user who is not VIP that VIP shows who visited them, and opens the VIP centre.
 */
class VisitorVipDialog(context: Context) : BaseDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_visitor_vip)
        findViewById<TextView>(R.id.btn_ok)!!.setOnClickListener {
            LocalH5Provider.getInstance().openVipCenter(context, context.getString(R.string.vip_center), "?from=47")
            dismiss()
        }
        findViewById<TextView>(R.id.btn_cancel)!!.setOnClickListener { cancel() }
    }
}
