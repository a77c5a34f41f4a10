/*
 * Shows a group chat's settings screen: avatar, name, member preview grid, mute switch, share and
 * leave actions. Requests flow one way: initData, onResume and several EventBus events ask
 * GroupDetailPresenter for the group, and the answer arrives in showGroupDetail. That method
 * repaints everything and caches the GroupChatInfo that renaming needs later. The activity
 * registers with EventBus in initData and unregisters in onDestroy, so the subscriber methods fire
 * only between those two calls. Renaming goes out to ChangeGroupNameActivity with request code 1
 * and comes back through onActivityResult, while leaving goes through ExitFromGroupDialog and ends
 * in onQuitGroup.
 */
package vchat.faceme.message.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.utils.StatusBarUtil;
import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.base.view.TitleBaseActivity;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.event.GroupChatInfoChangeEvent;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.GroupChatMemberChangeEvent;
import vchat.common.event.GroupEnterMissUserEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.manager.UserManager;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.util.AvatarGenerator;
import vchat.common.widget.CommonToast;
import vchat.common.widget.dialog.TipsDialog;
import vchat.faceme.message.R;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.contract.GroupDetailContract;
import vchat.faceme.message.presenter.GroupDetailPresenter;
import vchat.faceme.message.view.widget.ItemMembers;
import vchat.faceme.message.widget.ExitFromGroupDialog;

@Route(path = "/message/group_detail")
public class GroupDetailActivity extends TitleBaseActivity<GroupDetailPresenter> implements GroupDetailContract.View {

    @BindView(R.id.image)
    FaceImageView image;
    @BindView(R.id.members)
    ItemMembers members;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.delete_remove)
    TextView deleteRemove;
    @BindView(R.id.ll_name)
    LinearLayout llName;
    @BindView(R.id.iv_edit_name)
    ImageView ivEditName;

    /**
     * Last mute state known to the screen. The switch listener compares against it, so a
     * programmatic setChecked with an unchanged value never reaches the presenter.
     */
    private boolean muted = false;

    @BindView(R.id.mute_image)
    SwitchCompat muteSwitch;

    /**
     * Read from the "group_chat_groupid" extra, defaulting to 0. Every presenter call and event
     * filter on this screen keys on it.
     */
    private long groupId;

    /**
     * Null until the first showGroupDetail call. The rename click returns early while it is null.
     */
    private GroupChatInfo groupInfo;


    private void loadGroupInfo() {
        presenter.getGroupDetail(groupId);
    }

    @Override
    public void onQuitGroup() {
        finish();
    }

    @Override
    public void showDissolved() {

    }

    @Override
    public void showGroupDetail(GroupChatInfo info, List<MemberInfo> member) {
        if (null == info || null == member) {
            return;
        }
        // A full copy taken before member is truncated below. The ItemMembers widget gets this
        // complete list through setGroupMembers, while member itself becomes the short preview.
        List<MemberInfo> memberctrl = new ArrayList<>();
        memberctrl.addAll(member);
        int count = member.size();
        this.groupInfo = info;
        // muted is updated before setChecked, so the listener sees muted == isChecked and does not
        // send the server's own value back as a mute change.
        muted = groupInfo.isMute();
        muteSwitch.setChecked(muted);
        AvatarGenerator.loadGroupAvatar(this, image, groupInfo);
        name.setText(info.getName());
        getTitleView().setRightImage1(R.mipmap.message_share_group);
        // The share button is re-bound on every refresh. It wraps groupId in a
        // TransmitResourceBean and opens the transmit search route with it.
        getTitleView().setOnRightImage1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransmitResourceBean resourceBean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(groupId));
                ARouter.getInstance().build("/contacts/search/transmit").withParcelable("key_resource_bean", resourceBean).navigation(v.getContext());
            }
        });
        getTitleView().setTitleText(info.getName());
        getTitleView().getLeftSecondTitle().setVisibility(View.VISIBLE);
        // Uses member.size() before the truncation below, so the header shows the full member
        // count.
        getTitleView().getLeftSecondTitle().setText("(" + member.size() + ")");
        boolean nomore;
        // The user counts as owner only when user info is loaded and its userId equals the group's
        // owner id. Owners get one fewer preview slot because they also get a remove tile.
        if (null != UserManager.getInstance().getUserInfo() && info.getOwnerId() == UserManager.getInstance().getUserInfo().userId) {
            //群主
            if (count <= 8) {
                nomore = true;
            } else {
                nomore = false;
                // Truncates the caller's list in place through a subList view. For example, an
                // owner of a 12-member group keeps members 0–7 and then gets add and remove tiles,
                // 10 items in all, while memberctrl holds 12 members plus the same two tiles.
                member
                        .subList(8, count)
                        .clear();
            }
            member.add(new MemberInfo(MemberInfo.TYPE_ADD));
            memberctrl.add(new MemberInfo(MemberInfo.TYPE_ADD));
            // A remove tile is offered only when the group has more than one member.
            if (count > 1) {
                member.add(new MemberInfo(MemberInfo.TYPE_REMOVE));
                memberctrl.add(new MemberInfo(MemberInfo.TYPE_REMOVE));
            }

        } else {
            // Non-owners cannot open the rename screen: the name row is disabled and its edit icon
            // hidden.
            llName.setEnabled(false);
            ivEditName.setVisibility(View.GONE);
            // Example: a non-owner in a 9-member group sees all 9 plus an add tile, and nomore
            // stays true. With 10 members the tenth is dropped and nomore becomes false.
            if (count <= 9) {
                nomore = true;
            } else {
                nomore = false;
                member
                        .subList(9, count)
                        .clear();
            }
            member.add(new MemberInfo(MemberInfo.TYPE_ADD));
            memberctrl.add(new MemberInfo(MemberInfo.TYPE_ADD));

        }

        this.members.setGroupId(info.getGroupId());

        // When nomore is true, the widget is told to hide its "more" entry, because the preview
        // already holds every member.
        this.members.setMoreHidden(nomore);
        this.members.setGroupMembers(memberctrl);
        this.members.setData(member);
    }

    @Override
    protected int getStatusBarColor() {
        StatusBarUtil.setLightMode(this);
        return R.color.common_white;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_detail;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        getIntent().getStringExtra("targetId");

        groupId = getIntent().getLongExtra("group_chat_groupid", 0);

        getTitleView().setTitleText(getString(R.string.group_chat_info));
        // Only a real change from the recorded state calls the presenter. The field is updated
        // either way, so it keeps tracking the switch.
        muteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (muted != isChecked) {
                presenter.setGroupMute(groupId, isChecked);
            }
            muted = isChecked;
        });
        loadGroupInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the rename launch in onViewClicked. The new name is displayed and
        // the toast shown right after the request is sent, without waiting for its outcome.
        if (RESULT_OK == resultCode) {
            if (requestCode == 1) {
                String newName = data.getStringExtra("key");
                presenter.modifyGroupName(groupInfo.getGroupId(), newName);
                name.setText(newName);
                CommonToast.show(getString(R.string.modified));
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatMemberChangeEvent event) {
        // The event carries a map keyed by group id, and only changes that touch this group
        // trigger a reload.
        if (event.getMemberChanges().containsKey(groupId)) {
            presenter.getGroupDetail(groupId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so edits made on other screens show up.
        presenter.getGroupDetail(groupId);
    }

    @OnClick({R.id.ll_name, R.id.delete_remove})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_name) {
            if (groupInfo == null) {
                return;
            }
            Intent intent = new Intent(this, ChangeGroupNameActivity.class)
                    .putExtra("key", groupInfo.getName());
            startActivityForResult(intent, 1);

        } else if (id == R.id.delete_remove) {
            // The dialog's leave action sends quitGroup and dismisses the dialog. This screen
            // itself closes only when onQuitGroup is called.
            ExitFromGroupDialog dialog = new ExitFromGroupDialog(this);
            dialog.showWithOptions(false, false);
            dialog.setLeaveListener(v -> {
                presenter.quitGroup(groupId);
                dialog.dismiss();
            });
        }
    }

    @Override
    @Nullable
    protected GroupDetailPresenter createPresenter() {
        return new GroupDetailPresenter();
    }

    @Override
    public void onExecStart(ExecPresenter.Exec<?> exec) {

    }

    @Override
    public void onExecEnd(ExecPresenter.Exec<?> exec) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoRemoveEvent event) {
        // Closes the screen when the event lists this group among removed ones.
        if (event.getGroupIds().contains(groupId)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupChatInfoChangeEvent event) {
        if (event.getGroupIds().contains(groupId)) {
            presenter.getGroupDetail(groupId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupEnterMissUserEvent event) {
        if (event.getGroupId() == groupId) {
            // Shows a single-button tip using the invite_user_to_group_miss_some text, with the
            // title and cancel text cleared and the cancel button hidden.
            TipsDialog.TipsDialogBuilder builder = TipsDialog.builder();
            builder.setTitle(null);
            builder.setShowCancel(false);
            builder.setContentRes(R.string.invite_user_to_group_miss_some);
            builder.setCancelText(null);
            builder.build(this).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoChangeEvent event) {
        // Reloads for any user-info change, without checking which user or group it concerns.
        presenter.getGroupDetail(groupId);
    }
}
