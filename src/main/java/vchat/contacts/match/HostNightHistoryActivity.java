/*
 * Lists a host's night club history: onCreate sets up the title bar and the list, then asks the
 * presenter to load, and onHostHistoryLoaded fills the adapter. Each row shows the guest's avatar,
 * name, formatted duration and coins, with a button that opens a conversation with that guest
 * through the router.
 */
package vchat.contacts.match;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import vchat.common.constant.Values;
import vchat.common.entity.NightHistoryListBean;
import vchat.common.entity.NightUserListBean;
import vchat.common.manager.VipManager;
import vchat.common.mvp.ForegroundActivity;
import vchat.common.util.TimeUtil;
import vchat.common.widget.ContactTitleBar;
import vchat.common.widget.UserAvatarView;
import vchat.contacts.R;
import vchat.contacts.match.contract.NighClubHistoryContract;

/**
 * A night club host's history: the guests of their club, how long each stayed and what each paid.
 */
public class HostNightHistoryActivity extends ForegroundActivity<NightClubHistoryPresenter> implements NighClubHistoryContract.View {
    private View noDataView;
    /**
     * One adapter for the activity's life; its data is replaced when history arrives.
     */
    private final Adapter adapter = new Adapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_night_history);
        ContactTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.getToolbar().setTitleText(getString(R.string.string_history));
        noDataView = findViewById(R.id.no_data_view);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Loading starts only after the list and the no-data view exist, since the callback uses
        // both.
        presenter.loadHistory();
    }

    @Nullable
    @Override
    protected NightClubHistoryPresenter createPresenter() {
        return new NightClubHistoryPresenter();
    }

    @Override
    public void onHostHistoryLoaded(List<NightHistoryListBean.HistoryItem> list) {
        // A null list changes nothing: the rows and the no-data view stay as they were.
        if (list != null) {
            // An empty list shows the no-data view; setNewData then replaces every row.
            noDataView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            adapter.setNewData(list);
        }
    }

    @Override
    public void onUserHistoryLoaded(List<NightUserListBean.HistoryUser> userList) {
    }

    @Override
    public void onVipInfoLoaded(VipManager.VipInfo info) {
    }

    private static class Adapter extends BaseQuickAdapter<NightHistoryListBean.HistoryItem, BaseViewHolder> {
        Adapter() {
            super(R.layout.contacts_item_match_history_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, NightHistoryListBean.HistoryItem item) {
            ((UserAvatarView) helper.getView(R.id.avatar)).setUser(item.getUser());
            helper.setText(R.id.name, item.getUser().getNickname());
            // Duration and coins share one text, separated by two spaces.
            helper.setText(R.id.time, TimeUtil.formatDuration(item.getDuration()) + "  " + item.getCoins());
            // Opens the conversation screen for the guest's ryId, with the conversation type from
            // Values.
            helper.getView(R.id.to_chat).setOnClickListener(v -> ARouter.getInstance().build("/message/conversation/detail")
                    .withString("targetId", item.getUser().getRyId())
                    .withInt("type", Values.CONVERSATION_TYPE)
                    .navigation(v.getContext()));
        }
    }
}
