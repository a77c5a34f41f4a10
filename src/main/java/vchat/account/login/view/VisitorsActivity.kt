/*
 * Lists Visitor entries loaded by VisitorsPresenter and lets the user open a visitor's contact
 * detail or conversation. onCreate wires up the list, the click handlers and the error retry, then
 * asks the presenter for visitors and VIP info. The presenter answers through showVisitors,
 * showErrorState and showVipExpireDialog. Opening either a detail page or a chat also asks the
 * presenter to mark that visitor read. While the blur layer is shown, each avatar load or failure
 * reported through the adapter schedules a redraw of the blur view.
 */
package vchat.account.login.view

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.mmin18.widget.RealtimeBlurView
import com.kevin.core.imageloader.OnImageLoadedListener
import vchat.account.R
import vchat.account.login.contract.VisitorsContract
import vchat.account.login.presenter.VisitorsPresenter
import vchat.common.analytics.Analytics
import vchat.common.constant.Values
import vchat.common.greendao.user.Visitor
import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.runOnIoThread
import vchat.common.widget.ErrorView
import vchat.common.widget.UserAvatarView
import vchat.common.widget.UserNameView
import vchat.common.widget.dialog.VipExpireDialog

@Route(path = "/account/login/visitor")
class VisitorsActivity : ForegroundActivity<VisitorsPresenter>(), VisitorsContract.View, OnImageLoadedListener {

    /**
     * The adapter is built with this activity so that each bound avatar reports its image loads
     * back here for the blur refresh.
     */
    private val visitorAdapter = VisitorAdapter(this)

    private fun showVipDialog() {
        VisitorVipDialog(this).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visitors)

        val linearLayoutManager = LinearLayoutManager(this@VisitorsActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = linearLayoutManager

        // The adapter shows this view whenever its data list is empty, including after an empty
        // load.
        visitorAdapter.setEmptyView(R.layout.view_empty_visitor, findViewById<RecyclerView>(R.id.recycler_view))

        visitorAdapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { baseQuickAdapter, view, position ->
            val item = visitorAdapter.getItem(position) ?: return@OnItemClickListener
            ARouter.getInstance()
                .build("/contacts/detail")
                .withLong("user_id", item.userId)
                .navigation(this@VisitorsActivity)
            presenter.markVisitorRead(item.userId)
        })
        //发消息
        visitorAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { baseQuickAdapter, view, position ->
            val item = visitorAdapter.getItem(position) ?: return@OnItemChildClickListener
            // Child clicks come only from the to_chat view registered in convert. The conversation
            // is opened by the visitor user's ryId, while the logged event carries their userId.
            Analytics.getInstance().logEvent("314", hashMapOf("uid" to item.user.userId.toString())) //埋点, 去聊天点击
            ARouter.getInstance().build("/message/conversation/detail").withString("targetId", item.user.ryId)
                .withInt("type", Values.CONVERSATION_TYPE).navigation(this@VisitorsActivity)
            presenter.markVisitorRead(item.userId)
        })
        findViewById<TextView>(R.id.go_to_vip).setOnClickListener {
            Analytics.getInstance().logEvent("451")
            showVipDialog()
        }

        findViewById<RecyclerView>(R.id.recycler_view).adapter = visitorAdapter
        // A retry hides the error view at once and reloads; showVisitors or showErrorState then
        // decides what is visible.
        findViewById<ErrorView>(R.id.error_view).btn.setOnClickListener {
            presenter.loadVisitors()
            findViewById<ErrorView>(R.id.error_view).visibility = View.GONE
        }
        presenter.loadVisitors()
        presenter.loadVipInfo()
    }

    /**
     * Hides the list and the blur layer together, so the error view is the only content left.
     */
    override fun showErrorState() {
        findViewById<ErrorView>(R.id.error_view).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recycler_view).visibility= View.GONE
        findViewById<FrameLayout>(R.id.blur_layout).visibility = View.GONE
    }

    /**
     * showBlur decides whether the blur layer covers the list. The list and the error view are
     * reset on every call, so a successful retry clears the error state.
     */
    override fun showVisitors(users: List<Visitor>, showBlur: Boolean) {
        findViewById<RecyclerView>(R.id.recycler_view).visibility= View.VISIBLE
        findViewById<FrameLayout>(R.id.blur_layout).visibility = if (showBlur) View.VISIBLE else View.GONE
        findViewById<ErrorView>(R.id.error_view).visibility= View.GONE
        // setNewData replaces the whole list rather than appending to it.
        visitorAdapter.setNewData(users)
    }

    override fun createPresenter(): VisitorsPresenter? {
        return VisitorsPresenter()
    }

    /**
     * Both image callbacks apply the same check. While the blur layer is visible, a redraw of the
     * blur view is posted 300 ms later so it reflects the avatar that just loaded or failed to
     * load.
     */
    override fun onImageLoadFailed(it: Throwable?) {
        if (findViewById<FrameLayout>(R.id.blur_layout).visibility == View.VISIBLE) {
            findViewById<RealtimeBlurView>(R.id.blur_view)?.postInvalidateDelayed(300L)
        }
    }

    override fun onImageLoaded(w: Int, h: Int) {
        if (findViewById<FrameLayout>(R.id.blur_layout).visibility == View.VISIBLE) {
            findViewById<RealtimeBlurView>(R.id.blur_view)?.postInvalidateDelayed(300L)
        }
    }

    override fun showVipExpireDialog() {
        VipExpireDialog(1).showDialog(this.supportFragmentManager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The task is handed to the IO thread after the base teardown, so it runs off the main
        // thread.
        runOnIoThread(OnDestroyTask())
    }

    private class VisitorAdapter(private val activity: VisitorsActivity) :
        BaseQuickAdapter<Visitor, BaseViewHolder>(R.layout.layout_item_visitor) {
        /**
         * Binds one visitor row: the avatar, nickname and name styling come from item.user, and
         * the row's look follows its read flag.
         */
        override fun convert(helper: BaseViewHolder, item: Visitor) {
            helper.getView<UserAvatarView>(R.id.avatar).mFaceImageView.setOnImageLoadedListener(activity)
            helper.getView<UserAvatarView>(R.id.avatar).setUser(item.user)
            helper.setText(R.id.name, item.user.showNickname)
            helper.getView<UserNameView>(R.id.name).setUser(item.user, 0xFF212121.toInt())
            // An isRead of 0 hides the divider and gives the row a distinct background color. Any
            // other value shows the divider and a white background.
            if (item.isRead == 0) {
                helper.getView<View>(R.id.line).visibility = View.GONE
                helper.getView<View>(R.id.root_view).setBackgroundColor(0x0FFD4109)
            } else {
                helper.getView<View>(R.id.line).visibility = View.VISIBLE
                helper.getView<View>(R.id.root_view).setBackgroundColor(Color.WHITE)
            }
            // Registers to_chat so that taps on it reach the activity's item-child listener rather
            // than the row click.
            helper.addOnClickListener(R.id.to_chat)
        }
    }
}
