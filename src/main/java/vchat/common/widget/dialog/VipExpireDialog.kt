/*
 * A centered dialog that asks the user to renew VIP for one of four features chosen by type.
 * initEventIds maps the type to a source value and to show, click and close analytics event ids,
 * and setupTipsAndIcon picks the matching text and image once the view exists. The show event is
 * logged when the dialog is constructed, not when it is displayed. The type is saved in instance
 * state and read back in onCreate, so a re-created dialog rebuilds its ids. Continue logs the
 * click and opens the VIP center page with the source value; close logs the close; both then
 * dismiss.
 */
package vchat.common.widget.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentManager
import vchat.common.R
import vchat.common.analytics.Analytics
import vchat.common.manager.LocalH5Provider
import vchat.common.mvp.CenterFragmentDialog
import vchat.common.mvp.ForegroundPresenter
import vchat.common.mvp.ForegroundView
import vchat.common.widget.main.VipSubcribeView

class VipExpireDialog : CenterFragmentDialog<ForegroundPresenter<ForegroundView>> {
    /**
     * Only 1 to 4 select a branch in initEventIds and setupTipsAndIcon.
     */
    private var type = 0
    /**
     * Filled by initEventIds and sent as the from query of the VIP center page.
     */
    private var fromValue = ""
    private var showEventId = ""
    private var clickEventId = ""
    private var closeEventId = ""

    fun getFromValue(): String {
        return fromValue
    }

    fun getClickEventId(): String {
        return clickEventId
    }

    fun getCloseEventId(): String {
        return closeEventId
    }

    /**
     * Only passes the call on to the base dialog.
     */
    override fun showDialog(fragmentManager: FragmentManager?) {
        super.showDialog(fragmentManager)
    }

    /**
     * @param type 1-看访客 2-发免费消息 3-新人刷新 4-视频匹配
     */
    constructor(type: Int) : super() {
        this.type = type
        initEventIds()
        // Runs while the dialog is being constructed, so it happens even if the dialog is never
        // shown.
        Analytics.getInstance().logEvent(showEventId)
    }

    /**
     * Type 0 matches no branch, so fromValue and all event ids stay empty and the tips and icon
     * keep the layout defaults, until onCreate restores the type of a re-created dialog.
     */
    constructor() : this(0)

    /**
     * A restored dialog takes its type back from the bundle and rebuilds its ids, without logging
     * the show event again for that type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type")
            initEventIds()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The "type" key must match the one read in onCreate.
        outState.putInt("type", type)
    }

    /**
     * For example, type 2 sets source 48 with show, click and close events 1017, 1018 and 1019;
     * any other type leaves the current values unchanged.
     */
    fun initEventIds() {
        if (type == 1) {
            fromValue = "47"
            showEventId = "1014"
            clickEventId = "1015"
            closeEventId = "1016"
        } else if (type == 2) {
            fromValue = "48"
            showEventId = "1017"
            clickEventId = "1018"
            closeEventId = "1019"
        } else if (type == 3) {
            fromValue = "46"
            showEventId = "1011"
            clickEventId = "1012"
            closeEventId = "1013"
        }else if (type == 4) {
            fromValue = "45"
            showEventId = "1008"
            clickEventId = "1009"
            closeEventId = "1010"
        }
    }

    /**
     * 根据类型设置不同的icon和tips
     */
    fun setupTipsAndIcon() {
        if (type == 1) {
            val tvTips = requireView().findViewById<AppCompatTextView>(R.id.tv_tips)
            tvTips.text = getString(R.string.string_vip_exprie_visitors)
            requireView().findViewById<AppCompatImageView>(R.id.iv_info)
                    .setImageResource(R.mipmap.ic_see_visitors)
        } else if (type == 2) {
            val tvTips = requireView().findViewById<AppCompatTextView>(R.id.tv_tips)
            tvTips.text = getString(R.string.string_vip_exprie_message)
            requireView().findViewById<AppCompatImageView>(R.id.iv_info)
                    .setImageResource(R.mipmap.ic_free_messagers)
        } else if (type == 3) {
            val tvTips = requireView().findViewById<AppCompatTextView>(R.id.tv_tips)
            tvTips.text = getString(R.string.string_vip_exprie_newbie)
            requireView().findViewById<AppCompatImageView>(R.id.iv_info)
                    .setImageResource(R.mipmap.ic_newbie_refresh)
        }else if(type==4){
            val tvTips = requireView().findViewById<AppCompatTextView>(R.id.tv_tips)
            tvTips.text = getString(R.string.string_vip_exprie_video_match)
            requireView().findViewById<AppCompatImageView>(R.id.iv_info)
                    .setImageResource(R.mipmap.ic_vip_video_match)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_vip_expire, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here because it needs requireView, which throws before the view has been created.
        setupTipsAndIcon()
        val textView = requireView().findViewById<VipSubcribeView>(R.id.tv_vip)
        // Both the text and the click listener are guarded in case the layout has no tv_vip view.
        if (textView != null) {
            val charSequence = getString(R.string.string_continue)
            textView.setText(charSequence)
        }
        textView?.setOnClickListener {
            Analytics.getInstance().logEvent(clickEventId)
            // The page gets "?from=" plus the type's source, for example "?from=45" for type 4.
            LocalH5Provider.getInstance().openVipCenter(
                context,
                getString(R.string.vip_center),
                "?from=${getFromValue()}"
            )
            dismiss()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_close)?.setOnClickListener {
            Analytics.getInstance().logEvent(closeEventId)
            dismiss()
        }
    }

    /**
     * Returns false to the base dialog's outside-cancel check.
     */
    override fun isCancelableOutside(): Boolean {
        return false
    }
}
