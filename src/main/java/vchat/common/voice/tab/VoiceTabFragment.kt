/*
 * Shows the voice-room tab: a two-column grid of rooms, a floating icon for the room the user is
 * in, and an alternative countdown panel that replaces the list when the presenter sends a time
 * object. VoiceTabPresenter drives the view through the contract callbacks (showItems,
 * showTimeObj, showError, the refresh and load-more toggles), and the fragment sends user actions
 * back to it (refreshList, loadMore, startRoom, leaveRoom, closeCurrentRoom). A second presenter,
 * SvgaPlayPresenter, loads the countdown animation and returns it through showCountAnimation. Room
 * creation first checks for both audio permissions and asks once; when a room is already open it
 * confirms closing that room before opening JoinRoomActivity.
 */
package vchat.common.voice.tab

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.MultipleItemRvAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.innotech.deercommon.utils.StatusBarUtil
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import com.kevin.core.utils.LogUtil
import com.opensource.svgaplayer.SVGAVideoEntity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.voice_tab_fragment.*
import vchat.common.R
import vchat.common.agora.VoiceTimeManager
import vchat.common.analytics.Analytics
import vchat.common.mvp.ForegroundFragment
import vchat.common.player.SvgaPlayPresenter
import vchat.common.player.SvgaPlayerContract
import vchat.common.voice.RoomInfo
import vchat.common.voice.categoryDescMap
import vchat.common.voice.join.JoinRoomActivity
import vchat.common.voice.manager.RoomManager
import vchat.common.widget.ToastUtils
import vchat.common.widget.dialog.DialogBtnListener
import vchat.common.widget.dialog.TipsDialog

class VoiceTabFragment : ForegroundFragment<VoiceTabContract.Presenter>(), VoiceTabContract.View, SvgaPlayerContract.View {
    override fun createPresenter(): VoiceTabContract.Presenter = VoiceTabPresenter()

    override fun getLayoutId() = R.layout.voice_tab_fragment

    override fun initView(view: View) {

    }

    /**
     * The SVGA presenter is added after the base presenters so that showTimeObj can later find it
     * with findPresenter; without this, the `!!` in showTimeObj would throw.
     */
    override fun initPresenters() {
        super.initPresenters()
        addPresenter(SvgaPlayPresenter())
    }

    override fun updateTimeObj(time: VoiceTimeManager.TimeObj) {
        voice_count_view.setData(time)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The top inset equals the status bar height and the bottom inset is fixed at 56dp.
        root_view.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, DensityUtil.dip2px(context, 56f))
        create_room.setOnClickListener {
            createRoom()
        }
        bad_net_error_view.btn.setOnClickListener {
            presenter.reloadAfterEvent()
        }
        // The room icon has two targets: tapping the avatar header leaves through the presenter at
        // once, while the close button asks first and then calls closeCurrentRoom with false.
        voice_icon.findViewById<View>(R.id.header).setOnClickListener {
            presenter.leaveRoom()
        }
        voice_icon.findViewById<View>(R.id.close).setOnClickListener {
            TipsDialog
                    .builder()
                    .setOkTextRes(R.string.voice_room_switch_dialog_yes)
                    .setCancelTextRes(R.string.voice_room_switch_dialog_no)
                    .setTitleRes(R.string.voice_room_switch_dialog_tip)
                    .setOkListener(object : DialogBtnListener<TipsDialog> {
                        override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                            presenter.closeCurrentRoom(false)
                            return false
                        }

                    })
                    .build(this.context)
                    .show()
        }
        empty_room.btn.setOnClickListener {
            createRoom()
        }

        refreshlayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                LogUtil.info("devlog", "")
                presenter.loadMore()
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                LogUtil.info("devlog", "")
                presenter.refreshList()
            }
        })
        // Only VoiceTabContract.Item rows start a room; a click on any other item type is ignored.
        adapter.setOnItemClickListener { adapter, view, position ->
            val obj = adapter.getItem(position)
            if (obj is VoiceTabContract.Item) {
                presenter.startRoom(obj.room)
            }
        }
        recycler_view.setAdapter(adapter)
        // Two spans: the decoration below relies on position modulo spanCount to tell the columns
        // apart.
        recycler_view.setLayoutManager(GridLayoutManager(context, 2))

        // Gaps are converted from dp once here and captured by the decoration, so they are not
        // recomputed for every item.
        val bottomGap = DensityUtil.dip2px(context, 9f)
        val rightGap = DensityUtil.dip2px(context, 1f)
        val leftGap = DensityUtil.dip2px(context, 2f)
        val leftShift = DensityUtil.dip2px(context, 6f)
        recycler_view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                for (i in 0 until parent.childCount) {
                    val layoutManager = parent.getLayoutManager()
                    if (layoutManager is GridLayoutManager) {
                        val spanCount = layoutManager.spanCount
                        // With 2 spans, positions 0, 2, 4 give 0 and get the left column's
                        // positive inset; positions 1, 3, 5 give 1 and fall to else, which shifts
                        // the cell 6dp left and pulls its right edge out by 1dp. Every cell gets a
                        // 9dp bottom gap.
                        when (parent.getChildLayoutPosition(view) % spanCount) {
                            0 -> {
                                //最左边
                                outRect.set(leftGap, 0, rightGap, bottomGap)
                            }
                            spanCount -> {
                                //最右边
                                outRect.set(-leftShift, 0, -rightGap, bottomGap)
                            }
                            else -> {
                                //中间
                                outRect.set(-leftShift, 0, -rightGap, bottomGap)
                            }
                        }
                    }
                }

            }
        })
        // The first page is requested as soon as the view exists, so the list loads without a pull
        // gesture.
        presenter.refreshList()
        LogUtil.info("devlog", "[onViewCreated]")
    }

    private fun createRoom() {
        tryCreateRoom(false)
    }

    /**
     * isRetry stops a permission loop: the first attempt asks for permissions, and the retry from
     * onRequestPermissionsResult only shows a toast if they are still missing.
     */
    private fun tryCreateRoom(isRetry: Boolean) {
        if (!permissionCheck()) {
            if (isRetry) {
                ToastUtils.showTextRes(R.string.voice_create_room_permis_fail)
            } else {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS), 0)
            }
        } else {
            // context is null once the fragment is detached; in that case nothing is opened.
            val activity = context
            if (activity != null) {
                // A non-null roomInfo means the user is still in a room, so they must confirm
                // closing it. This path passes true to closeCurrentRoom, whereas the close icon
                // passes false; onRoomClosed opens JoinRoomActivity only when its flag is true.
                if (RoomManager.getInstance().roomInfo != null) {
                    TipsDialog
                            .builder()
                            .setOkTextRes(R.string.voice_room_switch_dialog_yes)
                            .setCancelTextRes(R.string.voice_room_switch_dialog_no)
                            .setTitleRes(R.string.voice_room_switch_dialog_tip)
                            .setOkListener(object : DialogBtnListener<TipsDialog> {
                                override fun onClick(dialog: TipsDialog, view: View?): Boolean {
                                    presenter.closeCurrentRoom(true)
                                    return false
                                }
                            })
                            .build(activity)
                            .show()
                } else {
                    JoinRoomActivity.start(activity)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 0 matches the one used in tryCreateRoom. The retry checks permissions again
        // instead of reading grantResults.
        if (requestCode == 0) {
            tryCreateRoom(true)
        }
    }

    /**
     * Created with the fragment, so it exists before onViewCreated attaches it and wires its click
     * listener.
     */
    private val adapter = Adapter()

    override fun onRoomClosed(open: Boolean) {
        if (open) {
            val activity = context
            if (activity != null)
                JoinRoomActivity.start(activity)
        }
    }

    /**
     * An empty list shows the empty_room view, whose button also creates a room; a non-empty list
     * hides it. findCachedView must find that view, or the `!!` throws.
     */
    override fun showItems(list: List<VoiceTabContract.Item>) {
        LogUtil.info("devlog", "" + list.size)
        adapter.setNewData(list)
        if (list.isEmpty()) {
            findCachedView(R.id.empty_room)!!.setVisibility(View.VISIBLE)
        } else {
            findCachedView(R.id.empty_room)!!.setVisibility(View.GONE)
        }
    }

    override fun showCountAnimation(videoEntity: SVGAVideoEntity) {
        voice_count_view.playSvga(videoEntity)
    }

    /**
     * A hidden tab always notifies onHidden. A visible tab forwards onResume only when it is
     * already resumed; otherwise onStart makes that call later.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            presenter?.onHidden()
        } else if (isResumed) {
            presenter?.onResume()
        }
    }

    /**
     * finish means no more pages, so load-more is turned off when it is true; refresh is always
     * turned back on.
     */
    override fun setRefreshing(finish: Boolean) {
        LogUtil.info("devlogfresh", "" + finish)
        refreshlayout?.finishRefresh()
        refreshlayout?.setEnableLoadMore(!finish)
        refreshlayout?.setEnableRefresh(true)
    }

    override fun setLoadingMore(finish: Boolean) {
        LogUtil.info("devlogfresh", "" + finish)
        // The arguments are no delay, success, and whether there is no more data; load-more stays
        // enabled only while more pages remain.
        refreshlayout?.finishLoadMore(0, true, finish)
        refreshlayout?.setEnableRefresh(true)
        refreshlayout?.setEnableLoadMore(!finish)
    }

    override fun onStart() {
        super.onStart()
        LogUtil.info("devlog", "")
        presenter.onResume()
    }

    override fun showRoomIcon(visible: Boolean, roomInfo: RoomInfo?) {
        LogUtil.info("devlog", "" + visible)
        voice_icon.setVisibility(if (visible) View.VISIBLE else View.GONE)
        if (visible) {
            voice_icon.setUser(roomInfo?.owner)
        }
    }

    override fun showError() {
        LogUtil.info("devlog", "")
        bad_net_error_view.setVisibility(View.VISIBLE)
        voice_count_view.setVisibility(View.GONE)
        content.setVisibility(View.GONE)
    }

    override fun hideLoading() {
        LogUtil.info("devlog", "")
        bad_net_error_view.setVisibility(View.GONE)
        voice_count_view.setVisibility(View.GONE)
        content.setVisibility(View.VISIBLE)
    }

    override fun finishRefreshError() {
        LogUtil.info("devlogfresh", "")
        // Plays only the refresh animation (no delay, 400ms, without firing onRefresh) and then
        // locks both gestures until the presenter enables them again.
        refreshlayout?.autoRefresh(0, 400, 1f, true)
        refreshlayout?.setEnableLoadMore(false)
        refreshlayout?.setEnableRefresh(false)
    }

    override fun finishLoadMoreError() {
        LogUtil.info("devlogfresh", "")
        // Same as finishRefreshError, but for the footer: the animation plays without calling
        // loadMore, and both gestures are locked.
        refreshlayout?.autoLoadMore(0, 400, 1f, true)
        refreshlayout?.setEnableLoadMore(false)
        refreshlayout?.setEnableRefresh(false)
    }

    /**
     * The error view, the countdown panel and the list content are shown one at a time; this shows
     * the countdown panel and hides the other two.
     */
    override fun showTimeObj(time: VoiceTimeManager.TimeObj) {
        LogUtil.info("devlog", "")
        bad_net_error_view.setVisibility(View.GONE)
        // The analytics event and the SVGA load run only when the panel becomes visible, so
        // repeated time updates do not log again or reload the animation; the loaded animation
        // arrives in showCountAnimation.
        if(voice_count_view.getVisibility() != View.VISIBLE){
            Analytics.Companion.getInstance().logEvent("show_to_game")
            findPresenter(SvgaPlayPresenter::class.java)!!.loadSvga(time.svgaUrl)
        }
        // The click listener is replaced on every call, so a tap always uses the most recent time
        // object.
        voice_count_view.findViewById<View>(R.id.svga_view)!!.setOnClickListener(OnShowTimeViewClickListener(time));
        voice_count_view.setVisibility(View.VISIBLE)
        content.setVisibility(View.GONE)
        voice_count_view.setData(time)
    }


    override fun showRefreshing() {
        refreshlayout?.setEnableRefresh(false)
    }

    override fun hideRefreshing() {
        refreshlayout?.setEnableRefresh(true)
    }

    override fun showLoading() {
        bad_net_error_view.setVisibility(View.GONE)
    }

    override fun setLoadingRefreshEnable(enable: Boolean) {
        refreshlayout?.setEnableRefresh(enable)
    }

    override fun setLoadMoreEnable(enable: Boolean) {
        refreshlayout?.setEnableLoadMore(enable)
    }

    override fun showGoTop(show: Boolean) {
        // The list has no go-top button; hiding it stops a running fling.
        if (!show) {
            recycler_view?.stopScroll()
        }
    }

    override fun scrollToNext() {
        // Moves the list down by half its visible height.
        recycler_view?.smoothScrollBy(0, recycler_view.height / 2)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        LogUtil.info("devlog", "[onAttach]")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.info("devlog", "[onActivityCreated]")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        LogUtil.info("devlog", "[onViewStateRestored]")
    }

    override fun onResume() {
        super.onResume()
        LogUtil.info("devlog", "")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        LogUtil.info("devlog", "[onSaveInstanceState]")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.info("devlog", "[onDestroyView]")
        // Cached views belong to the view being destroyed; clearing them keeps findCachedView from
        // returning stale views after the view is recreated.
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.info("devlog", "[onDestroy]")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.info("devlog", "[onDetach]")
    }

    // Recording needs both audio permissions before a room can be created or joined
    private val permissionCheck : () -> Boolean = {
        ContextCompat.checkSelfPermission(KlCore.getContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(KlCore.getContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED
    }


    /**
     * Opens a screen based on the time object's type: the income screen plus an analytics event,
     * the boutique screen, or, for any other type, the hourly ranking list.
     */
    private class OnShowTimeViewClickListener(timeObj: VoiceTimeManager.TimeObj) : View.OnClickListener {
        private var timeObj : VoiceTimeManager.TimeObj? = null

        init {
            this.timeObj = timeObj;
        }

        override fun onClick(v: View?) {
            if (timeObj != null) {
                val type = timeObj!!.type()
                if (type == VoiceTimeManager.TYPE_MY_INCOME) {
                    MyIncomeActivity.OpenWithContext(v!!.context)
                    Analytics.Companion.getInstance().logEvent("my_incom")
                } else if (type == VoiceTimeManager.TYPE_BOUTIQUE) {
                    VoiceBoutiqueActivity.OpenContext(v!!.context)
                } else {
                    RankingListActivity.open(v!!.context, VoiceTabContract.HourRankType)
                }
            }
        }
    }

    /**
     * Handles view type 1 and adds the owner's avatar as a preview. Only the top two corners of
     * the preview are rounded, by 6dp, and its image is loaded after the shared fields are bound.
     */
    private class OfficialProvider : AbsRoomProvider() {

        companion object {
            private val previewSize = DensityUtil.dip2px(KlCore.getContext(), 6f)
        }

        override fun layout(): Int {
            return R.layout.room_voice_official_item
        }

        override fun viewType(): Int {
            return 1
        }

        override fun convert(helper: BaseViewHolder, item: VoiceTabContract.Item, position: Int) {
            super.convert(helper, item, position)
            val preview = helper.getView<FaceImageView>(R.id.preview)
            preview.setCornerRadius(previewSize, previewSize, 0, 0)
            preview.loadImage(item.room.owner.getThumbnailAvatar())
        }

    }

    /**
     * Handles view type 0 and adds a tag image or category text, a color overlay and the room
     * title.
     */
    private class UserProvider : AbsRoomProvider() {

        override fun layout(): Int {
            return R.layout.room_voice_item;
        }

        override fun viewType(): Int {
            return 0
        }

        override fun convert(helper: BaseViewHolder, item: VoiceTabContract.Item, position: Int) {
            super.convert(helper, item, position)
            val tagString = item.room.tagUrl
            val tag = helper.getView<FaceImageView>(R.id.tag)
            val des = helper.getView<TextView>(R.id.des)
            // With no tag URL, the category text takes the tag's place. The tag uses INVISIBLE
            // rather than GONE, so the row layout does not change between the two cases. A
            // category with no entry in categoryDescMap shows an empty string.
            if (tagString.isEmpty()) {
                tag.setVisibility(View.INVISIBLE)
                des.setVisibility(View.VISIBLE)
                helper.setText(R.id.des
                        , categoryDescMap()[item.room.category].let {
                    if (it == null) "" else KlCore.getContext().getString(it!!)
                })
            } else {
                tag.loadImage(tagString)
                tag.setVisibility(View.VISIBLE)
                des.setVisibility(View.INVISIBLE)
            }
            // The overlay drawable comes from the per-color cache, so all rows with the same
            // item.color share one drawable instance.
            helper
                    .getView<ImageView>(R.id.fg)
                    .setImageDrawable(getCachedDrawable(item.color))
            helper.setText(R.id.room_title, item.room.roomName)
        }
    }

    /**
     * Binds the fields shared by both row layouts (online count, badge, owner name and avatar) and
     * keeps a color-keyed cache of rounded backgrounds for subclasses.
     */
    private abstract class AbsRoomProvider : BaseItemProvider<VoiceTabContract.Item, BaseViewHolder>() {
        companion object {
            private val cornerRadius = DensityUtil.dip2px(KlCore.getContext(), 6f).toFloat()
        }

        /**
         * Holds one drawable for each color a provider has used; it is filled by getCachedDrawable
         * and never cleared.
         */
        private val drawableCache = HashMap<Int, GradientDrawable>()

        // Only the top corners are rounded
        private fun createCornerDrawable(): GradientDrawable {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.RECTANGLE
            // The radii come in x/y pairs in the order top-left, top-right, bottom-right,
            // bottom-left, so the first four values round the top edge.
            drawable.cornerRadii = floatArrayOf(cornerRadius, cornerRadius, cornerRadius, cornerRadius
                    , 0f, 0f
                    , 0f, 0f)
            return drawable
        }

        override fun convert(helper: BaseViewHolder, item: VoiceTabContract.Item, position: Int) {
            // Counts above 999 are capped in the label: 1000 shows "999+" and 999 shows "999".
            helper.setText(R.id.count, item.room.onlineNum.let {
                if (it > 999) "999+" else "" + it
            })
            // An ad badge takes priority over a heart badge; a room that is neither hides the
            // badge view.
            if (item.room.isAd) {
                helper.setVisible(R.id.game, true);
                helper.setImageResource(R.id.game, R.mipmap.room_list_ad_icon)
            } else if (item.room.isHeartRoom) {
                helper.setVisible(R.id.game, true);
                helper.setImageResource(R.id.game, R.mipmap.room_list_heart_icon)
            } else {
                helper.setVisible(R.id.game, false);
            }
            helper.setText(R.id.name, item.room.owner.getShowRemarkName())
            helper.getView<FaceImageView>(R.id.header).loadImage(item.room.owner.getThumbnailAvatar())
        }

        /**
         * The lookup creates and colors a drawable only on the first request for a color; later
         * calls return the same object, so changing it would affect every row with that color.
         */
        protected fun getCachedDrawable(color: Int): Drawable {
            var drawable = drawableCache.get(color)
            if (drawable == null) {
                drawable = createCornerDrawable()
                drawable.setColor(color)
                drawableCache.put(color, drawable)
            }
            return drawable
        }
    }

    /**
     * Uses the library's multi-provider adapter, which starts with no data and gets its rows from
     * showItems.
     */
    private class Adapter : MultipleItemRvAdapter<VoiceTabContract.Item, BaseViewHolder>(null) {
        init {
            // This runs registerItemProvider, so both providers are registered before any data is
            // set.
            finishInitialize()
        }

        override fun getViewType(t: VoiceTabContract.Item): Int {
            // room.itemType selects the provider; only 0 (UserProvider) and 1 (OfficialProvider)
            // have a registered layout.
            return t.room.itemType
        }

        override fun registerItemProvider() {
            mProviderDelegate.registerProvider(OfficialProvider())
            mProviderDelegate.registerProvider(UserProvider())
        }

    }

    /**
     * Created lazily by findCachedView and cleared in onDestroyView.
     */
    private var viewCache : HashMap<Int, View>? = null
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns a cached view if one exists; otherwise it searches the current view tree and caches
     * the result. It returns null, and caches nothing, when the fragment has no view or the id is
     * not found.
     */
    fun findCachedView(cacheId: Int): View? {
        var cache = viewCache
        if (cache == null) {
            cache = hashMapOf()
            viewCache = cache
        }
        return cache[cacheId] ?: view?.findViewById<View>(cacheId)?.apply {
            cache[cacheId] = this
        }
    }
}
