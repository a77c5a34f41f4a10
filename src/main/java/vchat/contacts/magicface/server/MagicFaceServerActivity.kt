/*
 * Shows the server's magic face templates in a two-column grid, headed by a row that spans the
 * full width. Pull-to-refresh and load-more gestures go to the presenter. The presenter answers
 * with the complete list each time, or with a failure. Either answer ends the matching animation,
 * and a success submits the list to the adapter. The toolbar's right icon is handled by
 * HistoryButtonListener.
 */
package vchat.contacts.magicface.server

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.innotech.deercommon.ui.FaceToolbar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import vchat.common.mvp.ForegroundActivity
import vchat.common.mvp.LocaleException
import vchat.contacts.R
import vchat.contacts.magicface.MagicFaceTemplate

@Route(path = "/contacts/magic_face/server")
class MagicFaceServerActivity : ForegroundActivity<MagicFaceServerContract.Presenter>(),
    MagicFaceServerContractView, OnLoadMoreListener, OnRefreshListener {
    private val adapter = MagicFaceServerAdapter()

    override fun onRefresh(refreshLayout: RefreshLayout) {
        presenter.refresh()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        presenter.loadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magic_face_server_activity)

        val toolbar = findViewById<FaceToolbar>(R.id.toolbar)
        // The right toolbar icon gets the history image, and its clicks go to
        // HistoryButtonListener.
        toolbar.setRightImage1(R.mipmap.ic_magic_face_history)
        toolbar.setOnRightImage1ClickListener(HistoryButtonListener())

        // Refresh is enabled explicitly here. Both gesture listeners point at this activity, which
        // forwards them to the presenter.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        val layoutManager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        // Templates take one column, any other row spans the full width
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Example: for the list ["", t1, t2, t3], the spans are 2, 1, 1, 1. The title
                // placeholder fills the first row, t1 and t2 share the second row, and t3 sits
                // alone on the third.
                return if (adapter.data[position] is MagicFaceTemplate) {
                    1
                } else {
                    layoutManager.spanCount
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

        // The first page is requested as soon as the screen is created.
        presenter.refresh()
    }

    override fun onLoadFailed(error: LocaleException, isLoadMore: Boolean) {
        if (isLoadMore) {
            // On failure, only the animation ends, marked unsuccessful, and the list already shown
            // stays as it is.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0, false, false)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(0, false, false)
        }
    }

    override fun onDataLoaded(emojiList: List<Any>, hasMore: Boolean, isLoadMore: Boolean) {
        if (isLoadMore) {
            // noMoreData is true when the server reports no further pages.
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0, true, !hasMore)
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(0, true, !hasMore)
        }
        // The list passed in holds every row loaded so far, starting with the title placeholder.
        adapter.submitList(emojiList)
    }

    override fun createPresenter(): MagicFaceServerContract.Presenter? = MagicFaceServerPresenter()
}
