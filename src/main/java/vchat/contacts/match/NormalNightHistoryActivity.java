/*
 * Lists the people a regular user met before, with their names and durations. Rows are visible to
 * all users but usable only by VIPs. onCreate builds a RecyclerView with the inner adapter and
 * asks the presenter for history. The user list fills the adapter or shows the empty view. VIP
 * info then either blurs the list and shows a VIP prompt, or removes both and sets isVip.
 * VipChangeEvent triggers a fresh VIP lookup. Avatar load callbacks redraw the blur so it keeps up
 * with images drawn under it.
 */
package vchat.contacts.match;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import vchat.common.entity.NightHistoryListBean;
import vchat.common.entity.NightUserListBean;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.VipChangeEvent;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.TimeUtil;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.UserAvatarView;
import vchat.common.widget.UserNameView;
import vchat.contacts.R;
import vchat.contacts.match.contract.NighClubHistoryContract;

public class NormalNightHistoryActivity extends ForegroundActivity<NightClubHistoryPresenter>implements NighClubHistoryContract.View, OnImageLoadedListener {
    ContactTitleBar titleBar;
    LinearLayout noDataView;
    RealtimeBlurView blurView;
    AppCompatTextView vipVisibleView;
    RecyclerView recyclerView;
    private Adapter adapter;
    private boolean isVip;

    @Override
    public void onHostHistoryLoaded(List<NightHistoryListBean.HistoryItem> list) { }

    /**
     * A null list changes nothing. An empty list shows noDataView and leaves the adapter empty.
     */
    @Override
    public void onUserHistoryLoaded(List<NightUserListBean.HistoryUser> userList) {
        if (userList != null) {
            if (userList.size() > 0) {
                adapter.setNewData(userList);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VipChange(VipChangeEvent changeEvent) {
        presenter.refreshVip();
    }

    /**
     * The blur and prompt are shown only when noDataView is GONE, so an empty history never gets
     * blurred. isVip is only ever set to true here. Once VIP is seen, rows stay usable for the
     * life of the screen even if the blur comes back.
     */
    @Override
    public void onVipInfoLoaded(VipManager.VipInfo info) {
        if (info == null || info.getRemainDays() <= 0L) {
            // 不是vip，有数据时显示模糊
            if (noDataView.getVisibility() == View.GONE) {
                blurView.setVisibility(View.VISIBLE);
                vipVisibleView.setVisibility(View.VISIBLE);
            }
        } else {
            // 是vip，恢复
            isVip = true;
            blurView.setVisibility(View.GONE);
            vipVisibleView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_night_history);
        titleBar = findViewById(R.id.title_bar);
        vipVisibleView = findViewById(R.id.vip_visible);
        noDataView = findViewById(R.id.no_data_view);
        blurView = findViewById(R.id.blur_view);
        recyclerView = findViewById(R.id.recyclerView);
        EventBus.getDefault().register(this);
        titleBar.getToolbar().setBgColor(vchat.common.R.color.common_color_212121);
        titleBar.getToolbar().setTitleText(getString(R.string.string_history));
        LinearLayoutManager manager = new LinearLayoutManager(getBaseContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new Adapter(this);
        recyclerView.setAdapter(adapter);
        // The prompt opens the VIP center page with the query string shown, as a way out of the
        // blurred state.
        vipVisibleView.setOnClickListener(v -> LocalH5Provider.getInstance().openVipCenter(this, getString(vchat.common.R.string.vip_center), "?from=36"));
        presenter.loadHistory();
    }

    /**
     * Each avatar that finishes loading, or fails, schedules a blur redraw 300 ms later, so the
     * blur shows the newly drawn content. If the blur is hidden, no redraw is needed.
     */
    @Override
    public void onImageLoaded(int status, int faceEffectCount) {
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            blurView.postInvalidateDelayed(300);
        }
    }

    @Override
    public void onImageLoadFailed(Throwable throwable) {
        if (blurView != null && blurView.getVisibility() == View.VISIBLE) {
            blurView.postInvalidateDelayed(300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    protected NightClubHistoryPresenter createPresenter() {
        return new NightClubHistoryPresenter();
    }

    /**
     * Binds each HistoryUser row. The activity is passed in so every avatar reports loads back to
     * onImageLoaded.
     */
    private class Adapter extends BaseQuickAdapter<NightUserListBean.HistoryUser, BaseViewHolder> {
        private NormalNightHistoryActivity activity;

        public Adapter(NormalNightHistoryActivity activity) {
            super(R.layout.contacts_item_match_history_layout);
            this.activity = activity;
        }

        @Override
        protected void convert(BaseViewHolder helper, final NightUserListBean.HistoryUser user) {
            UserAvatarView userAvatarView = helper.getView(R.id.avatar);
            userAvatarView.getMFaceImageView().setOnImageLoadedListener(activity);
            userAvatarView.setUser(user.getOther_user_info());

            UserNameView nameView = helper.getView(R.id.name);
            nameView.setText(user.getOther_user_info().getNickname());
            //设置名字颜色
            int vipLevel = user.getOther_user_info().getVip();
            // Any nonzero vip value gets the highlight colour, and 0 gets the standard dark
            // colour.
            if( vipLevel != 0) {
                nameView.setTextColor((ContextCompat.getColor(NormalNightHistoryActivity.this.getBaseContext(), R.color.common_color_CA8A00)));
            } else {
                nameView.setTextColor((ContextCompat.getColor(NormalNightHistoryActivity.this.getBaseContext(), R.color.common_color_212121)));
            }

            // The time column shows the length of that earlier meeting, formatted by
            // TimeUtil.formatDuration.
            helper.setText(R.id.time, TimeUtil.formatDuration(user.getDuration()));

            // isVip is checked at click time, not bind time, so rows bound before VIP info arrived
            // still work once it is known.
            helper.itemView.setOnClickListener(v -> {
                if (isVip) {
                    Postcard postcard = ARouter.getInstance().build("/contacts/detail");
                    postcard.withLong("user_id", user.getOther_user_info().getUserId());
                    postcard.navigation();
                }
            });

            // Non-VIP taps do nothing. For VIPs, an analytics event carrying the other user's id
            // is logged first. The conversation is then opened by ryId, not userId, with the type
            // from Values.
            helper.getView(R.id.to_chat).setOnClickListener(v -> {
                if (!isVip) {
                    return;
                }
                HashMap params = new HashMap<>();
                params.put("uid", user.getOther_user_info().getUserId());
                Analytics.getInstance().logEvent("130", params);
                Postcard postcard = ARouter.getInstance().build("/message/conversation/detail");
                postcard.withString("targetId", user.getOther_user_info().getRyId());
                postcard.withInt("type", Values.CONVERSATION_TYPE);
                postcard.navigation(NormalNightHistoryActivity.this);
            });
        }
    }
}
