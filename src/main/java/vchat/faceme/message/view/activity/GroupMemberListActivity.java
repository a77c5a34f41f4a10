/*
 * Lists every member of one group chat in a five-column grid, with add and remove tiles appended
 * after the members. A first pass fills the title count from a member list handed over in the
 * "group_members" intent extra. GroupMemberPresenter then loads fresh data and answers through
 * showGroupMembers, which refills the adapter's list. Membership, removal and user-info events
 * from EventBus trigger reloads or close the screen while the activity is registered, between
 * initData and onDestroy.
 */
package vchat.faceme.message.view.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.innotech.deercommon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.GroupChatMemberChangeEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.faceme.message.R;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.contract.GroupMemberContract;
import vchat.faceme.message.presenter.GroupMemberPresenter;
import vchat.faceme.message.view.adapter.GroupMembersAdapter;

@Route(path = "/message/group_member")
public class GroupMemberListActivity extends TitleBaseActivity<GroupMemberPresenter> implements GroupMemberContract.View {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Replaced in initData by the list from the intent and then handed to the adapter.
     * showGroupMembers later refills this same object rather than assigning a new one, and then
     * notifies the adapter.
     */
    private List<MemberInfo> members = new ArrayList<>();
    private GroupMembersAdapter adapter;

    private long groupId;


    @Override
    public void showGroupMembers(GroupChatInfo info, List<MemberInfo> memberList) {
        if (info == null || memberList == null) {
            return;
        }
        members.clear();
        List<MemberInfo> memberctrl = new ArrayList<>();
        memberctrl.addAll(memberList);

        int count = memberList.size();

        getTitleView().setTitleText(info.getName());
        getTitleView().getLeftSecondTitle().setVisibility(View.VISIBLE);
        getTitleView().getLeftSecondTitle().setText("(" + memberList.size() + ")");

        //当前群主信息是自己
        if (null != UserManager.getInstance().getUserInfo() && info.getOwnerId() == UserManager.getInstance().getUserInfo().userId) {
            // Unlike the detail screen, no truncation happens here. The owner gets an add tile,
            // plus a remove tile when there is more than one member, so 6 members become 8 items.
            memberctrl.add(new MemberInfo(MemberInfo.TYPE_ADD));

            if (count > 1) {
                memberctrl.add(new MemberInfo(MemberInfo.TYPE_REMOVE));
            }
        } else {
            // Non-owners get only the add tile.
            memberctrl.add(new MemberInfo(MemberInfo.TYPE_ADD));

        }
        members.clear();
        members.addAll(memberctrl);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightMode(this);
        return R.color.common_white;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);

        groupId = getIntent().getLongExtra("group_chat_groupid", 0);
        // The incoming list may end in add or remove tiles, so the title count below skips them.
        members = (List<MemberInfo>) getIntent().getSerializableExtra("group_members");
        getTitleView().setTitleText(getString(R.string.members));
        if (members != null && !members.isEmpty()) {
            // Checks at most the last two items and counts those that are not TYPE_MEMBER. For
            // example, 10 members plus add and remove tiles make 12 items, subTract becomes 2, and
            // the title shows (10).
            int subTract = 0;
            for (int i = 0; i < Math.min(2, members.size()); i++) {
                if (members.get(members.size() - 1 - i).type != MemberInfo.TYPE_MEMBER) {
                    subTract++;
                }
            }
            getTitleView().getLeftSecondTitle().setVisibility(View.VISIBLE);
            getTitleView().getLeftSecondTitle().setText("(" + (members.size() - subTract) + ")");
        }
        adapter = new GroupMembersAdapter(members);
        adapter.setGroupId(getIntent().getLongExtra("group_chat_groupid", 0));
        adapter.setShowAll(true);
        recyclerView.setAdapter(adapter);
        presenter.getGroupMembers(groupId);
    }

    @Override
    @Nullable
    protected GroupMemberPresenter createPresenter() {
        return new GroupMemberPresenter();
    }

    @Override
    public void onExecStart(ExecPresenter.Exec<?> exec) {

    }

    @Override
    public void onExecEnd(ExecPresenter.Exec<?> exec) {

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatMemberChangeEvent event) {
        // Reloads only when the member-change map has an entry for this group.
        if (event.getMemberChanges().containsKey(groupId)) {
            presenter.getGroupMembers(groupId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoRemoveEvent event) {
        // Closes the list when this group appears among the removed group ids.
        if (event.getGroupIds().contains(groupId)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangeEvent event) {
        // Reloads for any user-info change, without filtering by user or group.
        presenter.getGroupMembers(groupId);
    }
}
