/*
 * Shows the user's match history as a strip of avatar tabs above a ViewPager holding one
 * MatchHistoryFragment page per matched user. onCreate prepares the page creator, wires the
 * listeners and asks the presenter to load the history. The presenter answers through
 * showMatchUsers, which adds pages and tabs in the same loop so tab n and page n are the same
 * user. The tab and page listeners keep each other in step and record currentPosition, which the
 * chat button reads. VipChangeEvent makes the presenter reload VIP info, and showVipInfo then
 * shows either the chat button or the VIP-center button.
 */
package vchat.video.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.kevin.core.utils.LogUtil
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_video_history.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import vchat.common.analytics.Analytics
import vchat.common.constant.Values
import vchat.common.entity.UserListBean
import vchat.common.entity.matchvideo.MatchConfig
import vchat.common.entity.response.UserInfo
import vchat.common.manager.LocalH5Provider
import vchat.common.manager.UserManager
import vchat.common.manager.VipChangeEvent
import vchat.common.manager.VipManager
import vchat.common.mvp.ForegroundActivity
import vchat.common.widget.UserAvatarView
import vchat.common.widget.main.MatchHistoryFragment
import vchat.video.R
import vchat.video.contract.VideoMatchContract
import vchat.video.presenter.VideoMatchCallPresenter

@Route(path = "/video/match/history")
class VideoMatchHistoryActivity : ForegroundActivity<VideoMatchCallPresenter>(), VideoMatchContract.View {

    /**
     * Holds the last non-null list passed to showMatchUsers. It stays null until the presenter
     * answers; an empty list makes showVipInfo return early.
     */
    private var matchUsers :List<UserListBean.MatchUser>? = null

    /**
     * Hides the default underline by setting its height to 0. The selection mark is the
     * iv_history_selected image inside each custom tab view, which the listeners show or hide.
     */
    private fun addUserTab(user: UserListBean.MatchUser) {
        tablayout.setSelectedTabIndicatorHeight(0)
        val tab = tablayout.newTab()
        val icon = View.inflate(this@VideoMatchHistoryActivity, R.layout.layout_custom_video_match, null)
        icon.findViewById<UserAvatarView>(R.id.user_avatar).setUser(user)
       tab.customView = icon

        tablayout.addTab(tab)
    }

    /**
     * Created in onCreate before loadMatchHistory runs, so showMatchUsers has a creator to add to.
     * If it were still null, the ?. calls would add no pages.
     */
    private var pagerItemsCreator: FragmentPagerItems.Creator? = null
    private var pagerAdapter: FragmentStatePagerItemAdapter? = null
    /**
     * Index of the page on screen; only onPageSelected changes it. It starts at 0 to match the
     * first page.
     */
    private var currentPosition = 0

    override fun showMatching() {}
    /**
     * A null list is ignored. For three users the loop adds pages 0..2, each with its user under
     * "match_user", and tabs 0..2, then builds the adapter once. An empty list shows the no-data
     * view instead.
     */
    override fun showMatchUsers(users: MutableList<UserListBean.MatchUser>?) {
        if(users == null) return
        matchUsers = users
        if(users.size > 0) {
            (0 until users.size).forEach { pos ->
                val args = Bundle()
                args.putSerializable("match_user", users[pos])
                pagerItemsCreator?.add("", MatchHistoryFragment::class.java, args)
                addUserTab(users[pos])
            }
            pagerAdapter = FragmentStatePagerItemAdapter(supportFragmentManager, pagerItemsCreator?.create())
            view_pager?.adapter = pagerAdapter
        }else {
            no_data_view.visibility = View.VISIBLE
        }
    }
    /**
     * Non-null isVip shows the chat button. A non-VIP MCN user also gets the chat button. Any
     * other user gets the VIP-center button, for example a non-VIP, non-MCN user sees tv_action.
     * This still runs while matchUsers is null.
     */
    override fun showVipInfo(vipInfo: VipManager.VipInfo?) {
        if (matchUsers != null && matchUsers!!.size == 0) return
        if (vipInfo == null || !vipInfo.isVip) {
            val userBase: UserInfo = UserManager.getInstance().userInfo
            if (!userBase.isMcnUser()) {
                tv_vip_action.visibility = View.GONE
                tv_action.visibility = View.VISIBLE
                return
            }
        }
        tv_vip_action.visibility = View.VISIBLE
        tv_action.visibility = View.GONE
    }
    override fun showNoUsers() {}
    override fun onSuccess() {}


    override fun onError() {}
    override fun hideMatching() {
        no_data_view.visibility = View.VISIBLE
    }

    /**
     * Delivered on the main thread while registered, from onCreate to onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun VipChange(changeEvent: VipChangeEvent?) {
        presenter.reloadVipInfo()
    }


    override fun onBindLocaleView(view: View?) {}

    /**
     * The layout must be set before the synthetic view fields are used. The creator must exist
     * before loadMatchHistory so that results can be added.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_history)
        EventBus.getDefault().register(this)
        title_bar.toolbar.setLeftTitleText(getString(R.string.date_history))
        title_bar.toolbar.leftTitle.paint.setFakeBoldText(true)
        pagerItemsCreator = FragmentPagerItems.with(this)
        setupListeners()
        presenter.loadMatchHistory()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): VideoMatchCallPresenter? {
        return VideoMatchCallPresenter()
    }

    fun setupListeners() {
        tv_go.setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        tv_vip_action.setOnClickListener {
            if(matchUsers == null)  return@setOnClickListener
            // getOrNull guards against a position beyond the list. The click logs the user's id,
            // then opens a conversation with that user's RyId.
            val user = matchUsers!!.getOrNull(currentPosition)
            if(user == null) return@setOnClickListener
            Analytics.getInstance().logEvent("130", HashMap<String, String>().apply { put("uid", user.getUserId().toString()) })
            ARouter.getInstance().build("/message/conversation/detail")
                    .withString("targetId", user.getRyId())//传入对方id.
                    .withInt("type", Values.CONVERSATION_TYPE)
                    .navigation(this)

        }

        tv_action.setOnClickListener {
            LocalH5Provider.getInstance().openVipCenter(this, getString(vchat.common.R.string.vip_center), "?from=59")
        }
        // Reselection is handled like selection, so tapping the current tab moves the pager and
        // shows the mark again.
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
                view_pager.currentItem = tab.position
                tab.customView?.findViewById<ImageView>(R.id.iv_history_selected)?.visibility = View.VISIBLE
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                view_pager.currentItem = tab.position
                tab.customView?.findViewById<ImageView>(R.id.iv_history_selected)?.visibility = View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<ImageView>(R.id.iv_history_selected)?.visibility = View.INVISIBLE
            }
        })
        view_pager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int)
            {
                LogUtil.debug("wenbo_history_onPageScrollStateChanged", state.toString())
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
            {
                LogUtil.debug("wenbo_history_onPageScrolled", position.toString())

            }

            // currentPosition still holds the old index here, so the mark is cleared on the
            // previous tab before the new position is stored.
            override fun onPageSelected(position: Int)
            {
                LogUtil.debug("wenbo_history_onPageSelected", position.toString())
                tablayout.setScrollPosition(position,0f, true);

                val previous = tablayout.getTabAt(currentPosition)
                previous?.customView?.findViewById<ImageView>(R.id.iv_history_selected)?.visibility = View.INVISIBLE

                val selectedTab = tablayout.getTabAt(position)
                selectedTab?.customView?.findViewById<ImageView>(R.id.iv_history_selected)?.visibility = View.VISIBLE

                currentPosition = position
            }
        } )
    }

    override fun showMatchConfig(matchConfig: MatchConfig?) {

    }

    override fun showMatchLimit() {

    }

}
