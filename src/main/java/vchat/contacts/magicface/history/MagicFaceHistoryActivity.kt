/*
 * Shows the user's earlier magic faces in a two-column grid, paged with pull-to-refresh and
 * load-more. Refresh and load-more gestures go to the presenter, which answers through
 * onDataLoaded or onLoadFailed. Each answer ends the matching refresh or load-more animation. A
 * successful answer replaces the adapter's whole list with the presenter's accumulated list. After
 * a successful load, an empty list shows the empty panel and a non-empty list shows the create
 * button; both create buttons close the screen.
 */
package vchat.contacts.magicface.history

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.LocaleException
import vchat.contacts.R

@Route(path = "/contacts/magic_face/history")
class MagicFaceHistoryActivity : ForegroundActivity<MagicFaceHistoryContract.Presenter>(),
    MagicFaceHistoryContractView, OnLoadMoreListener, OnRefreshListener {
    private val adapter = Adapter()

    /**
     * Does nothing when hasError is true, so a failed load keeps whichever panel was shown before.
     * After a successful load, an empty or null list shows empty_view and hides create_one;
     * otherwise the reverse.
     */
    private fun updateEmptyState(hasError: Boolean) {
        if (!hasError) {
            if (adapter.data.isNullOrEmpty()) {
                findViewById<TextView>(R.id.create_one).visibility = View.GONE
                findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.create_one).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magic_face_history_activity)

        // Both gestures are enabled, and this activity receives both callbacks, forwarding them to
        // the presenter.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Two columns, and every cell takes one span, so items fill the grid two per row.
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

        // The first page is requested as soon as the screen is created, without waiting for a
        // pull.
        presenter.refresh()

        // Both create buttons simply finish this activity and return to the screen below it.
        findViewById<TextView>(R.id.create_one).setOnClickListener {
            finish()
        }

        (findViewById<TextView>(R.id.empty_create_one)).setOnClickListener {
            finish()
        }
    }

    override fun onLoadFailed(error: LocaleException, isLoadMore: Boolean) {
        if (isLoadMore) {
            // Arguments are delay 0, success false and noMoreData false, so the footer stays
            // available and the user can retry the same page.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0, false, false)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(0, false, false)
        }
        updateEmptyState(true)
    }

    override fun onDataLoaded(
        data: List<MagicFaceHistoryContract.MagicFace>,
        hasMore: Boolean,
        isLoadMore: Boolean
    ) {
        if (isLoadMore) {
            // When the server reports no further pages, noMoreData is set to true so the footer
            // stops offering load-more.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0, true, !hasMore)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(0, true, !hasMore)
        }
        // The presenter passes every face loaded so far, not just the new page, so replacing the
        // whole list keeps earlier pages in view.
        adapter.setNewData(data)
        updateEmptyState(false)
    }

    override fun createPresenter(): MagicFaceHistoryContract.Presenter? = MagicFaceHistoryPresenter()


    /**
     * Each cell loads the face image and the head image of its item into two FaceImageViews.
     */
    class Adapter :
        BaseQuickAdapter<MagicFaceHistoryContract.MagicFace, BaseViewHolder>(R.layout.magic_face_history_item) {
        override fun convert(
            helper: BaseViewHolder,
            item: MagicFaceHistoryContract.MagicFace
        ) {
            val faceImageView = helper.getView<FaceImageView>(R.id.face_image_view)
            val faceImageViewHead = helper.getView<FaceImageView>(R.id.face_image_view_head)

            faceImageView.loadImage(item.faceImage)
            faceImageViewHead.loadImage(item.headImage)

            // The listener is set again on every bind, so a recycled row always reacts with the
            // item it currently shows.
            helper.itemView.setOnClickListener(MagicFaceItemClickListener(item))
        }
    }
}
