/*
 * Shows recommended group chats in a vertical list and lets the user open or join them. Ids passed
 * in the "group_chat_groupid" integer-list extra go to GroupRecommendPresenter.getRecommendGroups;
 * InterestActivity puts the chosen interest label ids there. The answer arrives in
 * showGroupRecommendList. A join tap goes to the presenter, and showJoinedGroup then marks the
 * matching entries as joined, so later taps open the conversation instead.
 */
package vchat.faceme.message.view.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.response.RecommendGroup;
import vchat.common.mvp.ExecPresenter;
import vchat.faceme.message.R;
import vchat.faceme.message.contract.GroupRecommendContract;
import vchat.faceme.message.presenter.GroupRecommendPresenter;
import vchat.faceme.message.view.adapter.RecommendGroupAdapter;

public class GroupRecommendActivity extends TitleBaseActivity<GroupRecommendPresenter> implements GroupRecommendContract.View {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Handed to the adapter at creation. Both result callbacks change this same list in place and
     * then notify the adapter.
     */
    private List<RecommendGroup> groups = new ArrayList<>();
    private RecommendGroupAdapter adapter;


    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightMode(this);
        return R.color.common_white;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_recommend;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        getTitleView().setTitleText("Group Recommended");

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RecommendGroupAdapter(groups);
        // Join button: when getIsIn() is 1 the group is already joined, and the user is routed to
        // its group conversation with the getRongyunGroupId value as targetId. Any other value
        // asks the presenter to join by numeric group id.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.join) {
                if (groups != null && groups.get(position) != null && groups.get(position).getIsIn() == 1 && groups.get(position).getGroupInfo() != null) {
                    Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
                    postcard.withString("targetId", groups.get(position).getGroupInfo().getRongyunGroupId());
                    postcard.navigation();
                } else {
                    presenter.joinGroup(groups.get(position).getGroupInfo().getGroupId());
                }
            }
        });

        // Tapping the row itself navigates only for joined groups. For any other group nothing
        // happens, and joining needs the button.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (groups != null && groups.get(position) != null && groups.get(position).getIsIn() == 1 && groups.get(position).getGroupInfo() != null) {
                Postcard postcard = ARouter.getInstance().build("/message/groupconversation/detail");
                postcard.withString("targetId", groups.get(position).getGroupInfo().getRongyunGroupId());
                postcard.navigation();
            }
        });

        recyclerView.setAdapter(adapter);
        ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("group_chat_groupid");
        // A missing extra becomes an empty array, so the presenter always gets a non-null
        // argument.
        presenter.getRecommendGroups(null == ids ? new Integer[0] : ids.toArray(new Integer[0]));

    }

    @Override
    @Nullable
    protected GroupRecommendPresenter createPresenter() {
        return new GroupRecommendPresenter();
    }

    @Override
    public void onExecStart(ExecPresenter.Exec<?> exec) {

    }

    @Override
    public void onExecEnd(ExecPresenter.Exec<?> exec) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
    }

    @Override
    public void showGroupRecommendList(List<RecommendGroup> group) {
        // Replaces the whole list with the new result rather than appending to it.
        groups.clear();
        groups.addAll(group);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showJoinedGroup(long groupId) {
        // Marks every entry whose group id matches, not just the first, and redraws the list once
        // afterwards.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i) != null && groups.get(i).getGroupInfo() != null && groups.get(i).getGroupInfo().getGroupId() == groupId) {
                groups.get(i).setIsIn(1);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
