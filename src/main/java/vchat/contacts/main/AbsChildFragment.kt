/*
 * A base fragment for a user list screen that a presenter drives through MainChildContract.
 * Pull-to-refresh and load-more gestures go to the presenter, and the presenter calls back into
 * the show/finish methods to switch between content, empty, GPS-error and network-error views. A
 * multi-type adapter picks one item provider per item type, and those providers send clicks back
 * to the fragment's open hooks. The ids of users whose rows are bound are collected in a set and
 * sent as one analytics event when the set reaches 50, when the page is hidden, or when the
 * fragment pauses.
 */
package vchat.contacts.main

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.GsonUtil
import com.kevin.core.utils.LogUtil
import java.util.HashSet
import kotlinx.android.synthetic.main.main_child_fragment.*
import vchat.common.ad.AdapterViewContentView
import vchat.common.analytics.Analytics
import vchat.common.constant.Values
import vchat.common.entity.LureInfo
import vchat.common.entity.NewLiveUserInfo
import vchat.common.greendao.user.User
import vchat.common.helper.PermissionHelper
import vchat.common.mvp.ForegroundFragment
import vchat.common.widget.shadowdrawable.ShadowDrawable
import vchat.contacts.R
import vchat.contacts.lure.LureDialog
import vchat.contacts.widget.UserItem

/**
 * Subclasses supply getPageName and may override the click and retry hooks, which do nothing by
 * default.
 */
abstract class AbsChildFragment<P : MainChildContract.Presenter> : ForegroundFragment<P>(), MainChildContract.View {
    /**
     * A set, so a user whose row is bound again before the next flush is counted once toward the
     * batch of 50.
     */
    private val reportedUserIds = HashSet<Long>()
    /**
     * Zero means no refresh has finished yet, and onResume skips its time check in that case.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Only the most recent lure dialog is kept; showLureDialog dismisses it before it may create a
     * new one.
     */
    private var lureDialog: LureDialog? = null

    companion object {
        fun getPresenter(fragment: AbsChildFragment<*>) = fragment.presenter

        /**
         * Row providers call this from bind, so every bind of a user row passes through the
         * batching in addReportedUser.
         */
        fun trackUser(fragment: AbsChildFragment<*>, user: User) {
            fragment.addReportedUser(user)
        }
    }

    override fun getLayoutId() = R.layout.main_child_fragment

    protected abstract fun getPageName(): String

    override fun initView(view: View?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A pull gesture calls refresh(true), while the error-view retry and the resume check call
        // refresh(false).
        refreshlayout.setOnRefreshListener {
            presenter.refresh(true)
            LogUtil.debug("listlog", "")
        }

        refreshlayout.setOnLoadMoreListener {
            presenter.loadMore()
            LogUtil.debug("listlog", "")
        }
        refreshlayout.setEnableRefresh(true)
        LogUtil.debug("listlog", "")
        // createAdapter always returns an instance, so the adapter is always set here.
        createAdapter()?.run { recycler_view.adapter = this }
        recycler_view.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
    }

    /**
     * The other three views are hidden so that only the GPS error shows; the click listener is
     * replaced on each call.
     */
    override fun showGpsError() {
        bad_net_error_view.visibility = View.GONE
        refreshlayout.visibility = View.GONE
        empty.visibility = View.GONE
        gps_error_view.visibility = View.VISIBLE
        gps_error_view.btn.setOnClickListener { onGpsRetry() }
    }

    protected open fun onGpsRetry() {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // presenter is reached with a safe call here because this hint can arrive while presenter
        // is still null. Becoming hidden flushes any pending user ids.
        if (isVisibleToUser) {
            presenter?.onVisible()
        } else {
            reportUsers()
        }
    }

    override fun onPause() {
        super.onPause()
        if (reportedUserIds.isNotEmpty()) {
            reportUsers()
        }
    }

    override fun onResume() {
        super.onResume()
        val time = lastRefreshTime
        // Reload once the last refresh is older than 108000000 ms
        if (time != 0L && System.currentTimeMillis() - time > 108000000L) {
            // Example: with lastRefreshTime at T, a resume at T + 108000001 reloads, but a resume
            // at T + 108000000 does not.
            presenter?.refresh(false)
        }
    }

    override fun showEmptyView() {
        empty.visibility = View.VISIBLE
    }

    override fun showBadNetError() {
        gps_error_view.visibility = View.GONE
        refreshlayout.visibility = View.GONE
        bad_net_error_view.visibility = View.VISIBLE
        empty.visibility = View.GONE
        // Retry goes through the overridable reloadData, whereas the GPS retry goes to onGpsRetry.
        bad_net_error_view.btn.setOnClickListener { reloadData() }
    }

    override fun showContent() {
        // Content being shown counts as a refresh for the resume time check.
        lastRefreshTime = System.currentTimeMillis()
        LogUtil.debug("listlogfresh", "")
        bad_net_error_view.visibility = View.GONE
        gps_error_view.visibility = View.GONE
        refreshlayout.visibility = View.VISIBLE
        // Called with a safe call, and with fixed arguments 0, 400, 1.0f and true.
        refreshlayout?.autoRefresh(0, 400, 1.0f, true)
    }

    override fun showItems(dataList: List<MainChildContract.Item>) {
        empty.visibility = View.GONE
        (recycler_view.adapter as? Adapter)?.setNewData(dataList)
    }

    override fun finishRefresh() {
        // finishRefresh updates the resume timer, but onRefreshDone does not.
        lastRefreshTime = System.currentTimeMillis()
        LogUtil.debug("listlogfresh", "")
        refreshlayout.finishRefresh()
    }

    override fun onRefreshDone(noMoreData: Boolean) {
        LogUtil.debug("listlogfresh", noMoreData.toString())
        refreshlayout?.finishRefresh()
        // Load-more is turned off when the presenter reports no more data, and turned back on
        // otherwise.
        refreshlayout?.setEnableLoadMore(!noMoreData)
    }

    override fun finishLoadMore(noMoreData: Boolean) {
        LogUtil.debug("listlogfresh", noMoreData.toString())
        // The noMoreData flag is passed on to the layout together with 0 and false.
        refreshlayout?.finishLoadMore(0, false, noMoreData)
    }


    /**
     * The parameter is named disabled: true turns off both refresh and load-more, and false turns
     * both on.
     */
    override fun setRefreshingEnabled(disabled: Boolean) {
        LogUtil.debug("listlog", "$disabled")
        refreshlayout.setEnableLoadMore(!disabled)
        refreshlayout.setEnableRefresh(!disabled)
    }


    override fun dismissLureDialog() {
        lureDialog?.dismissAllowingStateLoss()
    }

    override fun showLureDialog(info: LureInfo) {
        // An earlier dialog is dismissed even when no new one is shown, so the field may still
        // point to a dismissed dialog.
        lureDialog?.dismissAllowingStateLoss()
        // A dialog is shown only while the fragment is resumed and visible to the user; otherwise
        // the lure info is dropped.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && userVisibleHint) {
            lureDialog = LureDialog(info).apply { showDialog(this@AbsChildFragment.childFragmentManager) }
        }
    }

    protected open fun reloadData() {
        presenter.refresh(false)
    }

    protected open fun onHeaderClick(isVip: Boolean) {}

    protected open fun onUserClick(user: User) {}

    protected open fun onUserMessageClick(user: User) {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun createAdapter() :Adapter?{
        return Adapter(this)
    }

    // Shown users are reported in batches of 50
    private fun addReportedUser(user: User) {
        reportedUserIds.add(user.userId)
        if (reportedUserIds.size >= 50) {
            reportUsers()
        }
    }

    protected fun reportUsers() {
        if (reportedUserIds.size > 0) {
            // The whole id set is serialised to JSON under the key users, for an event named
            // report on this page.
            Analytics.getInstance().trackPageEvent(getPageName(), "report", mapOf("users" to GsonUtil.toJson(reportedUserIds)))
            reportedUserIds.clear()
        }
    }

    /**
     * The adapter starts with null data; the rows arrive later through showItems calling
     * setNewData.
     */
    private class Adapter(fragment: AbsChildFragment<*>) : MultipleItemRvAdapter<MainChildContract.Item, BaseViewHolder>(null) {
        private val fragment = fragment

        init {
            // Without this call registerItemProvider would not run, and no item type would have a
            // provider.
            finishInitialize()
        }

        /**
         * Each item's own type chooses the provider, so every type must match one of the
         * registered viewType values.
         */
        override fun getViewType(item: MainChildContract.Item) = item.getItemType()

        override fun registerItemProvider() {
            mProviderDelegate.registerProvider(Header(fragment))
            mProviderDelegate.registerProvider(Footer(fragment))
            mProviderDelegate.registerProvider(UserProvider(fragment))
            mProviderDelegate.registerProvider(AdProvider(fragment))
            mProviderDelegate.registerProvider(LiveUserProvider(fragment))
        }

    }

    private class Header(fragment: AbsChildFragment<*>) : BaseItemProvider<MainChildContract.Item, BaseViewHolder>() {
        override fun viewType(): Int {
           return  MainChildContract.Item.HEADER;
        }

        override fun layout(): Int {
            return R.layout.contacts_home_item_header
        }

        private val fragment = fragment

        override fun convert(helper: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {

        }

        /**
         * The header click passes true, and the footer's button passes false to the same hook.
         */
        override fun onClick(helper: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {
            super.onClick(helper, item, position)
            fragment.onHeaderClick(true)
        }
    }

    private class LiveUserProvider(fragment: AbsChildFragment<*>) : BaseItemProvider<MainChildContract.Item, BaseViewHolder>() {

        override fun convert(helper: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {

            val newLiveUserInfo = item?.getLiveUserInfo()

            if (helper != null && newLiveUserInfo != null) {
                ShadowDrawable.setShadowDrawable(helper.getView(R.id.live_layout), DensityUtil.dip2px(mContext, 12f), Color.parseColor("#1A000000"), DensityUtil.dip2px(mContext, 12f), 0, 0);

                val list = newLiveUserInfo.list

                // The three avatars and their animated backgrounds are filled only when the list
                // has at least three entries, and only the first three are used.
                if (list != null && list.size > 2) {
                    helper.getView<AppCompatImageView>(R.id.face1_bg).background.run {
                        (this as AnimationDrawable).start()
                    }
                    helper.getView<AppCompatImageView>(R.id.face2_bg).background.run {
                        (this as AnimationDrawable).start()
                    }
                    helper.getView<AppCompatImageView>(R.id.face3_bg).background.run {
                        (this as AnimationDrawable).start()
                    }
                    helper.getView<FaceImageView>(R.id.face_image_view1).run {
                        reset()
                        loadImage(list[0].thumbnailAvatar)
                    }
                    helper.getView<FaceImageView>(R.id.face_image_view2).run {
                        reset()
                        loadImage(list[1].thumbnailAvatar)
                    }
                    helper.getView<FaceImageView>(R.id.face_image_view3).run {
                        reset()
                        loadImage(list[2].thumbnailAvatar)
                    }
                }

                helper.getView<View>(R.id.iv_right).run {

                    setOnClickListener {


                        // On iv_right click, camera, microphone and storage permission groups are
                        // requested; navigation to the live show list happens only when they are
                        // granted, and a denial does nothing.
                        PermissionHelper(fragment.activity).run {

                            setGrantedListener(object : PermissionHelper.PermissionSuccessListener {
                                override fun onSuccess(permissionName: String?) {
                                    Analytics.getInstance().logEvent("711")
                                    ARouter.getInstance().build("/video/live_show_list").navigation(mContext)
                                }
                            })
                            setDeniedListener { _, _, _ -> }
                            request(
                                Manifest.permission_group.CAMERA,
                                Manifest.permission_group.MICROPHONE,
                                Manifest.permission_group.STORAGE
                            )
                        }

                    }
                }
                helper.getView<View>(R.id.face_image_view1).setOnClickListener {
                    openUserChat(0,newLiveUserInfo)
                }
                helper.getView<View>(R.id.face_image_view2).setOnClickListener {
                    openUserChat(1,newLiveUserInfo)
                }
                helper.getView<View>(R.id.face_image_view3).setOnClickListener {
                    openUserChat(2,newLiveUserInfo)
                }
            }
        }

        /**
         * Avatar clicks pass positions 0 to 2, which the size check below keeps within the list.
         */
        fun openUserChat(position:Int,newLiveUserInfo: NewLiveUserInfo){
            newLiveUserInfo.list?.run {

                // This local function is declared before the guard but runs only after it passes.
                fun sendChatMessage() {

                    val uid = this[position].userId

                    Analytics.getInstance().logEvent(
                        "712", mapOf(
                            "uid" to uid.toString()
                        )
                    )
                    ARouter.getInstance().build("/message/conversation/detail")
                        .withString("targetId", this[position].ryId)
                        .withInt("type", Values.CONVERSATION_TYPE)
                        .navigation(mContext)
                }

                // With fewer than three live users no event is logged and no conversation opens,
                // matching the convert check that fills avatars only for three or more.
                if (size < 3) return

                sendChatMessage()
            }

        }

        override fun layout(): Int {
            return R.layout.contacts_home_item_live_user
        }

        override fun viewType(): Int {
            return MainChildContract.Item.LIVE_USERS
        }

        val fragment: AbsChildFragment<*> = fragment

    }

    private class Footer(fragment: AbsChildFragment<*>) : BaseItemProvider<MainChildContract.Item, BaseViewHolder>() {
        override fun viewType(): Int {
            return MainChildContract.Item.FOOTER
        }

        override fun layout(): Int {
            return R.layout.contacts_home_item_footer
        }

        val fragment: AbsChildFragment<*> = fragment

        override fun convert(helper: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {
            helper?.run {
                // The listener is set again on every bind, so a recycled footer always calls the
                // current fragment.
                getView<View>(R.id.btn_vip).setOnClickListener { fragment.onHeaderClick(false) }
            }
        }
    }

    private class AdProvider(fragment: AbsChildFragment<*>) : BaseItemProvider<MainChildContract.Item, BaseViewHolder>() {

        override fun convert(helper: BaseViewHolder, data: MainChildContract.Item, position: Int) {
            val container: AdapterViewContentView = helper.getView(R.id.container)
            val ad = data.getAd()
            val nativeAdMaker = data.getAdMaker()

            // The container is bound only when both the ad and its maker are present.
            if (ad != null && nativeAdMaker != null) {
                nativeAdMaker.bindView(helper, ad, container)
            }
        }

        override fun layout(): Int {
            return R.layout.home_adapter_ad_item
        }

        override fun viewType(): Int {
            return MainChildContract.Item.AD
        }

    }

    private class UserProvider(fragment: AbsChildFragment<*>) : BaseItemProvider<MainChildContract.Item, BaseViewHolder>() {
        override fun viewType(): Int {
            return  MainChildContract.Item.USER
        }

        override fun layout() = R.layout.contacts_home_item_user

        val fragment: AbsChildFragment<*> = fragment

        override fun convert(helper: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {
            val userItem = item?.getUserItem()
            if (helper != null && userItem != null) {
                // The user is tracked every time the row is bound, including rebinds on scroll;
                // the set keeps each id once per batch.
                trackUser(fragment, userItem.getUser())
                helper.getView<UserItem>(R.id.container_contact).bind(userItem.getUser(), userItem.getDetail())
                helper.getView<View>(R.id.btn).setOnClickListener {
                    // The hook runs before navigation, so subclasses can react to a message tap
                    // but cannot stop the conversation opening.
                    fragment.onUserMessageClick(userItem.getUser())
                    ARouter.getInstance().build("/message/conversation/detail")
                        .withString("targetId", userItem.getUser().ryId)
                        .withInt("type", Values.CONVERSATION_TYPE)
                        .navigation()
                }
            }
        }

        override fun onClick(helper: BaseViewHolder?, item: MainChildContract.Item?, position: Int) {
            super.onClick(helper, item, position)
            val userItem = item?.getUserItem()
            if (userItem != null) {
                // The hook runs first, then the contact detail page opens with the user's id.
                fragment.onUserClick(userItem.getUser())
                ARouter.getInstance().build("/contacts/detail")
                    .withLong("user_id", userItem.getUser().userId)
                    .navigation()
            }
        }
    }
}
