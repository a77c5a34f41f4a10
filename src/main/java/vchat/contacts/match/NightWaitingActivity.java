/*
 * Shows a waiting screen while a request to one specific host is pending. onCreate takes the host
 * from NightClubManager's partner user, shows its avatar, runs a 15-second countdown and calls
 * startMatch with the host's id. The toolbar and back key both call cancelWaiting with that id,
 * and a successful cancel finishes the screen. A match callback with a partner opens the club
 * video screen, and a NightClubEvent of type 6 closes the screen.
 */
package vchat.contacts.match;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.ui.FaceToolbar;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.entity.NightClubConfig;
import vchat.common.entity.ProductInfo;
import vchat.common.event.NightClubEvent;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.live.NightClubManager;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.contacts.R;
import vchat.contacts.match.contract.NightClubContract;

@Route(path = "/contacts/match/night_waiting")
public class NightWaitingActivity extends ForegroundActivity<NightClubPresenter> implements NightClubContract.View {
    private ConstraintLayout rootView;
    private AppCompatTextView tipsView, countdownView;
    private FaceToolbar toolbar;
    private FaceImageView avatarView;
    private long hostId;
    private ValueAnimator countdownAnimator;

    /**
     * The animator is built once and reused, so calling this again restarts the same 15-to-0 run
     * instead of stacking listeners. With the linear interpolator, the value falls evenly, about
     * one step per second over 15000 ms. When it reaches 0, nothing else happens in this class.
     */
    private void startCountdown() {
        if (countdownAnimator == null) {
            int waitSeconds = 15;
            countdownAnimator = ValueAnimator.ofInt(waitSeconds, 0).setDuration(waitSeconds * 1000);
            countdownAnimator.setInterpolator(new LinearInterpolator());
            countdownAnimator.addUpdateListener(this::onCountdownUpdate);
        }
        countdownAnimator.start();
    }

    private void onCountdownUpdate(ValueAnimator animator) {
        // ofInt yields Integer animated values, so the cast is exact, and each value is formatted
        // into the expect_to_wait_for string.
        int currentSeconds = (int) animator.getAnimatedValue();
        countdownView.setText(getString(R.string.expect_to_wait_for, String.valueOf(currentSeconds)));
    }

    @Override
    public void onCancelMatchSuccess() {
        finish();
    }

    @Override
    public void onMatchStarted(User partner) {
        // A null partner leaves the screen waiting.
        if (partner != null) {
            // 主播接受了，进入夜店
            ARouter.getInstance().build("/video/club").navigation(this);
        }
    }

    @Override
    public void onVipInfoLoaded(VipManager.VipInfo info) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenMode(1);
        setContentView(R.layout.activity_night_waiting);
        rootView = findViewById(R.id.root_view);
        tipsView = findViewById(R.id.tv_tips);
        countdownView = findViewById(R.id.tv_countdown);
        toolbar = findViewById(R.id.toolbar);
        avatarView = findViewById(R.id.face_image_view);

        EventBus.getDefault().register(this);
        rootView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        toolbar.setLeftImage(R.mipmap.ic_back_white);
        toolbar.setRightText(getString(R.string.string_history));
        // hostId is read at click time, so the click sees the value assigned further down.
        toolbar.setBackClickListener(view -> {
            presenter.cancelWaiting(hostId);
        });
        toolbar.setOnRightClickListener(view -> {
            // “历史”按钮：主播跳转主播夜店历史，否则跳转普通用户夜店历史
            if (UserManager.getInstance().getUserInfo().isNightClubHost()) {
                startActivity(new Intent(NightWaitingActivity.this, HostNightHistoryActivity.class));
            } else {
                startActivity(new Intent(NightWaitingActivity.this, NormalNightHistoryActivity.class));
            }
        });
        startCountdown();
        UserBase nightClubHost = NightClubManager.getInstance().getPartnerUser();
        // hostId must be set before startMatch, and it is the same id later sent by cancelWaiting.
        // getPartnerUser is expected to be non-null here, since its id and avatar are read
        // directly.
        hostId = nightClubHost.getUserId();
        avatarView.reset();
        avatarView.loadImage(nightClubHost.getAvatar());
        presenter.startMatch(hostId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further update callbacks from writing to countdownView after the screen
        // is destroyed.
        if (countdownAnimator != null) {
            countdownAnimator.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NightClubEvent event) {
        switch (event.getEventType()) {
            case 6:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // super is not called for back, so the screen stays until onCancelMatchSuccess
            // finishes it.
            case KeyEvent.KEYCODE_BACK:
                presenter.cancelWaiting(hostId);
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

    @Nullable
    @Override
    protected NightClubPresenter createPresenter() {
        return new NightClubPresenter();
    }

    @Override
    public void onMatchFailed(String message) {

    }

    @Override
    public void onProductInfo(ProductInfo product) {

    }
}
