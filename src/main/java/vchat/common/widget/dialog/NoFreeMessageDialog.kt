/*
 * Bottom sheet offered when the user has no free messages left, with three ways forward: become
 * VIP, recharge, or open the task center, plus an arrow that closes it. Each option opens its page
 * through LocalH5Provider and then dismisses the dialog. The VIP row can be hidden through the
 * constructor flag.
 */
package vchat.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.innotech.deercommon.basemvp.BasePresenter
import com.innotech.deercommon.basemvp.IBaseView
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.manager.ConfigManager
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.BottomFragmentDialog

class NoFreeMessageDialog(private val showVipEnter: Boolean) : BottomFragmentDialog<BasePresenter<IBaseView>>() {

    /**
     * Used when the framework recreates the fragment, so a restored dialog always shows the VIP
     * row.
     */
    constructor() : this(true)

    /**
     * The analytics event is logged on every call, after the base class has shown the dialog.
     */
    override fun showDialog(manager: FragmentManager?) {
        super.showDialog(manager)
        Analytics.getInstance().logEvent("1020")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_nofreemessage, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (getCachedView(R.id.becom_vip_layout) as ConstraintLayout).setOnClickListener {
            // The page address is read from the h5 section of the current config at click time, so
            // a config update takes effect without recreating the dialog.
            LocalH5Provider.getInstance().openWebPage(context, ConfigManager.getInstance().getConfig().h5.become_vip, "51")

            dismiss()
        }
        (getCachedView(R.id.becom_vip_layout) as ConstraintLayout).visibility = if(showVipEnter){View.VISIBLE} else{View.GONE};
        (getCachedView(R.id.recharge_layout) as ConstraintLayout).setOnClickListener {
            // The source is passed as a query string here, while the other two options pass it as
            // a separate argument.
            LocalH5Provider.getInstance().openRecharge(context, "", "?from=52")
            dismiss()
        }
        (getCachedView(R.id.task_layout) as ConstraintLayout).setOnClickListener{
            LocalH5Provider.getInstance().openWebPage(context, ConfigManager.getInstance().getConfig().h5.newTaskCenter, "115")
            dismiss()
        }
        (getCachedView(R.id.arrow) as ImageView).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Same lazy per-id cache as the other dialogs; it is cleared in onDestroyView so a recreated
     * view hierarchy is looked up afresh.
     */
    private var viewCache: HashMap<Int, View>? = null

    fun clearViewCache() {
        viewCache?.clear();
    }

    // Looks up views of the fragment's root by id and keeps them until the view is destroyed.
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
