/*
 * Runs the waiting screen while the user is being matched, showing a looping animation and a
 * number that counts down to a floor. onCreate sets up the screen, starts the countdown, asks the
 * presenter for VIP status and may start matching at once. Presenter callbacks decide what happens
 * next. VIP status either shows the speeding-up state or fetches a product for the purchase
 * dialog. Cancelling either closes the screen or restarts matching. The fields matchType,
 * countdownSeconds and minCountdownSeconds are shared between these callbacks and
 * CountdownHandler, which reads them on every tick.
 */
package vchat.contacts.match;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.StatusBarUtil;
import com.opensource.svgaplayer.SVGAImageView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.entity.NightClubConfig;
import vchat.common.entity.ProductInfo;
import vchat.common.event.NightClubEvent;
import vchat.common.greendao.user.User;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.SVGALoader;
import vchat.common.util.StringUtil;
import vchat.common.widget.dialog.VipExclusiveDialog;
import vchat.contacts.R;
import vchat.contacts.match.contract.NightClubContract;

@Route(path = "/contacts/match/night_matching")
public class NightMatchingActivity extends ForegroundActivity<NightClubPresenter> implements NightClubContract.View {
    private Handler handler;
    private SVGAImageView svgaView;
    private ConstraintLayout rootView;
    private FaceToolbar toolbar;
    private AppCompatTextView speedUpView, rankingsView;
    private boolean vipDialogShown, autoMatchPending;
    private int matchType, minCountdownSeconds, countdownSeconds;
    private ProductInfo product;

    /**
     * Starting value for the displayed countdown. A nonzero matchType gives randomInt(25, 30) and
     * is ticked down to 1 later. Type 0 gives randomInt(90, 100) and only falls to
     * minCountdownSeconds.
     */
    private int computeWaitSeconds() {
        if (matchType != 0) {
            return StringUtil.randomInt(25, 30);
        } else {
            return StringUtil.randomInt(90, 100);
        }
    }

    /**
     * Re-reads matchType from NightClubManager before computing the start value, so the tick step
     * and floor follow the current match type. removeMessages(0) runs before the new send so only
     * one tick chain is ever queued. Without it, each call would add a second chain and the number
     * would fall twice as fast.
     */
    private void resetCountdown() {
        matchType = NightClubManager.getInstance().getMatchType();
        countdownSeconds = computeWaitSeconds();
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    private void showSpeedingUp() {
        speedUpView.setBackgroundResource(R.drawable.common_shape_bg_light_22);
        speedUpView.setClickable(false);
        speedUpView.setText(R.string.vip_speeding_up);
        Drawable leftDrawable = getResources().getDrawable(R.mipmap.icon_vip_small);
        speedUpView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        speedUpView.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    /**
     * If autoMatchPending was set by onVipInfoLoaded, the cancel was only a restart, so matching
     * starts again and the flag is cleared. Any other successful cancel, such as from the back
     * button or the toolbar, closes the screen.
     */
    @Override
    public void onCancelMatchSuccess() {
        if (autoMatchPending) {
            // 取消匹配成功，自动开始下一轮匹配
            presenter.startMatch(0);
            autoMatchPending = false;
        } else {
            finish();
        }
    }

    /**
     * The countdown restarts on every match start, including a restart after the VIP cancel and
     * restart cycle.
     */
    @Override
    public void onMatchStarted(User partner) {
        resetCountdown();
        if (partner != null) {
            // 匹配到主播，进入夜店
            ARouter.getInstance().build("/video/club").navigation(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChange(VipChangeEvent changeEvent) {
        presenter.refreshVip();
    }

    /**
     * A VIP has remainDays > 0, and a null info counts as non-VIP. autoMatchPending must be set
     * before cancelMatch so the later onCancelMatchSuccess restarts matching instead of finishing.
     * This restart only happens once the user has opened the VIP dialog. Non-VIPs instead trigger
     * a product request whose answer arrives in onProductInfo.
     */
    @Override
    public void onVipInfoLoaded(VipManager.VipInfo info) {
        if (info != null && info.getRemainDays() > 0L) {
            // 是vip
            showSpeedingUp();
            if (vipDialogShown) {
                // 是vip，vip弹框已弹出过，取消匹配，取消成功之后就自动开始下一轮
                autoMatchPending = true;
                presenter.cancelMatch();
            }
        } else {
            // 不是vip，请求加速商品
            presenter.purchaseSpeedUp((int) NightClubManager.getInstance().getConfig().getSpeedupProductId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenMode(1);
        setContentView(R.layout.activity_night_matching);

        // When a video is already running, the method returns before registering with EventBus and
        // before creating the handler. That is why onDestroy checks both for null and
        // isRegistered.
        if (NightClubManager.getInstance().isInVideo()) {
            LogUtil.debug("kevin_nightclub", "已经在视频了，finish");
            finish();
            return;
        }

        EventBus.getDefault().register(this);
        rootView = findViewById(R.id.root_view);
        toolbar = findViewById(R.id.toolbar);
        speedUpView = findViewById(R.id.speed_up);
        rankingsView = findViewById(R.id.rankings_value);
        svgaView = findViewById(R.id.svga_view);
        handler = new CountdownHandler(this);

        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        toolbar.setLeftImage(R.mipmap.ic_back_white);
        toolbar.setRightText(getString(R.string.string_history));

        toolbar.setBackClickListener(view -> presenter.cancelMatch());
        toolbar.setOnRightClickListener(view -> {
            // “历史”按钮：主播跳转主播夜店历史，否则跳转普通用户夜店历史
            if (UserManager.getInstance().getUserInfo().isNightClubHost()) {
                startActivity(new Intent(NightMatchingActivity.this, HostNightHistoryActivity.class));
            } else {
                startActivity(new Intent(NightMatchingActivity.this, NormalNightHistoryActivity.class));
            }
        });
        // Setting vipDialogShown here stops the 5-second automatic dialog from opening as well. It
        // also makes a later VIP status load cancel and restart the match.
        speedUpView.setOnClickListener(v -> {
            vipDialogShown = true;
            Analytics.getInstance().logEvent("141");
            VipExclusiveDialog dialog = new VipExclusiveDialog(product);
            dialog.showDialog(getSupportFragmentManager());
        });


        SVGALoader.load(svgaView, "night_matching.svga");
        // sendEmptyMessage only queues the first tick, and it runs after onCreate returns. So
        // minCountdownSeconds, set on the next line, is already in place when the handler first
        // compares against it.
        resetCountdown();
        minCountdownSeconds = StringUtil.randomInt(30, 50);

        // 弹出会员购买弹框延迟5秒
        speedUpView.postDelayed(() -> {
            if (matchType != 0) {
                return;
            }
            if (vipDialogShown || product == null) {
                return;
            }
            VipExclusiveDialog dialog = new VipExclusiveDialog(product);
            dialog.showDialog(getSupportFragmentManager());
        }, 5000);

        // 获取是否vip
        presenter.refreshVip();

        // Only an intent with is_auto_match set starts matching here. Otherwise a match begins
        // from the presenter callbacks.
        if (getIntent().getBooleanExtra("is_auto_match", false)) {
            // 直接开始匹配
            presenter.startMatch(0);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing all queued ticks stops the countdown loop, which otherwise re-posts itself
        // forever.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NightClubEvent event) {
        switch (event.getEventType()) {
            case 6:
                finish();
                break;
        }
    }

    /**
     * For back, super is not called. Closing is left to onCancelMatchSuccess once the cancel
     * succeeds, instead of the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 点击返回键关闭匹配
                presenter.cancelMatch();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMatchTimeout() {

    }

    @Override
    public void onNightClubConfig(NightClubConfig config) {
    }

    @Override
    public void onMatchFailed(String message) {

    }

    @Override
    public void onProductInfo(ProductInfo product) {
        // 保存加速商品
        this.product = product;
    }

    @Nullable
    @Override
    protected NightClubPresenter createPresenter() {
        return new NightClubPresenter();
    }

    /**
     * Ticks the displayed number. Each message updates rankingsView and posts the next message,
     * every 3 s for a nonzero matchType and every 5 s for type 0. Ticking stops once the
     * referenced activity is gone.
     */
    private class CountdownHandler extends Handler {

        private WeakReference<AppCompatActivity> activityRef;

        public CountdownHandler(AppCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppCompatActivity activity = activityRef.get();
            if (activity != null) {
                // Each tick subtracts 1 or 2. A nonzero type clamps at 1, so 2 minus 2 becomes 1.
                // Type 0 clamps at minCountdownSeconds, so with a floor of 40, 41 minus 2 becomes
                // 40. At the floor, neither branch runs, but the same value is redrawn and the
                // next tick is still scheduled.
                int randomSubInt = StringUtil.randomInt(1, 2);
                boolean fastMatch = matchType != 0;
                int sendDelay = 5;
                if (matchType != 0) {
                    sendDelay = 3;
                }
                if (fastMatch && countdownSeconds > 1) {
                    countdownSeconds -= randomSubInt;
                    if (countdownSeconds < 1) {
                        countdownSeconds = 1;
                    }
                } else if (matchType == 0 && countdownSeconds > minCountdownSeconds) {
                    countdownSeconds -= randomSubInt;
                    if (countdownSeconds < minCountdownSeconds) {
                        countdownSeconds = minCountdownSeconds;
                    }
                }
                rankingsView.setText(String.valueOf(countdownSeconds));
                handler.sendEmptyMessageDelayed(0, sendDelay * 1000);
            }
        }
    }
}
