/*
 * Shows a list of past video matches that the presenter loads when the page is created, with one
 * row per match showing avatar, name and duration. The presenter answers through the view
 * callbacks: showMatchUsers fills the list or reveals the empty view, and showVipInfo decides
 * whether a blur overlay and a VIP prompt cover the list. A VipChangeEvent from EventBus makes the
 * presenter refresh, which feeds showVipInfo again. Row taps and chat buttons act only while isVip
 * is true. The flag is read at click time, so a later VIP change takes effect without rebinding
 * rows.
 */
package vchat.video.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.github.mmin18.widget.RealtimeBlurView;
import com.kevin.core.imageloader.OnImageLoadedListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.constant.Values;
import vchat.common.entity.UserListBean;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.TimeUtil;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.video.R;
import vchat.video.contract.VideoMatchContract;
import vchat.video.presenter.VideoMatchCallPresenter;

@Deprecated
public class VideoHistoryActivity extends ForegroundActivity<VideoMatchCallPresenter> implements VideoMatchContract.View, OnImageLoadedListener {


	@BindView(R.id.titlebar)
	ContactTitleBar titleBar;
	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.blur_view)
	RealtimeBlurView blurView;
	@BindView(R.id.vip_visible)
	AppCompatTextView vipVisible;
	@BindView(R.id.no_data_view)
	LinearLayout noDataView;

	private Adapter adapter;

	/**
	 * Set by showVipInfo when the user is a VIP; the row click handlers read it on each click, so
	 * it gates opening profiles and chats.
	 */
	private boolean isVip;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_match_history);

		titleBar.getToolbar().setTitleRes(R.string.match_history);
		titleBar.getToolbar().setTitleColor(vchat.common.R.color.common_color_212121);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new Adapter(this);
		recyclerView.setAdapter(adapter);

		// The go button reports RESULT_OK to the caller before closing, so the caller can react to
		// it.
		findViewById(R.id.tv_go).setOnClickListener(v -> {
			setResult(RESULT_OK);
			finish();
		});

		vipVisible.setOnClickListener(v -> LocalH5Provider.getInstance().openVipCenter(this, getString(vchat.common.R.string.vip_center),"?from=59"));
		// Registered here and unregistered in onDestroy, so VipChange only runs while the page
		// exists.
		EventBus.getDefault().register(this);
		presenter.loadMatchHistory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Nullable
	@Override
	protected VideoMatchCallPresenter createPresenter() {
		return new VideoMatchCallPresenter();
	}

	@Override
	public void showMatchUsers(List<UserListBean.MatchUser> users) {
		// A null list changes nothing; an empty one reveals the no-data view and leaves the
		// adapter as it was.
		if(users!=null){
			if(users.size()>0){
				adapter.setNewData(users);
			}else{
				noDataView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void showNoUsers() {


	}

	@Override
	public void hideMatching() {
		// Once this view is visible, showVipInfo no longer turns the blur overlay and VIP prompt
		// on.
		noDataView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showMatching() {

	}

	@Override
	public void onSuccess() {

	}

	@Override
	public void onBindLocaleView(View view) {

	}

	@Override
	public void onError() {

	}


	@Override
	public void showMatchConfig(MatchConfig config) {


	}





	@Subscribe(threadMode = ThreadMode.MAIN)
	public void VipChange(VipChangeEvent event) {
		presenter.refreshData();
	}

	@Override
	public void showVipInfo(VipManager.VipInfo vipInfo) {
		if (vipInfo != null && vipInfo.isVip()) {
			isVip = true;
			blurView.setVisibility(View.GONE);
			vipVisible.setVisibility(View.GONE);
		} else {
			// Non-VIP users get the blur and the VIP prompt only when the list has data; with the
			// empty view showing there is nothing to cover.
			if (noDataView.getVisibility() == View.GONE) {
				blurView.setVisibility(View.VISIBLE);
				vipVisible.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onImageLoaded(int progress, int total) {
		// Each avatar load asks the blur view to redraw 300 ms later, so the overlay blurs the
		// newly drawn image; nothing happens while the blur is hidden.
		if (blurView != null && blurView.getVisibility() == View.VISIBLE)
			blurView.postInvalidateDelayed(300);
	}

	@Override
	public void showMatchLimit() {

	}

	@Override
	public void onImageLoadFailed(Throwable thr) {
		// A failed load triggers the same delayed redraw, so the blur still refreshes after each
		// attempt.
		if (blurView != null && blurView.getVisibility() == View.VISIBLE)
			blurView.postInvalidateDelayed(300);
	}

	private class Adapter extends BaseQuickAdapter<UserListBean.MatchUser, BaseViewHolder> {

		private VideoHistoryActivity activity;

		public Adapter(VideoHistoryActivity activity) {
			super(R.layout.item_match_history_layout);
			this.activity = activity;
		}

		@Override
		protected void convert(BaseViewHolder helper, UserListBean.MatchUser item) {
			UserAvatarView avatar = (UserAvatarView) helper.getView(R.id.avatar);
			// Each bound avatar reports its image loads back to the activity, which drives the
			// blur redraws.
			avatar.getMFaceImageView().setOnImageLoadedListener(activity);
			avatar.setUser(item);
			UserNameView nameTv = (UserNameView) helper.getView(R.id.name);

			nameTv.setText(item.getNickname());

			// Any non-zero vip value gives the name the VIP colour; zero uses the default text
			// colour.
			if (item.getVip() != 0) {
				nameTv.setTextColor(ContextCompat.getColor(VideoHistoryActivity.this.getBaseContext(), R.color.common_color_CA8A00));
			} else {
				nameTv.setTextColor(ContextCompat.getColor(VideoHistoryActivity.this.getBaseContext(), R.color.common_color_212121));
			}

			helper.setText(R.id.time, TimeUtil.formatDuration(item.getDuration()));
			// Listeners are set again on every bind, replacing the ones on a recycled row, so each
			// refers to the item now shown.
			helper.itemView.setOnClickListener(v -> {
				if (isVip) {
					Postcard postcard = ARouter.getInstance().build("/contacts/detail");
					postcard.withLong("user_id", item.getUserId());
					postcard.navigation();
				}
			});

			helper.getView(R.id.to_chat).setOnClickListener(v -> {
				// Logs event 130 with the matched user's id, then opens the conversation keyed by
				// that user's ry id.
				if (isVip) {
					HashMap<String, String> map = new HashMap<>();
					map.put("uid", String.valueOf(item.getUserId()));
					Analytics.getInstance().logEvent("130", map);
					Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
					postcard.withString("targetId", item.getRyId());
					postcard.withInt("type", Values.CONVERSATION_TYPE);
					postcard.navigation(VideoHistoryActivity.this);
				}
			});
		}
	}
}
