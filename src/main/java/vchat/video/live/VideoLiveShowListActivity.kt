/*
 * Shows a paged list of live rooms that can be pulled to refresh and controls which row plays
 * video. Pull-to-refresh and load-more call presenter.loadHosts, and the presenter answers through
 * showHosts, showEmptyState and onDataChanged. Scroll changes stop playback while the user drags.
 * After scrolling stops, a delayed check writes playPosition and playEnabled into
 * LiveShowListAdapter's companion, which is static and shared, then redraws. Taps either enter a
 * room or open the creator's profile. onDestroy clears that shared state and logs how long the
 * user stayed.
 */
package vchat.video.live

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.innotech.deercommon.utils.StatusBarUtil
import com.kevin.core.utils.LogUtil

import kotlinx.android.synthetic.main.activity_liveshowlist.*

import vchat.common.analytics.Analytics
import vchat.common.entity.LiveRoomInfo
import vchat.common.entity.ProductInfo
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.CommonToast
import vchat.common.widget.dialog.RechargeDiamondsDialog
import vchat.common.widget.dialog.RoomPayListDialog
import vchat.video.R
import vchat.video.adapter.LiveShowListAdapter

@Route(path = "/video/live_show_list")
class VideoLiveShowListActivity : ForegroundActivity<VideoLiveShowListContract.Presenter>(), VideoLiveShowListContract.View {

    /**
     * Created once in onCreate; the private setter stops outside code from replacing it.
     */
    var adapter: LiveShowListAdapter? = null
        private set
    /**
     * Set in onCreate and read in onDestroy to work out the stay time.
     */
    private var startTime  = 0L
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity.
     */
    val handler = Handler()
    // Picks the item to play once scrolling has settled
    val scrollCheckRunnable = object : Runnable {
        override fun run() {
            val findLastVisibleItemPosition = ((hosts_list.layoutManager) as LinearLayoutManager).findLastVisibleItemPosition()
            val findFirstVisibleItemPosition = ((hosts_list.layoutManager) as LinearLayoutManager).findFirstVisibleItemPosition()
            // canScrollVertically(-1) is false at the top of the list, and canScrollVertically(1)
            // is false at the bottom.
            val canScrollUp = hosts_list.canScrollVertically(-1)
            val canScrollDown = hosts_list.canScrollVertically(1)
            // There are three cases. Middle of the list: play the row after the first visible one,
            // kept within 0..size-1. For example, if the first visible row is 3 and there are 4
            // items, position 4 is clamped to 3. At the bottom: play the last item. At the top:
            // play item 0.
            if (canScrollUp) {
                if (canScrollDown) {
                    LiveShowListAdapter.Companion.playEnabled = true
                    LiveShowListAdapter.Companion.playPosition = findFirstVisibleItemPosition + 1
                    if (LiveShowListAdapter.Companion.playPosition < 0) {
                        LiveShowListAdapter.Companion.playPosition = 0
                    }
                    val size = adapter?.data?.size
                    if (size != null && LiveShowListAdapter.Companion.playPosition > size - 1) {
                        LiveShowListAdapter.Companion.playPosition = size - 1
                    }
                } else {
                    LiveShowListAdapter.Companion.playEnabled = true
                    // If adapter data is null, playPosition keeps its previous value.
                    adapter?.data?.size?.let { LiveShowListAdapter.Companion.playPosition = it - 1 }
                }
            } else {
                LiveShowListAdapter.Companion.playPosition = 0
                LiveShowListAdapter.Companion.playEnabled = true
            }
            LogUtil.debug("dev_liveshow","first item:" + findFirstVisibleItemPosition + " last item:" + findLastVisibleItemPosition + " play item:+" + LiveShowListAdapter.Companion.playPosition)
            // Rebinds every row so each one reads the new companion values.
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setScreenMode(3)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // FLAG_SECURE blocks screenshots and hides the window content in the recent apps screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_liveshowlist)
        if (StatusBarUtil.hasNavigationBar(this)) {
            // Sizes the bottom spacer to the navigation bar so the list ends above it.
            showlist_navigation.layoutParams.height = StatusBarUtil.getNavigationBarHeight(this)
        }
        startTime = System.currentTimeMillis()
        // Top padding equal to the status bar height keeps the content below the status bar.
        list_rootview.setPadding(0,StatusBarUtil.getStatusBarHeight(this),0,0)
        adapter = LiveShowListAdapter()
        hosts_list.layoutManager = LinearLayoutManager(this)
        hosts_list.adapter = adapter
        refresh_layout.setEnableRefresh(true)
        refresh_layout.setEnableLoadMore(true)

        refresh_layout.setOnRefreshListener { presenter.loadHosts(true) }
        refresh_layout.setOnLoadMoreListener {  presenter.loadHosts(false) }


        back_img.setOnClickListener{  finish() }

        // Starts a refresh that goes through the listener set above, so it must come after
        // setOnRefreshListener.
        refresh_layout.autoRefresh()

        hosts_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // When scrolling goes idle, the check runs 500 ms later. Dragging cancels any
                // pending check and stops playback, so nothing plays while the list moves. Other
                // states leave a pending check in place.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    adapter?.resume()
                    handler.postDelayed(scrollCheckRunnable, 500)
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    handler.removeCallbacks(scrollCheckRunnable)
                    adapter?.stopPlayback()
                }
            }
        })

        // The room card and the enter button log separate events and then try to enter the room.
        // The background image and the avatar open the creator's contact page; creator!! throws if
        // the creator is null.
        adapter?.setOnItemChildClickListener { _, view, i ->

            if (view.getId() == R.id.cardview_view || view.getId() == R.id.enter_liveshow) { // 进入直播间
                if (view.getId() == R.id.cardview_view) {
                    Analytics.getInstance().logEvent("706")
                } else if (view.getId() == R.id.enter_liveshow) {
                    Analytics.getInstance().logEvent("705")
                }
                // getRequiredDiamonds is read only after hasEnoughDiamonds(i) fails for this same
                // tap.
                if (presenter.hasEnoughDiamonds(i)) {
                    presenter.enterRoom(i)
                } else { // 跳转购买
                    CommonToast.show(getString(R.string.diamond_insufficent1))
                    showRechargeDialog(presenter.getRequiredDiamonds())
                }
            } else if (view.getId() == R.id.bg_image || view.getId() == R.id.avatar_layout) {
                if (view.getId() == R.id.avatar_layout) {
                    Analytics.getInstance().logEvent("707")
                }
                var hostsBean = presenter.getRoomInfo(i)
                ARouter.getInstance().build("/contacts/detail")
                        .withLong("user_id", hostsBean.creator!!.userId)
                        .navigation(this@VideoLiveShowListActivity)
            }
        }
        // Called last, after all listeners and the adapter are in place.
        presenter.start()
    }

    /**
     * true ends the refresh and swaps the list for the empty layout. false only ends load-more and
     * leaves the list as it is.
     */
    override fun showEmptyState(emptyState: Boolean) {
        if (emptyState) {
            refresh_layout.finishRefresh()
            hosts_list.visibility = View.GONE
            empty_layout.visibility = View.VISIBLE
        } else {
            refresh_layout.finishLoadMore()
        }
    }

    override fun onDataChanged() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * On refresh, play state goes back to item 0 and the adapter data is replaced. On load-more,
     * hosts is not read; the list only redraws what the adapter already holds.
     */
    override fun showHosts(hosts: List<LiveRoomInfo>, isRefresh: Boolean) {
        hosts_list.visibility = View.VISIBLE
        empty_layout.visibility = View.GONE
        if (isRefresh) {
            LiveShowListAdapter.Companion.playPosition = 0
            LiveShowListAdapter.Companion.playEnabled = true
            refresh_layout.finishRefresh()
            adapter?.setNewData(hosts)
        } else {
            refresh_layout.finishLoadMore()
            adapter?.notifyDataSetChanged()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The companion values are static and outlive this activity, so they are cleared here.
        // Removing the callback stops a pending check from touching destroyed views.
        LiveShowListAdapter.Companion.reset()
        handler.removeCallbacks(scrollCheckRunnable)
        // Stay time in whole seconds; for example, 95,400 ms gives "95".
        val stayTime = (System.currentTimeMillis() - startTime) / 1000
        Analytics.getInstance().logEvent("704", HashMap<String, String>().apply {
            put("stay_time", stayTime.toString())
        })
    }

    override fun createPresenter(): VideoLiveShowListContract.Presenter? {
        return LiveShowListPresenter()
    }

    /**
     * Choosing a product opens RoomPayListDialog for it, passing the same 54 as a string.
     */
    private fun showRechargeDialog(requiredDiamonds: Long) {
        RechargeDiamondsDialog.show(supportFragmentManager, 54, requiredDiamonds,
                object : RechargeDiamondsDialog.IRecharge {
                    override fun onProductSelected(infoProduct: ProductInfo) {
                        RoomPayListDialog(infoProduct,"54").showDialog(supportFragmentManager)
                    }

                })
    }
}
