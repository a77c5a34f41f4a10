/*
 * Shows a paged list of spending records, each with a user avatar, name, diamond count and pay
 * time, behind pull-to-refresh and load-more. onCreate and onRefresh ask SpenderPresenter for the
 * first page with cursor 0, while onLoadMore passes the last response's last_pay_time as the
 * cursor for the next page. The presenter answers through onPayListLoaded, which clears spenders
 * on a fresh load, appends the new rows, hands the list to the adapter and updates the
 * no-more-data and empty states. Tapping a row or its message icon opens the contact detail route
 * for that user.
 */
package vchat.faceme.message.view.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.app.KlCore
import com.kevin.core.utils.DateUtil
import com.kevin.core.utils.LogUtil
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_spender_list.*
import vchat.common.entity.response.PayListResponse
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.UserAvatarView
import vchat.common.widget.UserNameView
import vchat.faceme.message.R
import vchat.faceme.message.presenter.SpenderContract
import vchat.faceme.message.presenter.SpenderPresenter

class SpenderListActivity : ForegroundActivity<SpenderPresenter>(), SpenderContract.View {
    /**
     * Rows shown by the adapter; other code can read it but only this class changes it, and the
     * click handlers index it by adapter position.
     */
    var spenders: MutableList<PayListResponse.Bean> = arrayListOf()
        private set
    /**
     * Most recent page response, possibly null; onLoadMore reads its has_next_page and
     * last_pay_time.
     */
    var payListResponse: PayListResponse? = null
        private set
    private val adapter = Adapter()

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spender_list)
        title_bar.toolbar.setLeftTitleColor(vchat.common.R.color.common_color_212121)
        title_bar.toolbar.setLeftTitleText(
            getString(
                R.string.string_spender
            )
        )
        // Makes the toolbar title bold through its Paint rather than through a typeface.
        title_bar.toolbar.leftTitle.paint.isFakeBoldText = true
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.adapter = adapter
        setListeners()

        // Cursor 0 with fromStart true loads from the start and replaces the list.
        presenter.loadPayList(0, true)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun createPresenter(): SpenderPresenter? {
        return SpenderPresenter()
    }


    override fun onPayListLoaded(response: PayListResponse?, fromStart: Boolean) {
        // fromStart true marks a fresh load, so old rows are dropped before new ones are added.
        if (fromStart) {
            spenders.clear()
            adapter.setNewData(spenders)
        }
        // Both indicators are stopped because the same callback serves refresh and load-more.
        refreshLayout.finishLoadMore()
        refreshLayout.finishRefresh()
        // finishLoadMoreWithNoMoreData runs only when the response reports has_next_page == 0.
        if (response != null && response.has_next_page == 0) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
        // Stored even when null; onLoadMore then stops its indicator instead of requesting a page.
        payListResponse = response
        response?.list?.let {
            spenders.addAll(it)
            // Hands the appended list to the adapter again so the new rows are shown.
            adapter.setNewData(spenders)
        }
        updateEmptyView()
    }

    /**
     * Stops both indicators and rechecks the empty view without changing the rows.
     */
    override fun onLoadFinished() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
        updateEmptyView()
    }

    class Adapter :
        BaseQuickAdapter<PayListResponse.Bean, BaseViewHolder>(R.layout.item_spender_list_layout) {
        override fun convert(helper: BaseViewHolder?, item: PayListResponse.Bean?) {
            val userAvatarView = helper?.getView<UserAvatarView>(R.id.iv_avatar)
            item?.user?.let { userAvatarView?.setUser(it) }
            // The avatar is fixed at 20 by 20 on every bind.
            userAvatarView?.setSize(20, 20)

            item?.let {
                val buy_diamond = it.buy_diamond
                helper?.setText(R.id.tv_coin_count, buy_diamond.toString())
            }

            item?.let {
                // pay_time is multiplied by 1000, from seconds to milliseconds, before formatting
                // with TIME_PATTERN; for example, 90 becomes 90000.
                val pay_time = it.pay_time
                helper?.setText(
                    R.id.tv_content,
                    DateUtil.formatTime(pay_time * 1000, DateUtil.TIME_PATTERN)
                )
            }
            val userNameView = helper?.getView<UserNameView>(R.id.tv_nickname)
            // The name text comes from showRemarkName; setUser below then applies the main text
            // colour when a user exists.
            userNameView?.setText(item?.user?.showRemarkName)
            item?.user?.let { userNameView?.setUser(it,
                ContextCompat.getColor(KlCore.getContext(), R.color.common_text_color_main)
            ) }
            helper?.setBackgroundColor(
                R.id.container,
                ContextCompat.getColor(mContext, R.color.common_white)
            )
            val imageView = helper?.getView<AppCompatImageView>(R.id.to_message)
            // The message icon opens the contact detail page for the row's user; with no user, the
            // tap does nothing.
            imageView?.setOnClickListener {
                item?.user?.let { user ->
                    ARouter.getInstance().build("/contacts/detail")
                        .withLong("user_id", user.userId)
                        .navigation()
                }
            }
        }
    }

    fun updateEmptyView() {
        // The placeholder is visible only when no rows are loaded.
        if (spenders.size > 0) {
            no_data_view.visibility = View.GONE
        } else {
            no_data_view.visibility = View.VISIBLE
        }
    }


    fun setListeners() {
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                LogUtil.debug("alice", "")
                // Refresh restarts from cursor 0 and replaces the list.
                presenter.loadPayList(0, true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                LogUtil.debug("alice", "")
                // The next page is requested only when the last response has has_next_page == 1,
                // using its last_pay_time as the cursor; otherwise this branch requests nothing.
                if (payListResponse != null && payListResponse!!.has_next_page == 1) {
                    presenter.loadPayList(payListResponse!!.last_pay_time, false)
                }
                // With no response yet, the load-more indicator is stopped at once.
                if (payListResponse == null) {
                    refreshLayout.finishLoadMore()
                }
            }
        })
        adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // position indexes spenders directly, the same list the adapter shows.
                val user = spenders.get(position).user
                user?.let {
                    val userId = user.userId
                    val postcard = ARouter.getInstance().build("/contacts/detail")
                    postcard.withLong("user_id", userId)
                        .navigation()
                }
            }

        })
        adapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ): Boolean {
                // Returning true consumes the long press without any action.
                return true
            }

        })
    }
}
