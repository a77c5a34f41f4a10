/*
 * Runs the gift panel: it loads gifts, splits them across pager pages of 8 with a dot indicator,
 * shows the diamond balance and offers recharge and send. initView reads the target user and
 * charge info from arguments, starts the presenter load and registers for EventBus. The presenter
 * answers with showGiftList or showEmpty. Child pages call sendSelectedGift, which passes the gift
 * list and user to the presenter. The returnedFromH5 flag links the recharge tap to the later
 * web-close event, so the balance is reloaded only after a recharge opened from this panel.
 */
package vchat.faceme.message.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.kevin.core.utils.DensityUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.ad.RewardStepActivity;
import vchat.common.ad.reward.RewardAdHandle;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.GiftBean;
import vchat.common.event.UpdateChargeInfoEvent;
import vchat.common.event.WebCloseEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.widget.FragmentPagerAdapterCompat;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.GiftFragmentContract;
import vchat.faceme.message.presenter.GiftsFragmentPresenter;
import vchat.faceme.message.utily.GiftManager;

public class GiftFragment extends ForegroundFragment<GiftFragmentContract.Presenter> implements GiftFragmentContract.View {
    UserBase user;
    /**
     * Holds the raw balance from the last charge info, even when that value is negative and shown
     * as 0; showVipInfo compares against it.
     */
    long diamond = 0;
    View topLine;
    TextView emptyHint;
    RelativeLayout bottomLayout;
    View bottomLine;
    ViewPager viewPager;
    AppCompatTextView costValue;
    AppCompatTextView rechargeButton;
    AppCompatTextView sendButton;
    SmartTabLayout tabLayout;
    SmartRefreshLayout refreshLayout;
    ArrayList<GiftBean> gifts;
    /**
     * Indexed by page position; filled as the tab layout builds its indicator views in setupPager.
     */
    private SparseArray<View> tabViews;
    FragmentPagerAdapterCompat pagerAdapter;
    /**
     * Set when the recharge page is opened and cleared on any web-close event.
     */
    boolean returnedFromH5 = false;

    /**
     * Only the current page's dot gets the solid background; all other dots get the light one.
     */
    private void highlightPage(int page) {
        int len = tabViews.size();
        for (int n = 0; n < len; n++) {
            View item = tabViews.get(n);
            if (null != item) {
                if (n == page) {
                    item.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_red_bg));
                } else {
                    item.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_red_light_bg));
                }
            }
        }
    }

    /**
     * Tapping the refresh area shows the hint, reloads gifts and plays the pull-to-refresh
     * animation.
     */
    private void onEmptyClick() {
        emptyHint.setVisibility(View.VISIBLE);
        presenter.loadGifts();
        refreshLayout.autoRefresh();
    }
    private void setupPager() {
        // The selection is reset to the first gift each time the pager is rebuilt.
        GiftManager.getInstance().setSelectedIndex(0);
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());
        // 8 gifts per page
        int pageNum = gifts.size()/8 + ((gifts.size() % 8) > 0 ? 1 : 0);
        // Page count rounds up. Example: 19 gifts give 19 / 8 = 2 plus 1 for the remainder of 3,
        // so 3 pages. An empty list gives 0 pages.
        for (int i = 0; i < pageNum; i++) {
            ArrayList<GiftBean> list = new ArrayList<GiftBean>();
            // The last page's end is clamped to the list size. With 19 gifts, page 2 would end at
            // 24, so it is cut to 19 and holds gifts 16 to 18.
            int end = i * 8 + 8;
            if (end > gifts.size()) {
                end = gifts.size();
            }
            // Each page gets its own copied slice, put into the bundle with its page index for
            // GiftChildPageFragment.initView.
            list.addAll(gifts.subList(i * 8, end));
            Bundle bundle = new Bundle();
            bundle.putInt("gift_page", i);
            bundle.putParcelableArrayList("gifts", list);
            creator.add("", GiftChildPageFragment.class, bundle);
        }

        tabViews = new SparseArray<View>(pageNum);
        pagerAdapter = new FragmentPagerAdapterCompat(getChildFragmentManager(), creator.create()) ;

        // Each dot is 6dp square with 4.5dp side margins; page 0 starts highlighted, matching the
        // selection reset above.
        tabLayout.setCustomTabView( (ViewGroup container, int position, PagerAdapter adapter) -> {
            View view = new View(getContext());
            LinearLayout.LayoutParams param = new  LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 6f), DensityUtil.dip2px(getContext(), 6f));
            param.leftMargin = DensityUtil.dip2px(getContext(), 4.5f);
            param.rightMargin = DensityUtil.dip2px(getContext(), 4.5f);
            view.setLayoutParams(param);
            tabViews.put(position, view);
            if (position == 0 ) {
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_red_bg));
            }else{
                view.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.common_circle_red_light_bg));
            }
            return view;
        });

        // Only page selection is handled; it moves the highlighted dot.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The adapter is set on the ViewPager before the tab layout is bound to it.
        tabLayout.setViewPager(viewPager);
    }

    /**
     * A null charge info leaves both the stored balance and the label unchanged.
     */
    public void updateDiamond(ChargeInfo chargeInfo){
        if (chargeInfo != null) {
            diamond = chargeInfo.getDiamond();
            // A negative balance is shown as 0, while the raw value is still kept in diamond.
            if (chargeInfo.getDiamond() < 0) {
                costValue.setText(String.valueOf(0));
            }else{
                costValue.setText(String.valueOf(chargeInfo.getDiamond()));
            }
        }
    }

    @Override
    protected GiftsFragmentPresenter createPresenter() {
        return new GiftsFragmentPresenter();
    }

    /**
     * The presenter reads the selected index from GiftManager; gifts must already be loaded
     * through showGiftList.
     */
    public void sendSelectedGift(){
        presenter.sendGift(this, gifts, user);
    }

    @Override
    public void showGiftList(ArrayList<GiftBean> gifts) {
        this.gifts = gifts;

        emptyHint.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        // Once gifts arrive, pull-to-refresh is turned off and the running refresh is ended.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.finishRefresh();

        setupPager();
    }

    public void onChargeInfo(ChargeInfo chargeInfo) {
        updateDiamond(chargeInfo);
    }

    /**
     * Hides the balance and send bar and ends the refresh, leaving the empty hint as the only
     * prompt.
     */
    @Override
    public void showEmpty() {
        emptyHint.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        bottomLine.setVisibility(View.INVISIBLE);
        refreshLayout.finishRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift;
    }

    @Override
    protected void initView(View view) {
        ChargeInfo chargeInfo = null;
        Bundle bundle = getArguments();
        if (null != bundle) {
            user = bundle.getParcelable("user_base");
            chargeInfo =  bundle.getParcelable("charge_info");
        }

        this.viewPager = (ViewPager)view.findViewById(R.id.viewpager);
        this.costValue = (AppCompatTextView)view.findViewById(R.id.cost_value);
        this.emptyHint = (TextView)view.findViewById(R.id.empty_hint);
        this.rechargeButton = (AppCompatTextView)view.findViewById(R.id.recharge);
        this.sendButton = (AppCompatTextView)view.findViewById(R.id.send);
        this.tabLayout = (SmartTabLayout)view.findViewById(R.id.viewpagertab);
        this.refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshlayout);
        this.topLine = view.findViewById(R.id.line1);
        this.bottomLayout = view.findViewById(R.id.bottom_layout);
        this.bottomLine = view.findViewById(R.id.line2);

        // With no charge info in the arguments the top divider is hidden and the balance label is
        // left unset.
        if (null != chargeInfo) {
            updateDiamond(chargeInfo);
        }else{
            topLine.setVisibility(View.GONE);
        }

        // Refresh is enabled before autoRefresh so the loading animation can run while the
        // presenter loads.
        refreshLayout.setEnableRefresh(true);
        presenter.loadGifts();
        refreshLayout.autoRefresh();
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onEmptyClick();
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before opening the recharge page, so the next WebCloseEvent knows the page
                // came from here.
                returnedFromH5 = true;
                LocalH5Provider.getInstance().openRecharge(getActivity(), "", "?from=1");
            }
        });

        // Registered at the end of initView and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateChargeInfoEvent(UpdateChargeInfoEvent event) {
        // Only events for the user this panel was opened for change the balance; a null user
        // ignores all of them.
        if (user != null && user.getRyId().equals(event.getRyId())) {
              diamond = event.getChargeInfo().getDiamond();
            updateDiamond(event.getChargeInfo());
        }
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        long diamond = vipInfo.getDiamonds();
        // Acts only when the VIP info balance matches the balance on screen.
        if (this.diamond != diamond) {
            return;
        }
        int leftTimes = RewardAdHandle.getInstance().getRemainingTimes();
        int totalTimes = ConfigManager.getInstance().getConfig().commonConfig.getFreeRewardAdTimes;
        if (leftTimes > 0) {
            Intent intent = new Intent(getActivity(), RewardStepActivity.class);
            // The current step counts ads already used. Example: 5 free ads with 2 left gives step
            // 3 of 5.
            intent.putExtra("reward_step_current", totalTimes - leftTimes);
            intent.putExtra("reward_step_total", totalTimes);
            intent.putExtra("ad_position", 1);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void webViewClose(WebCloseEvent event) {
        // The balance is reloaded only when the recharge page was opened here and the user's type
        // is not 2.
        if (returnedFromH5) {
            if (UserManager.getInstance().getUserInfo().type != 2) {
                presenter.refreshBalance();
            }
        }
        // Reset on every close, so a later unrelated web page closing does not trigger a balance
        // reload.
        returnedFromH5 = false;
    }
}
