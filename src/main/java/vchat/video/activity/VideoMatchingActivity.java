/*
 * Runs the screen where the user starts, watches and stops a video match. It coordinates
 * VideoMatchCallPresenter, VideoMatchTimesPresenter and the shared VideoMatchManager singleton. On
 * creation it either restores an ongoing match from the manager's cached VIP info and config, or
 * asks the presenter to load them. showVipInfo and showMatchConfig then set the balance, prices
 * and free count that startMatch checks through checkMatchBalance. A passing check sends the
 * filter and start request to the presenter, whose onSuccess switches the UI into the matching
 * state with rotating tips. The page finishes when the presenter calls showMatching, a
 * MatchVideoEvent arrives or the manager reports a cancelled match.
 */
package vchat.video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Builder;
import com.app.hubert.guide.model.GuidePage;
import com.blankj.utilcode.util.SPUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.entity.UserListBean;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.event.MatchCountChangeEvent;
import vchat.common.event.MatchVideoEvent;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.presenter.VideoMatchTimesPresenter;
import vchat.common.presenter.VideoMatchViewContract;
import vchat.common.util.StringUtil;
import vchat.common.video.VideoMatchManager;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.dialog.GetFreeTimesDialog;
import vchat.common.widget.dialog.TipsChangDialog;
import vchat.common.widget.dialog.VerticalTipsDialog;
import vchat.common.widget.dialog.VipExpireDialog;
import vchat.video.R;
import vchat.video.contract.VideoMatchContract;
import vchat.video.dialog.FilterVideoMatchdialog;
import vchat.video.dialog.VipVideoMatchDialog;
import vchat.video.presenter.VideoMatchCallPresenter;

/**
 * Video match and waiting activity.
 */
@Route(path = "/video/match/matching")
@Deprecated
public class VideoMatchingActivity extends ForegroundActivity<VideoMatchCallPresenter>
		implements VideoMatchContract.View, VideoMatchViewContract.View {

	@BindView(R.id.lavFaceVerification)
	LottieAnimationView animationView;
	@BindView(R.id.iv_video_filter)
	AppCompatImageView videoFiler;
	@BindView(R.id.iv_video_match)
	AppCompatImageView videoMatch;
	@BindView(R.id.iv_video_matching)
	AppCompatImageView videoMatching;
	@BindView(R.id.titlebar)
	ContactTitleBar titleBar;
	@BindView(R.id.matching_tip)
	AppCompatTextView matchingTip;
	@BindView(R.id.localeView)
	FrameLayout localeView;

	@BindView(R.id.iv_vip_tips)
	AppCompatImageView vipTips;

	@BindView(R.id.match_tips)
	AppCompatTextView matchTips;

	@BindView(R.id.ll_every_match)
	ConstraintLayout everyMatch;

	@BindView(R.id.match_price)
	AppCompatTextView matchPrice;

	/**
	 * Free matches left; above zero a plain match is not charged and the price row is hidden.
	 */
	private int freeMatchCount = 0;
	/**
	 * Flag from the match config; the value 1 allows offering the free-times dialog.
	 */
	private int canGetFreeTimes = 0;
	private int matchCost;
	private int filterCost;
	/**
	 * Value chosen in the filter dialog and passed to the presenter as the sex filter; startMatch
	 * resets it to 0 for plain matches.
	 */
	private int filterType;
	/**
	 * 0 for a plain match, 1 for a filtered one; checkMatchBalance picks the price from it.
	 */
	private int matchType;
	private String[] matchingTips;
	private MyHandler handler;
	/**
	 * Diamond balance taken from the VIP info and compared with matchCost or filterCost.
	 */
	private long matchBalance;
	private boolean isVip;
	/**
	 * Set in onStop, so onResume only reports the window state after the page has been stopped at
	 * least once.
	 */
	private boolean stopped;
	/**
	 * Read from the to_match intent extra; makes the first config delivery start a plain match
	 * automatically.
	 */
	private boolean toMatchOnStart;

	@Override
	public void showMatching() {
		// Presenter callback; this page simply closes.
		finish();
	}

	/**
	 * Registered with the manager in onCreate and removed in onDestroy; a cancel action from the
	 * manager closes the page, and other actions are ignored.
	 */
	private VideoMatchManager.IMatchActionListener matchActionListener = action -> {
		switch (action) {
			case CANCEL_MATCHINTG:
				finish();
				break;
			default:
				break;
		}
	};

	/**
	 * Holds the activity weakly so queued tip messages do not keep a finished activity alive;
	 * onDestroy also clears its queue.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<AppCompatActivity> activityRef;

		public MyHandler(AppCompatActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AppCompatActivity ref = activityRef.get();
			if (ref != null) {
				VideoMatchingActivity activity = (VideoMatchingActivity) ref;
				// Without tips the loop stops here and is not rescheduled.
				if (activity.matchingTips == null) {
					return;
				}

				// rotate the matching tip every 3 seconds
				activity.handler.sendEmptyMessageDelayed(0, 3000);
				activity.matchingTip.setText(activity.matchingTips[StringUtil.randomInt(0,
						activity.matchingTips.length - 1)]);
			}
		}
	}

	@Override
	public void onSuccess() {
		// The presenter reports a started match, so the UI switches to the matching state.
		startMatching();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void VipChange(VipChangeEvent event) {
		presenter.refreshData();
	}

	@Override
	public void showVipInfo(VipManager.VipInfo vipInfo) {
		// A positive remain-days count marks the user as VIP; expire state 1 additionally shows
		// the expiry dialog.
		if (vipInfo != null) {
			if (vipInfo.getRemainDays() > 0) {
				isVip = true;
				if (vipInfo.getExpireState() == 1) {
					new VipExpireDialog(4).showDialog(getSupportFragmentManager());
				}
			}
		}

		// Without VIP info the balance keeps its previous value, which is still passed to the
		// manager.
		if (vipInfo != null) {
			matchBalance = vipInfo.getDiamonds();
		}

		VideoMatchManager.getInstance().setLastMatchTime(matchBalance);
	}

	@Override
	public void showNoUsers() {
	}

	@Override
	public void showMatchUsers(List<UserListBean.MatchUser> users) {
	}

	@Override
	public void showLeftMatchCounts(int counts, boolean isMatching) {
		// Stores the new count, broadcasts it as a MatchCountChangeEvent and refreshes the price
		// and tip views.
		freeMatchCount = counts;
		MatchCountChangeEvent matchCountChangeEvent = new MatchCountChangeEvent(counts);
		EventBus.getDefault().post(matchCountChangeEvent);
		updateMatchUi();
	}

	@Override
	public void onCountdownEnd() {
		// When the free-times countdown ends, the times presenter adds match times with false,
		// whereas a grant from the dialog passes true.
		findPresenter(VideoMatchTimesPresenter.class).addVideoTimes(false);
	}

	@Override
	public void updateCountdown(long countdown) {

	}

	@Override
	public void hideMatching() {

	}

	@Override
	public void showMatchConfig(MatchConfig config) {
		if (config != null) {
			matchCost = config.getMatchCost();
			filterCost = config.getFilterCose();
			freeMatchCount = config.getLeftMatchCounts();
			matchingTips = config.getMatchingTips();
			canGetFreeTimes = config.getIsCanHalTime();

			// Offers free times only when the config allows it, no free matches remain and the
			// balance can't pay a plain match. For example, flag 1, 0 free, balance 10 and cost 20
			// show the dialog, but balance 20 does not. Closing the dialog starts the countdown
			// that ends in onCountdownEnd, while a grant adds times at once.
			if (canGetFreeTimes == 1 && freeMatchCount == 0 && matchBalance < matchCost) {
				new GetFreeTimesDialog(config, new GetFreeTimesDialog.Listener() {
					@Override
					public void onCloseClicked() {
						findPresenter(VideoMatchTimesPresenter.class).startCountdown();
					}

					@Override
					public void onFreeTimesGranted() {
						findPresenter(VideoMatchTimesPresenter.class).addVideoTimes(true);
					}
				}).showDialog(getSupportFragmentManager());
			}
		}
		updateMatchUi();
		// toMatchOnStart is cleared on first use, so later config deliveries do not call
		// startMatch(0).
		if (toMatchOnStart) {
			toMatchOnStart = false;
			startMatch(0);
		}
	}


	@Override
	public void showMatchLimit() {
		//balance 不足钱
		showInsufficientDiamondDialog();
	}

	@Override
	public void onError() {
	}

	@Override
	protected void initPresenters() {
		super.initPresenters();
		addPresenter(new VideoMatchTimesPresenter());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 belongs to the history page opened from the title bar's right icon; an
		// OK result starts a new plain match.
		if (requestCode == (100) && resultCode == RESULT_OK) {
			//点击重新开始
			startMatch(0);
		}
	}

	@Override
	public void onBindLocaleView(View localeView) {
		// Only one locale view is kept: the old one is removed before the new one is added.
		this.localeView.removeAllViews();
		this.localeView.addView(localeView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoMatchManager.getInstance().setInMatchingPage(true);
		setContentView(R.layout.activity_video_matching);
		titleBar.getToolbar().setTitleText(getString(R.string.video_quick_date));
		titleBar.getToolbar().setRightImage1(R.mipmap.ic_match_history);
		titleBar.getToolbar().setTitleColor(R.color.colorWhite);
		titleBar.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.transparent));
		titleBar.getToolbar().setLeftImage(R.mipmap.ic_back_white);

		animationView.setAnimation("voice_speak_animation.json");
		animationView.setRepeatCount(LottieDrawable.INFINITE);
		// Created before restoreMatchState, since startMatching may post tip messages to it.
		handler = new MyHandler(this);

		setupStopButton();

		VideoMatchManager.getInstance().setInMatchingPage(true);

		EventBus.getDefault().register(this);
		// Read before setupWindow and restoreMatchState, which both depend on it, the latter
		// through showMatchConfig.
		toMatchOnStart = getIntent().getBooleanExtra("to_match", false);
		setupWindow();
		restoreMatchState();
		// Skipped once the stored guide flag is false; see showGuide.
		showGuide();
		VideoMatchManager.getInstance().addActionListener(matchActionListener);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		VideoMatchManager.getInstance().setInMatchingPage(false);
		if (handler != null) {
			// Drops pending tip messages so the handler stops re-posting after the page is gone.
			handler.removeCallbacksAndMessages(null);
		}
		VideoMatchManager.getInstance().removeActionListener(matchActionListener);
		VideoMatchManager.getInstance().setInMatchingPage(false);
		// Stops any free-times countdown started from the free-times dialog.
		findPresenter(VideoMatchTimesPresenter.class).stopCountdown();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only after an onStop; the first onResume after creation leaves the window state as
		// setupWindow set it.
		if (stopped) {
			presenter.updateWindowState(true, false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopped = true;
		// Each stop reports window state (false, false) to the presenter; onResume reports (true,
		// false) when the page comes back.
		presenter.updateWindowState(false, false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void toVideo(MatchVideoEvent event) {
		finish();
	}

	@OnClick({R.id.iv_video_match, R.id.iv_vip_tips, R.id.iv_video_filter})
	public void onClick(View view) {
		if (view.getId() == R.id.iv_video_match) {
			Analytics.getInstance().logEvent("139");
			startMatch(0);
		}
		if (view.getId() == R.id.iv_vip_tips) {
			// The VIP tips dialog receives the VIP flag and starts a plain match through its
			// callback.
			new VipVideoMatchDialog(isVip, () -> {
				startMatch(0);
			}).showDialog(getSupportFragmentManager());
		}
		if (view.getId() == R.id.iv_video_filter) {
			showFilterDialog();
		}
	}

	@Nullable
	@Override
	protected VideoMatchCallPresenter createPresenter() {
		return new VideoMatchCallPresenter();
	}

	private void showInsufficientDiamondDialog() {
		VerticalTipsDialog.TipsDialogBuilder builder = VerticalTipsDialog.builder();
		builder.setTitleRes(vchat.common.R.string.insufficient);
		builder.setContent(getString(R.string.you_have_insuficient_diamond_please_recharge_start));
		builder.setShowOkButton(true);
		builder.setOkTextRes(vchat.common.R.string.charge);
		builder.setOkBackground(vchat.common.R.drawable.common_shape_bg_dialog_right);
		builder.setOkTextColor(Color.WHITE);
		builder.setOkTextSize(16);
		builder.setCancelText("");
		builder.setCancelOnTouchOutside(true);
		// The OK button opens the recharge page; the cancel button text is empty.
		builder.setOkListener((dialog, v) -> {
			LocalH5Provider.getInstance().openRecharge(getBaseContext(), "", "?from=22");
			return false;
		});
		builder.setCancelListener((dialog, v) -> {
			return false;
		});
		builder.build(this).show();
	}

	private void startMatching() {
		// Swaps the right icon to the stop icon; setupStopButton checks the manager, not this
		// icon, to choose its action.
		setupStopButtonState(true);

		Analytics.Companion.getInstance().logEvent("153");
		titleBar.getToolbar().setRightImage1(R.mipmap.ic_stop_match);
		titleBar.getToolbar().getLeftTitle().setVisibility(View.GONE);
		videoFiler.setVisibility(View.GONE);
		vipTips.setVisibility(View.GONE);
		videoMatch.setVisibility(View.GONE);
		videoMatching.setVisibility(View.VISIBLE);
		animationView.setVisibility(View.VISIBLE);
		matchingTip.setVisibility(View.VISIBLE);
		// Shows a random tip at once, then sendEmptyMessage makes MyHandler pick another tip and
		// keep rotating every 3 seconds; with no tips the text is left unchanged.
		if (matchingTips != null) {
			matchingTip.setText(matchingTips[StringUtil.randomInt(0, matchingTips.length - 1)]);
			handler.sendEmptyMessage(0);
		}

		animationView.playAnimation();

		// Reports the new window state and then empties the locale view container.
		presenter.updateWindowState(false, false);
		localeView.removeAllViews();
	}

	private void showFilterDialog() {
		// The dialog gets the VIP flag, whether a free match remains and both prices. Type 0 from
		// it means a plain match; any other value means a filtered one, with that value kept as
		// filterType.
		FilterVideoMatchdialog videoMatchdialog = new FilterVideoMatchdialog(isVip, freeMatchCount > 0, matchCost, filterCost, type -> {
			filterType = type;
			if (type == 0) {
				startMatch(0);
			} else {
				startMatch(1);
			}
		});
		videoMatchdialog.showDialog(getSupportFragmentManager());
	}

	private boolean checkMatchBalance() {
		// Resets the manager's charge record, then records what this match will charge before the
		// balance test, so the record is set even when the test fails.
		VideoMatchManager.getInstance().setTotalCharged(0);
		VideoMatchManager.getInstance().setHasCharged(false);

		// Example with balance 50, matchCost 20 and filterCost 60: a plain match with free matches
		// left passes without a charge; without them it records 20 and passes; a filtered match
		// records 60 and fails.
		if (matchType == 0 && freeMatchCount > 0) {
			return true;
		} else if (matchType == 0) {
			VideoMatchManager.getInstance().setHasCharged(true);
			VideoMatchManager.getInstance().setTotalCharged(matchCost);
			return matchBalance >= matchCost;
		} else {
			VideoMatchManager.getInstance().setHasCharged(true);
			VideoMatchManager.getInstance().setTotalCharged(filterCost);
			return matchBalance >= filterCost;
		}
	}

	private void restoreMatchState() {
		// While a match is running, cached VIP info is applied before the config, so the balance
		// is known when showMatchConfig checks for the free-times dialog.
		if (VideoMatchManager.getInstance().isMatching()) {//判断正在匹配中
			showVipInfo(VideoMatchManager.getInstance().getVipInfo());
			showMatchConfig(VideoMatchManager.getInstance().getMatchConfig());
			startMatching();
		} else {
			// Otherwise the presenter loads the data, which arrives through showVipInfo and
			// showMatchConfig.
			presenter.refreshData();
		}
	}

	private void setupWindow() {
		// Lets the layout draw behind a transparent status bar; on KitKat only the translucent
		// status flag is added.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Window window = getWindow();
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				WindowManager.LayoutParams winParam = getWindow().getAttributes();
				winParam.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			}
		}

		// Skipped when a match will start at once or is already running.
		if (!toMatchOnStart && !VideoMatchManager.getInstance().isMatching()) {
			presenter.updateWindowState(true, true);
		}
	}

	private void startMatch(int matchType) {
		this.matchType = matchType;
		// A plain match clears any earlier filter choice so it is not sent to the presenter.
		if (matchType == 0) {
			filterType = 0;
		}

		// A failed check shows the recharge dialog instead of starting.
		if (!checkMatchBalance()) {
			showInsufficientDiamondDialog();
		} else {
			presenter.setFilterSex(filterType);
			presenter.startMatching();
		}
	}

	private void updateMatchUi() {
		// With free matches the price row is hidden and only non-VIP users see the free-count tip;
		// without them the price of a plain match is shown.
		if (freeMatchCount > 0) {
			if (isVip) {
				matchTips.setVisibility(View.GONE);
			} else {
				matchTips.setVisibility(View.VISIBLE);
			}
			everyMatch.setVisibility(View.GONE);
			matchTips.setText(getString(R.string.today_s_free_match, freeMatchCount + ""));
		} else {
			everyMatch.setVisibility(View.VISIBLE);
			matchPrice.setText(matchCost + "");
			matchTips.setVisibility(View.GONE);
		}

		// Publishes the count to the shared manager on every refresh.
		VideoMatchManager.getInstance().setFreeMatchCount(freeMatchCount);
	}

	private void showGuide() {
		// The stored flag defaults to true and is written false right after the guide is shown, so
		// the guide appears only once.
		if (!SPUtils.getInstance().getBoolean("is_show_match_guide", true)) {
			return;
		}

		Builder builder = NewbieGuide.with(this);
		builder.setLabel("page");
		builder.alwaysShow(true);
		GuidePage page = GuidePage.newInstance();
		page.setLayoutRes(R.layout.view_guide_video_match);
		// Tapping the guide's match button starts a plain match and dismisses the guide; the
		// filter page does the same with the filter dialog.
		page.setOnLayoutInflatedListener((view, controller) -> view.findViewById(R.id.iv_video_match).setOnClickListener((v) -> {
			startMatch(0);
			controller.remove();
		}));

		page.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.common_black_light));
		builder.addGuidePage(page);
		GuidePage filterGuidePage = GuidePage.newInstance();
		filterGuidePage.setLayoutRes(R.layout.view_guide_filter_match);
		filterGuidePage.setOnLayoutInflatedListener((view, controller) -> view.findViewById(R.id.iv_video_filter).setOnClickListener((v) -> {
			showFilterDialog();
			controller.remove();
		}));

		filterGuidePage.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.common_black_light));
		builder.addGuidePage(filterGuidePage);
		builder.show();

		SPUtils.getInstance().put("is_show_match_guide", false);
	}

	private void setupStopButtonState(boolean matching) {
		titleBar.getToolbar().setRightImage1(matching ? R.mipmap.ic_stop_match : R.mipmap.ic_match_history);
	}

	private void setupStopButton() {
		titleBar.getToolbar().getRightImage1().setOnClickListener(v -> {
			// The right icon stops an ongoing match after confirmation. Otherwise it opens the
			// match history, whose result arrives in onActivityResult with code 100.
			if (VideoMatchManager.getInstance().isMatching()) {
				Dialog dialog = TipsChangDialog.builder()
						.setContent(getString(R.string.are_you_sure_to_stop_matching))
						.setOkListener((dialog1, view) -> {
							VideoMatchingActivity.this.presenter.stopMatching();
							return false;
						}).build(this);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
				}
				dialog.show();
			} else {
				Intent intent = new Intent(this, VideoMatchHistoryActivity.class);
				startActivityForResult(intent, 100);
			}
		});
	}
}
