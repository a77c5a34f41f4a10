/*
 * Runs the match screen: a ViewPager2 of cards, where the presenter's results become a list of
 * recommended users, then one countdown page at the end, and optionally a cover user placed by the
 * server's position. Page-change callbacks keep the current index in the shared MatchManager
 * singleton. They use it to ignore the card the user just left, switch the rank and diamond views,
 * and log analytics. onStart/onStop and setUserVisibleHint combine into one "visible and started"
 * state that is pushed to MatchManager and decides whether the presenter refreshes or pauses
 * polling.
 */
package vchat.contacts.match;

import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.ui.EmptyView;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.call.CallPresenter;
import vchat.common.constant.Values;
import vchat.common.entity.LureInfo;
import vchat.common.entity.MatchCountDown;
import vchat.common.entity.ProductInfo;
import vchat.common.entity.RecommendUser;
import vchat.common.entity.response.MatchData;
import vchat.common.event.RecommendEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.MatchManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.provider.contacts.BeFriendPresenter;
import vchat.common.widget.ErrorView;
import vchat.common.widget.FaceToast;
import vchat.contacts.R;
import vchat.contacts.match.contract.MatchContract;
import vchat.contacts.widget.RankView;

public class MatchFragment extends ForegroundFragment<MatchContract.Presenter> implements MatchContract.View, MatchAdapter.IMatchUser {
    ViewPager2 viewPager;
    MatchAdapter adapter;
    RankView rankView;
    MatchLastView lastView;
    MatchData matchData;
    ErrorView errorView;
    EmptyView emptyView;
    AppCompatTextView remainingDiamondView;

    /**
     * Starts true so that nothing counts as visible before onStart; onStart clears it and onStop
     * sets it, and it is always read together with getUserVisibleHint().
     */
    boolean stopped = true;

    /**
     * Cleared on each DRAGGING and after each IDLE, and set on SETTLING, so at IDLE it is true
     * only if the pager settled after the last drag began.
     */
    boolean dragged = false;

    /**
     * Only used to remove loadProductInfoRunnable in removeCountDownCallbacks.
     */
    Handler handler = new Handler();

    /**
     * Tells the adapter which page the pager shows, so the notifyDataSetChanged that follows can
     * rebind with the right current position.
     */
    private void updateCurrentPage() {
        if(viewPager != null && adapter != null){
            adapter.setCurrentPosition(viewPager.getCurrentItem());
        }
    }

    /**
     * MatchManager is told the screen is visible only when the user-visible hint is set and the
     * fragment is between onStart and onStop; any other combination reports invisible.
     */
    private void updateMatchVisibility(){
        if(getUserVisibleHint() && !stopped){
            //前台界面可见
            MatchManager.getInstance().setFragmentVisible(true);
        } else {
            //前台界面不可见
            MatchManager.getInstance().setFragmentVisible(false);
        }
    }

    /**
     * Despite the name, the rank view is shown when the data has a rank and a non-empty rank URL,
     * and hidden otherwise; the diamond counter is always made visible.
     */
    private void hideRankAndShowDiamond(){
        if(matchData != null && matchData.hasRank() && !TextUtils.isEmpty(matchData.getRankUrl())){
            rankView.setVisibility(View.VISIBLE);
        } else {
            rankView.setVisibility(View.GONE);
        }
        remainingDiamondView.setVisibility(View.VISIBLE);
    }

    /**
     * Empties the adapter's own list in place without notifying, so callers must notify or call
     * setData afterwards.
     */
    private void clearAdapterData(){
        if(adapter != null && adapter.getData() != null){
            adapter.getData().clear();
        }
    }

    /**
     * Also stores the view in lastView, because the adapter is built around it and
     * showMatchData/showLastPageData feed it data.
     */
    private MatchLastView createLastView(View root){
        lastView = new MatchLastView(root.getContext(), null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lastView.setLayoutParams(params);
        lastView.setCallBack(() -> {
            // Reloads only when the pager sits on the last index, e.g. with 5 items only at item
            // 4, so a callback from an off-screen last page does nothing.
            if(adapter != null && adapter.getData() != null && viewPager.getCurrentItem() == (adapter.getData().size() - 1)){
                //到了最后一页了,开始去取数据
                reloadData();
            } else {
                //不在最后一页，放弃刷新
                LogUtil.debug("robin_match", "暂时不刷新");
            }
        });
        return lastView;
    }

    /**
     * True only for a non-empty list whose last index is the current item; with 6 items that is
     * item 5, normally the countdown page.
     */
    private boolean isOnLastPage(){
        return adapter != null && adapter.getData() != null && adapter.getData().size() > 0 && (viewPager.getCurrentItem() == (adapter.getData().size() - 1));
    }

    /**
     * Checks whether the item under the pager's current index is a LureInfo card.
     */
    private boolean isLureAtCurrentPage(){
        return adapter != null && adapter.getData() != null && adapter.getData().size() > 0 && viewPager != null && (adapter.getData().get(viewPager.getCurrentItem()) instanceof LureInfo);
    }

    /**
     * Uses MatchManager's stored position, which onPageSelected has not yet updated, so index is
     * the page being left and position the page arrived at.
     */
    private void ignorePreviousUser(int position){
        if(adapter != null && adapter.getData() != null && adapter.getData().size() > 0){
            int index = MatchManager.getInstance().getCurrentPosition();
            // Skips the last index and the case where nothing moved; e.g. with 6 items, leaving 2
            // for 3 is checked, but leaving 5 is not.
            if(index != (adapter.getData().size() - 1) && (position != index)){
                Object item = adapter.getData().get(index);
                if(item instanceof RecommendUser){
                    //看前一个视频是否已经播放完成，如果已经播完，拨拉掉
                    RecommendUser recommendUser = (RecommendUser) item;
                    if(recommendUser.isVideoPlayed() && !recommendUser.isTagIgnore() && recommendUser.getTag() != null){
                        LogUtil.debug("robin_match", "ignore pos:" + position);
                        presenter.ignoreUser(recommendUser);
                        // Marking the user prevents a second ignore request for the same card, and
                        // onUserIgnored keeps the same flag.
                        recommendUser.setTagIgnore(true);
                    }
                }
            }
        }
    }

    /**
     * Posts the rebind to the main looper, so it runs after the scroll-state callback that called
     * it has returned.
     */
    private void refreshAfterIdle(){
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateCurrentPage();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Besides dropping the pending runnable, records the pager's item in MatchManager, so later
     * lookups of the current position match what is on screen.
     */
    private void cancelCountDown(){
        removeCountDownCallbacks();
        if(viewPager != null && adapter != null){
            MatchManager.getInstance().setCurrentPosition(viewPager.getCurrentItem());
        }
    }

    private void reloadData(){
        //去取数据
        LogUtil.debug("robin_match", "时间到了，重新取数据");
        // The cache is cleared first so the presenter's load does not reuse the cached match data.
        MatchManager.getInstance().clearCache();
        presenter.loadMatchData(false);
    }

    /**
     * Guarded so it is harmless before the handler or runnable exists.
     */
    private void removeCountDownCallbacks(){
        if(handler != null && loadProductInfoRunnable != null){
            handler.removeCallbacks(loadProductInfoRunnable);
        }
    }

    @Override
    public void showMatchData(MatchData matchData) {
        this.matchData = matchData;
        LogUtil.debug("robin_match", "user count:" + (matchData != null && matchData.getUsers() != null ? matchData.getUsers().size() : 0));
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if(matchData != null && matchData.getRankUsers() != null){
            rankView.setUser(matchData.getRankUsers());
        }
        if(matchData != null && matchData.getUsers() != null) {
            clearAdapterData();
            hideRankAndShowDiamond();
            lastView.setData(matchData);
            if((adapter == null)
                    || (adapter.lureView == null)){
                //第一次进来
            } else {
                //非第一次进来, 重置LureView状态
                adapter.lureView.reset();
            }
            // Countdown first, cover second: with 3 users the list is [u0,u1,u2,countdown]; cover
            // position 2 inserts at index 1, position 4 lands just before the countdown, and
            // position 5 or anything above lands after it.
            List<Object> data = new ArrayList<>(matchData.getUsers());
            appendCountDown(data);
            if(matchData.hasCoverUser() && presenter.getCoverUser() != null){
                if((matchData.getCoverUserPosition() - 1) > data.size()){
                    //比原始列表还长
                    data.add(presenter.getCoverUser());
                } else {
                    //比原始列表短
                    data.add(matchData.getCoverUserPosition() - 1, presenter.getCoverUser());
                }
            }
            adapter.setData(data);
            // MatchManager is set before the pager moves, so the onPageSelected that follows sees
            // no change and does not ignore or log against the new list.
            MatchManager.getInstance().setCurrentPosition(0);
            viewPager.setCurrentItem(0);
            // The count sent counts users only, so the countdown page and cover user are left out.
            EventBus.getDefault().post(new RecommendEvent(matchData.getUsers().size() + ""));
        }
    }

    @Override
    public void onUserIgnored(RecommendUser user, int position) {
        LogUtil.debug("robin_match", "ignore pos:" + position);
        user.setTagIgnore(true);
        hideRankAndShowDiamond();

        presenter.ignoreUser(user);
    }

    @Override
    public void onUserLiked(RecommendUser user, int position) {
        FaceToast.show(getActivity(), getString(R.string.like_sent), 2000L);
        // The toast shows on every tap, but the analytics event and like request go out only the
        // first time, because the liked flag is set here.
        if (!user.isLiked()) {
            HashMap map = new HashMap<>();
            map.put("uid", user.getUserId());
            Analytics.getInstance().logEvent("212", map);
            user.setLiked(true);
            presenter.likeUser(user);
        }
    }

    @Override
    public void showLastPageData(MatchData matchData) {
        this.matchData = matchData;
        errorView.setVisibility(View.GONE);
        rankView.setVisibility(View.GONE);
        remainingDiamondView.setVisibility(View.GONE);
        if(matchData != null && matchData.getUsers() != null) {
            clearAdapterData();
            lastView.setData(matchData);
            List<Object> data = new ArrayList<>(matchData.getUsers());
            appendCountDown(data);
            if(matchData.hasCoverUser() && presenter.getCoverUser() != null){
                if((matchData.getCoverUserPosition() - 1) > data.size()){
                    //比原始列表还长
                    data.add(presenter.getCoverUser());
                } else {
                    //比原始列表短
                    data.add(matchData.getCoverUserPosition() - 1, presenter.getCoverUser());
                }
            }
            adapter.setData(data);
            // Stored before moving the pager so onPageSelected skips the previous-user logic for
            // this jump.
            MatchManager.getInstance().setCurrentPosition(data.size() - 1);
            viewPager.setCurrentItem(data.size() - 1);
        }
    }

    @Override
    public void showNetworkError() {
        clearAdapterData();
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.getBtn().setOnClickListener(v -> {
            presenter.loadMatchData(true);
        });
    }

    @Override
    public void showLoadFailed() {
        clearAdapterData();
        adapter.notifyDataSetChanged();
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        TextView hintText = emptyView.getHintText();
        hintText.setVisibility(View.VISIBLE);
        hintText.setText(getString(R.string.loading_failed));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        hintText.setTextColor(0xFF999999);
        TextView hintButton = emptyView.getHintButton();
        hintButton.setTextColor(0xFF999999);
        hintButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        hintButton.setBackgroundResource(R.drawable.match_empty_view_btn_bg);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) hintButton.getLayoutParams();
        // 44 dp is converted to pixels for this screen's density before being used as the button's
        // top margin.
        params.topMargin = DensityUtil.dip2px(getContext(), 44);
        hintButton.setLayoutParams(params);
        emptyView.setButton(getString(R.string.click_retry), view -> {
            presenter.loadMatchData(true);
        });
    }

    @Override
    protected MatchPresenter createPresenter() {
        return new MatchPresenter();
    }

    @Override
    protected void initPresenters() {
        // The call and befriend presenters are added before super.initPresenters() runs, so they
        // are in place for whatever the superclass does there.
        addPresenter(new CallPresenter());
        addPresenter(new BeFriendPresenter<>());
        super.initPresenters();
    }

    @Override
    public void openConversation(RecommendUser user, int position) {
        // Opens the conversation with the user's Ry id and the auto-video-call flag set, through
        // ARouter path navigation.
        Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
        postcard.withString("targetId", user.getRyId());
        postcard.withInt("type", Values.CONVERSATION_TYPE);
        postcard.withBoolean("need_auto_callvideo", true);
        postcard.navigation(mContext);
    }

    /**
     * Asks the presenter for product info; removeCountDownCallbacks is the only code here that
     * touches it on the handler.
     */
    Runnable loadProductInfoRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.debug("robin_match", "去取productinfo");
            presenter.loadProductInfo();
        }
    };

    /**
     * Public because both list builders use it; it makes the countdown page the last item before
     * any cover user is appended past the end.
     */
    public void appendCountDown(List<Object> data){
        //添加一个倒计时页面
        data.add(new MatchCountDown());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match;
    }

    @Override
    protected void initView(View root) {
        viewPager = root.findViewById(R.id.match_viewpager);
        rankView = root.findViewById(R.id.rank_view);
        errorView = root.findViewById(R.id.neterror_view);
        emptyView = root.findViewById(R.id.empty_view);
        remainingDiamondView = root.findViewById(R.id.remaining_diamond);
        // Loading starts before the adapter exists, so the view callbacks below must be ready for
        // data before the first page is shown.
        presenter.loadMatchData(false);
        //排行榜放到状态栏下方
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rankView.getLayoutParams();
        // The rank view's top margin is 16 dp plus the status bar height in pixels, so it sits
        // below the status bar.
        layoutParams.topMargin = DensityUtil.dip2px(getContext(), 16) + StatusBarUtil.getStatusBarHeight(getContext());
        rankView.setLayoutParams(layoutParams);
        createLastView(root);
        // lastView must already exist here because the adapter is constructed with it.
        adapter = new MatchAdapter(lastView);
        //监听卡片上的用户操作
        adapter.setUserListener(MatchFragment.this);
        viewPager.setAdapter(adapter);
        //预加载一页，ViewPager2不支持setOffscreenPageLimit(0)
        viewPager.setOffscreenPageLimit(1);
        rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as hideRankAndShowDiamond, so a tap does nothing unless a rank URL
                // exists.
                if(matchData != null && matchData.hasRank() && !TextUtils.isEmpty(matchData.getRankUrl())){
                    LocalH5Provider.getInstance().openWebPage(getContext(), matchData.getRankUrl(), "");
                }
            }
        });
        remainingDiamondView.setOnClickListener((v) -> {
            LocalH5Provider.getInstance().openDiamonds(mContext, "Diamonds", "?from=41");
        });
        presenter.initData();
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                LogUtil.debug("robin_match", "onPageScrollStateChanged state:" + state);
                // A new drag cancels pending work, records the page being left, and resets dragged
                // so only a settle after this drag counts.
                if(state == ViewPager2.SCROLL_STATE_DRAGGING){
                    //开始拖动,清空计时器
                    MatchManager.getInstance().setScrolling(true);
                    updateMatchVisibility();
                    cancelCountDown();
                    dragged = false;
                }else if(state == ViewPager2.SCROLL_STATE_IDLE){
                    MatchManager.getInstance().setScrolling(false);
                    // On the last page, work runs only if the pager actually settled; a tap or
                    // drag that never settles leaves dragged false.
                    if(isOnLastPage()){
                        //如果现在在最后一页
                        if(dragged){
                            //真的滑动到了最后
                            if(matchData != null && (matchData.getNextTime() - matchData.getCurTime()) <= 0){
                                //到时间了，去取数据
                                reloadData();
                            }
                            // Reloads when the server's next time is not after its current time,
                            // e.g. next 1000 and cur 1000 gives 0. Either way it then posts a step
                            // that caches the present matchData and rebinds.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    //缓存数据并刷新当前页
                                    MatchManager.getInstance().cacheMatchData(matchData);
                                    updateCurrentPage();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    } else {
                        // Off the last page, lure cards always rebind, other cards only while the
                        // screen is visible and started.
                        if(isLureAtCurrentPage()){
                            //勾引卡片，拨拉刷新
                            refreshAfterIdle();
                        } else if(getUserVisibleHint() && !stopped){
                            LogUtil.debug("robin_match", "恢复第" + viewPager.getCurrentItem() + "条");
                            refreshAfterIdle();
                        }
                    }
                    dragged = false;
                } else if(state == ViewPager2.SCROLL_STATE_SETTLING){
                    //滑动中
                    dragged = true;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // MatchManager's stored position is the last page handled, so a selection equal to
                // it, such as the jump in showMatchData, is ignored.
                int current = MatchManager.getInstance().getCurrentPosition();
                LogUtil.debug("robin_match", "onPageSelected current pos:" + position + " last pos:" + current);
                if(current != position){
                    presenter.onPageChanged();
                    removeCountDownCallbacks();

                    // Must run before setCurrentPosition below, because it reads the stored
                    // position as the page being left.
                    ignorePreviousUser(position);
                    MatchManager.getInstance().setCurrentPosition(position);
                    if(adapter.getData() == null || adapter.getData().size() <= 0){
                        return;
                    }
                    adapter.getItemCount();
                    // The selected item's type decides the chrome: user cards show the diamond
                    // counter, while countdown and lure pages hide both rank and diamond views.
                    Object item = adapter.getData().get(position);
                    if(item instanceof RecommendUser){
                        trackUserExpose(position);
                        RecommendUser recommendUser = (RecommendUser) item;
                        // A played, un-ignored, tagged user hides the rank view, matching
                        // onVideoPlayed; otherwise the normal rank rule applies.
                        if(!recommendUser.isTagIgnore() && recommendUser.isVideoPlayed() && recommendUser.getTag() != null){
                            rankView.setVisibility(View.GONE);
                        } else {
                            hideRankAndShowDiamond();
                        }
                        remainingDiamondView.setVisibility(View.VISIBLE);
                    } else if(item instanceof MatchCountDown){
                        rankView.setVisibility(View.GONE);
                        remainingDiamondView.setVisibility(View.GONE);
                        // The countdown event is logged only when another item exists besides it,
                        // so a list holding just the countdown page logs nothing.
                        if((adapter.getData().size() > 1)){
                            Analytics.getInstance().logEvent("210");
                        }
                    } else if(item instanceof LureInfo){
                        Analytics.getInstance().logEvent("213");
                        remainingDiamondView.setVisibility(View.GONE);
                        rankView.setVisibility(View.GONE);
                    }
                }
            }
        });
        EventBus.getDefault().register(this);

        presenter.refreshMatch();
    }

    private void trackUserExpose(int position) {
        // Called only for RecommendUser items, which the cast below relies on; the uid is logged
        // as a string.
        if(adapter == null || adapter.getData() == null || adapter.getData().size() <= 0){
            return;
        }
        RecommendUser recommendUser= (RecommendUser)adapter.getData().get(position);
        if(recommendUser != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("uid", String.valueOf(recommendUser.getUserId()));
            Analytics.getInstance().logEvent("207", params);
        }
    }



    @Override
    public void onDestroyView() {
        // Releases the last, lure and rank views, drops the runnable, releases MatchManager, and
        // undoes the EventBus registration made in initView.
        super.onDestroyView();
        LogUtil.debug("robin_match", "onDestroyView");
        if(lastView != null){
            lastView.release();
        }
        if(adapter != null && adapter.lureView != null){
            adapter.lureView.release();
        }
        if(rankView != null){
            rankView.release();
        }
        removeCountDownCallbacks();
        MatchManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.debug("robin_match", "onStart");
        // Clearing stopped before updateMatchVisibility lets a visible fragment report itself
        // visible again.
        stopped = false;
        updateMatchVisibility();
        if(adapter != null && viewPager != null){
            updateCurrentPage();
            // The rebind and refresh only happen once initView has built the adapter and pager.
            adapter.notifyDataSetChanged(); //onStart需要重新刷新
            if(getUserVisibleHint()){
                presenter.refreshMatch();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.debug("robin_match", "onStop");
        // Sets stopped first so the visibility update reports hidden, then records the current
        // page and pauses presenter polling.
        stopped = true;
        updateMatchVisibility();
        cancelCountDown();
        if(presenter != null){
            presenter.pausePolling();
        }
    }

    @Override
    public void onVideoPlayed(RecommendUser recommendUser, int position) {
        LogUtil.debug("robin_match", "onVideoPlayed pos:" + position);
        // Only the page MatchManager holds as current hides the rank and diamond views, so a video
        // finishing on a preloaded neighbour changes nothing.
        if(MatchManager.getInstance().getCurrentPosition() == position){
            //当前页视频播放完成了, 隐藏排行榜
            rankView.setVisibility(View.GONE);
            remainingDiamondView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can run before the view exists, hence the null checks; the visible branch also needs the
        // fragment started, and every other case cancels and pauses.
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.debug("robin_match", "setUserVisibleHint isVisibleToUser:" + isVisibleToUser);
        updateMatchVisibility();
        if(getUserVisibleHint() && !stopped){
            if(adapter != null && viewPager != null){
                updateCurrentPage();
                adapter.notifyDataSetChanged();
                presenter.refreshMatch();
            }
        }else{
            cancelCountDown();
            if(presenter != null){
                presenter.pausePolling();
            }
        }
    }

    @Override
    public void onVipInfo(VipManager.VipInfo info){
        // For a VIP, the lure card switches to state 1 and a pending animation is used once: the
        // flag is cleared and only the current item is rebound.
        LogUtil.debug("robin_match", "getvipinfo");
        if(info!= null && info.isVip() && adapter != null){
            LogUtil.debug("robin_match", "vipInfo isvip true");
            if(adapter.lureView != null){
                //如果是VIP
                adapter.lureView.showVipState(1);
            }
            if(MatchManager.getInstance().isAnimationPending()) {
                // Casts the current item to RecommendUser, so a pending animation must only be set
                // while a user card is current.
                MatchManager.getInstance().setAnimationPending(false);
                ((RecommendUser)adapter.getData().get(MatchManager.getInstance().getCurrentPosition())).setShowAnimation(true);
                adapter.notifyItemChanged(MatchManager.getInstance().getCurrentPosition());
            }
        }
        // The counter shows the diamond count when above zero and "0" for null info, zero or a
        // negative value.
        if(info != null && info.getDiamonds() > 0){
            remainingDiamondView.setText(String.valueOf(info.getDiamonds()));
        }else {
            remainingDiamondView.setText("0");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipChange(VipChangeEvent event) {
        LogUtil.debug("casey_vipchange","充值成功" );
        if(adapter != null) {
            presenter.refreshMatch();
        }
    }

    @Override
    public void onPopupShown(RecommendUser user, int position, ProductInfo info) {
        // Logs only for the page MatchManager holds as current, so popups on preloaded neighbour
        // pages are not counted.
        if(position == MatchManager.getInstance().getCurrentPosition()){
            LogUtil.debug("robin_match", "弹窗");
            Analytics.getInstance().logEvent("214");
        }
    }
}
