/*
 * Renders the signed-in user's "me" screen: profile summary, VIP status and diamond balance,
 * unread dots for visitors and tasks, and entries that are shown only for some users.
 * updateUserInfo reads the cached user from UserManager and fills the bound views. VIP, flag and
 * visitor data are requested through the presenter and drawn by the MineContract.View callbacks
 * showVipInfo, showFlag and showVisitorUnreadCount. initView registers with EventBus before asking
 * UserManager to refresh, and onDestroy unregisters, so UserInfoChangeEvent, VipChangeEvent and
 * VisitorChangeEvent re-run the matching refresh while the fragment lives. Every tap on a bound
 * entry goes through onViewClicked, which picks the target screen by view id.
 */
package vchat.account.login.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DateUtil;
import com.kevin.core.utils.DensityUtil;
import com.kevin.core.utils.StatusBarUtil;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.account.R;
import vchat.account.login.contract.MineContract;
import vchat.account.login.presenter.MinePresenter;
import vchat.common.analytics.Analytics;
import vchat.common.entity.response.ConfigInfo;
import vchat.common.entity.response.UserInfo;
import vchat.common.event.MeCountChangeEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.event.VisitorChangeEvent;
import vchat.common.helper.ConstellationHelper;
import vchat.common.log.monitor.MonitorLogActivity;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundFragment;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;

public class MineFragment extends ForegroundFragment<MinePresenter> implements MineContract.View {
    @BindView(R.id.avatar)
    UserAvatarView avatar;
    @BindView(R.id.name)
    UserNameView name;
    @BindView(R.id.ID)
    TextView ID;
    @BindView(R.id.age)
    TextView age;
    @BindView(R.id.signature)
    TextView signature;
    @BindView(R.id.constellation)
    TextView constellation;
    @BindView(R.id.flag)
    FaceImageView flag;
    @BindView(R.id.item_vip)
    ItemVip itemVip;
    @BindView(R.id.remaining_diamond)
    AppCompatTextView remainingDiamonds;
    @BindView(R.id.not_enough_tips)
    AppCompatTextView not_enough_tips;
    /**
     * Written only by showVipInfo and read by setUserVisibleHint. It starts true so the
     * low-balance tip cannot blink before any VIP info has been drawn.
     */
    private boolean hasEnoughDiamonds = true;
    /**
     * Keeps the running blink sequence so that starting a new blink can cancel the old one,
     * instead of two alpha animations fighting over the same tip view.
     */
    private AnimatorSet tipAnimator = null;

    @BindView(R.id.visitor)
    ItemMine itemVisitor;
    @BindView(R.id.my_level)
    ItemMine my_level;
    @BindView(R.id.task_center)
    ItemMine taskCenter;
    @BindView(R.id.set_my_cost)
    ItemMine setMyCost;
    /**
     * Each view_* field here is made visible together with its matching entry in initView. This
     * class never hides them again.
     */
    @BindView(R.id.view_set_my_cost)
    View viewSetMyCost;
    @BindView(R.id.anchor_center)
    ItemMine anchorCenter;
    @BindView(R.id.view_anchor_center)
    View viewAnchorCenter;
    @BindView(R.id.host_center)
    ItemMine host_center;
    @BindView(R.id.view_host_center)
    View view_host_center;
    @BindView(R.id.view_red_dot)
    View view_red_dot;
    @BindView(R.id.iv_photo)
    ImageView iv_photo;
    @BindView(R.id.complete_percent)
    AppCompatTextView completePercent;
    @BindView(R.id.recommend)
    ItemMine recommend;
    @BindView(R.id.recommend_line)
    View recommendLine;
    /**
     * 长按头像打开log预览
     */
    private void setupAvatarLongClick() {
        // The log monitor opens only when the current user's ryId equals the configured
        // receive_targetId. Any exception is swallowed and the long click does nothing; for
        // example, a null user makes the ryId read throw.
        avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    String ryId = UserManager.getInstance().getUserInfo().ryId;
                    ConfigInfo.LogMonitorConfig monitorConfig = ConfigManager.getInstance().getConfig().logMonitor;
                    if (monitorConfig != null && !TextUtils.isEmpty(monitorConfig.receive_targetId) &&
                            ryId.equals(monitorConfig.receive_targetId)) {
                        Intent intent = new Intent(getActivity(), MonitorLogActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {}
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    private void refreshVipInfo() {
        presenter.loadVipInfo();
    }

    /**
     * Draws the cached user into the header. It returns early when there is no user, or when the
     * fragment is not attached, because getContext and getString below need an attached fragment.
     * It runs from initView and again on every UserInfoChangeEvent.
     */
    private void updateUserInfo() {
        final UserInfo user = UserManager.getInstance().getUserInfo();
        if (user == null) {
            return;
        }
        if(!isAdded()){
            return;
        }
        if (!TextUtils.isEmpty(user.getThumbnailAvatar())) {
            avatar.setAvatarUrl(user.getThumbnailAvatar());
        }
        // Setting the listener again replaces the previous one, so repeated refreshes still leave
        // a single handler.
        setupAvatarLongClick();

        // An empty nickId leaves whatever ID text was shown before, while an empty profile hides
        // the signature.
        if (!TextUtils.isEmpty(user.nickId)) {
            ID.setText("ID:" + user.nickId);
        }
        if (!TextUtils.isEmpty(user.profile)) {
            signature.setVisibility(View.VISIBLE);
            signature.setText(user.profile);
        } else {
            signature.setVisibility(View.GONE);
        }
        name.setText(user.getNickname());
        my_level.getMyLevelView().setMeLevel(user.level);
        // If the birthday does not parse, age and constellation keep their previous content.
        Date birth_date = DateUtil.parseDate(user.birthday, DateUtil.DEFAULT_PATTERN);
        if (birth_date != null) {
            // Age in years is the absolute day span divided by 365 with integer division, so leap
            // days are ignored. For example, 10,000 days gives 27.
            long age_by_day = Math.abs(TimeUtils.getTimeSpanByNow(birth_date, TimeConstants.DAY));
            age.setText(age_by_day / 365 + "");

            Calendar instance = Calendar.getInstance();
            instance.setTime(birth_date);
            int drawableId = ConstellationHelper.getConstellationIcon(instance);
            constellation.setBackgroundResource(drawableId);
        }
        //1.男,2.女
        if (user.sex == 1) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_male_gray);
            if (drawable != null) {
                // setCompoundDrawables draws nothing unless bounds are set, so the icon is given
                // an explicit 10 dp square.
                drawable.setBounds(0, 0, SizeUtils.dp2px(10), SizeUtils.dp2px(10));
            }
            age.setCompoundDrawables(drawable, null, null, null);
            // The recommend entry and its divider are shown only when sex is 2. A value of 1, or
            // any other value, hides them; any other value also removes the age icon.
            recommend.setVisibility(View.GONE);
            recommendLine.setVisibility(View.GONE);
        } else if (user.sex == 2) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_female_gray);
            if (drawable != null) {
                drawable.setBounds(0, 0, SizeUtils.dp2px(10), SizeUtils.dp2px(10));
            }
            age.setCompoundDrawables(drawable, null, null, null);
            recommend.setVisibility(View.VISIBLE);
            recommendLine.setVisibility(View.VISIBLE);
        } else {
            age.setCompoundDrawables(null, null, null, null);
            recommend.setVisibility(View.GONE);
            recommendLine.setVisibility(View.GONE);
        }
        // The flag image arrives later through showFlag, and the nation value is passed to the
        // presenter unchanged.
        presenter.loadFlag(user.nation);
        completePercent.setText(user.complete_percent + "%");

        // The boundaries are inclusive on the upper side. For example, 30 gives the red style, 31
        // and 60 give yellow, and 61 gives gray. The colors are ARGB literals.
        if (user.complete_percent <= 30) {//红色
            iv_photo.setImageResource(R.mipmap.ic_upload_photo_red);
            completePercent.setTextColor(0xFFFD4109);
        } else if (user.complete_percent > 30 && user.complete_percent <= 60) {//黄色
            iv_photo.setImageResource(R.mipmap.ic_upload_photo_yellow);
            completePercent.setTextColor(0xFFCA8A00);
        } else {//灰色
            iv_photo.setImageResource(R.mipmap.ic_upload_photo_gray);
            completePercent.setTextColor(0xFF999999);
        }
    }

    private void refreshVisitorUnread() {
        presenter.loadVisitorUnreadCount();
    }

    /**
     * Runs one 2.8 s cycle: 500 ms held fully transparent as a delay, 300 ms fade in, 1700 ms held
     * opaque, then 300 ms fade out. The view ends at alpha 0, so the tip is invisible between
     * blinks.
     */
    private void startTipBlink(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator delay = ObjectAnimator
                .ofFloat(view, "alpha", new float[]{0.0F, 0.0F}).setDuration(500L);
        ObjectAnimator fadeIn = ObjectAnimator
                .ofFloat(view, "alpha", new float[]{0.0F, 1.0F}).setDuration(300L);
        ObjectAnimator duration = ObjectAnimator
                .ofFloat(view, "alpha", new float[]{1.0F, 1.0F}).setDuration(1700L);
        ObjectAnimator fadeOut = ObjectAnimator
                .ofFloat(view, "alpha", new float[]{1.0F, 0.0F}).setDuration(300L);
        animatorSet.playSequentially(delay, fadeIn, duration, fadeOut);
        // The old set is cancelled before it is replaced, so only one sequence drives the view's
        // alpha.
        if (this.tipAnimator != null) {
            this.tipAnimator.cancel();
        }
        this.tipAnimator = animatorSet;
        tipAnimator.start();
    }

    @Override
    public void showFlag(String flagPath) {
        this.flag.loadImage(flagPath);
    }

    @Override
    public void showVipInfo(VipManager.VipInfo vipInfo) {
        // A null info or zero or negative remaining days takes the non-VIP branch. Exactly one day
        // picks the singular day string, and any larger count picks the plural.
        if (vipInfo != null && vipInfo.getRemainDays() > 0) {
            if (vipInfo.getRemainDays() == 1) {
                itemVip.setTitle(vipInfo.getRemainDays() + getString(R.string.vip_day));
            } else {
                itemVip.setTitle(vipInfo.getRemainDays() + getString(R.string.vip_days));
            }
            itemVip.setActionTitle(getString(R.string.renew));
            avatar.setVip(true);
            name.showVip();
        } else {
            itemVip.setTitle(getString(R.string.become_vip));
            itemVip.setActionTitle(getString(R.string.subscribe));
            avatar.setVip(false);
        }

        if (vipInfo != null && vipInfo.getDiamonds() > 0) {
            remainingDiamonds.setText(String.valueOf(vipInfo.getDiamonds()));
            // More than 5 diamonds counts as enough. With 5 the tip will blink, with 6 it will
            // not. A null info or a balance of 0 or less shows "0" and also counts as not enough.
            // The flag only takes effect the next time setUserVisibleHint reports the fragment
            // visible.
            hasEnoughDiamonds = vipInfo.getDiamonds() > 5;
        } else {
            remainingDiamonds.setText("0");
            hasEnoughDiamonds = false;
        }
    }

    @Override
    public void showVisitorUnreadCount(long count) {
        // The count is saved to shared preferences before MeCountChangeEvent is posted, so the
        // value is already stored when subscribers get the event.
        SPUtils.getInstance().put("visitors_unread_count", count);
        EventBus.getDefault().post(new MeCountChangeEvent());
        if (count > 0) {
            itemVisitor.setDotVisible(View.VISIBLE);
        } else {
            itemVisitor.setDotVisible(View.GONE);
        }
    }

    @Override
    protected MinePresenter createPresenter() {
        return new MinePresenter();
    }

    /**
     * Despite its name, this handler only re-renders the profile on UserInfoChangeEvent. It runs
     * on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void close(UserInfoChangeEvent event) {
        updateUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View view) {
        // The top padding clears the status bar, and the 56 dp bottom padding keeps content clear
        // of whatever sits below the fragment.
        view.setPadding(0, StatusBarUtil.getStatusBarHeight(getContext()), 0, DensityUtil.dip2px(getContext(), 56.0f));
        updateUserInfo();
        refreshVipInfo();
        // EventBus throws if the same subscriber registers twice, hence the guard in case initView
        // runs again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        refreshVisitorUnread();
        // Optional entries appear only when their H5 address in the config is non-empty. The
        // anchor center also needs a signing user, and the host center needs an MCN user.
        if (!TextUtils.isEmpty(ConfigManager.getInstance().getConfig().h5.set_cost)) {
            setMyCost.setVisibility(View.VISIBLE);
            viewSetMyCost.setVisibility(View.VISIBLE);
        }
        if (UserManager.getInstance().getUserInfo().isSigingUser() && !TextUtils.isEmpty(ConfigManager.getInstance().getConfig().h5.mcn_center)) {
            anchorCenter.setVisibility(View.VISIBLE);
            viewAnchorCenter.setVisibility(View.VISIBLE);
        }
        if (UserManager.getInstance().getUserInfo().isMcnUser() && !TextUtils.isEmpty(ConfigManager.getInstance().getConfig().h5.host_center)) {
            host_center.setVisibility(View.VISIBLE);
            view_host_center.setVisibility(View.VISIBLE);
        }
        // The red dot stays until the user_profile entry is tapped, which stores false under the
        // same key.
        if(SPUtils.getInstance().getBoolean("first_show_not_upload_photo",true)){
            view_red_dot.setVisibility(View.VISIBLE);
        }
        // This comes after registration, so a UserInfoChangeEvent raised by the refresh can reach
        // close.
        UserManager.getInstance().refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task dot is re-read from shared preferences on every resume, so a count written
        // while the fragment was in the background shows up when it returns.
        if (SPUtils.getInstance().getInt("task_unread_count", 0) > 0) {
            EventBus.getDefault().post(new MeCountChangeEvent());
            taskCenter.setDotVisible(View.VISIBLE);
        } else {
            taskCenter.setDotVisible(View.GONE);
        }
    }

    @OnClick({R.id.user_profile, R.id.task_center, R.id.recommend, R.id.wallet, R.id.setting,
            R.id.visitor,R.id.set_my_cost, R.id.anchor_center, R.id.remaining_diamond,
            R.id.my_level,R.id.host_center})
    public void onViewClicked(View view) {
        // The ids handled here match those given listeners by the view binding. The user_profile
        // branch first clears the first-show flag and hides the red dot, then navigates to the
        // "/contacts/detail_edit" route. Most branches also log a numeric analytics event before
        // opening their page.
        int id = view.getId();
        if (id == R.id.user_profile) {
            SPUtils.getInstance().put("first_show_not_upload_photo", false);
            view_red_dot.setVisibility(View.GONE);
            ARouter.getInstance().build("/contacts/detail_edit").navigation(view.getContext());
            Analytics.getInstance().logEvent("41");
        } else if (id == R.id.task_center) {
            LocalH5Provider.getInstance().openTaskCenter(getContext(), "",
                    "1");
        } else if (id == R.id.recommend) {
            Analytics.getInstance().logEvent("43");
            LocalH5Provider.getInstance().openRecommend(getActivity(), getString(R.string.be_recommended));
        } else if (id == R.id.wallet) {
            Analytics.getInstance().logEvent("44");
            LocalH5Provider.getInstance().openWallet(getActivity(), getString(R.string.my_wallet), "?from=3");
        } else if (id == R.id.visitor) {
            Analytics.getInstance().logEvent("45");
            Intent intent = new Intent(getActivity(), VisitorsActivity.class);
            startActivity(intent);
        } else if (id == R.id.setting) {
            Analytics.getInstance().logEvent("47");
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.set_my_cost) {
            Analytics.getInstance().logEvent("49");

            LocalH5Provider.getInstance().openSetMyCost(getActivity(), getString(R.string.set_my_cost));
        } else if (id == R.id.anchor_center) {
            Analytics.getInstance().logEvent("48");
            LocalH5Provider.getInstance().openAnchorCenter(getActivity(), getString(R.string.anchor_center));
        } else if (id == R.id.remaining_diamond) {
            // These three branches pass the base class's mContext instead of getActivity, and the
            // diamonds page gets a fixed "Diamonds" title rather than a string resource.
            LocalH5Provider.getInstance().openDiamonds(mContext, "Diamonds", "?from=33");
        } else if (id == R.id.my_level) {
            LocalH5Provider.getInstance().openMyLevel(mContext, getString(R.string.my_level), "?from=114");
        } else if (id == R.id.host_center) {
            LocalH5Provider.getInstance().openHostCenter(mContext, getString(R.string.host_center));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls that arrive before views are bound or after unbind has
        // cleared them. Without it, startTipBlink would animate a null target.
        if (isVisibleToUser && !hasEnoughDiamonds && not_enough_tips != null) {
            startTipBlink(not_enough_tips);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void vipChange(VipChangeEvent event) {
        refreshVipInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void visitorChange(VisitorChangeEvent event) {
        refreshVisitorUnread();
    }
}
