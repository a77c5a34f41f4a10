/*
 * Runs group actions against the group chat provider, each as a GroupExec started through run, so
 * the view sees a start and an end for every task. GroupExec shares the result handling: with a
 * view attached it reports the end, then calls done on success, shows the dissolved-group state
 * for code NO_GROUP, or falls back to Exec's default error handling. Loading the detail reads the
 * group info and the member list in one background step; mute, rename and quit each make one
 * provider call.
 */
package vchat.faceme.message.presenter;

import java.util.ArrayList;
import java.util.List;

import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.faceme.message.bean.MemberInfo;
import vchat.faceme.message.contract.GroupDetailContract;

/**
 * The group's info and members, and what a member changes in it: mute, name (the owner), leaving.
 */
public class GroupDetailPresenter extends ForegroundPresenter<GroupDetailContract.View> {
    /** The server's answer for a closed group, or one the user is not in. */
    private static final int NO_GROUP = 4001;

    private final IGroupChatProvider provider = ProviderFactory.getInstance().getGroupChatProvider();

    /**
     * With the view gone, neither done nor the error path runs, so the done bodies use view
     * without a null check.
     */
    private abstract class GroupExec<T> extends Exec<T> {
        @Override
        protected void onSuccess(T result) {
            if (view != null) {
                // The end is reported before the result is handled, which pairs it with the
                // onExecStart sent from run.
                view.onExecEnd(this);
                done(result);
            }
        }

        @Override
        protected void onError(LocaleException e) {
            if (view != null) {
                view.onExecEnd(this);
                if (e.getCode() == NO_GROUP) {
                    view.showDissolved();
                } else {
                    super.onError(e);
                }
            }
        }

        abstract void done(T result);
    }

    private <T> void run(GroupExec<T> work) {
        if (view != null) {
            // onExecStart is sent before exec so the view sees the start before any end.
            view.onExecStart(work);
        }
        exec(work);
    }

    public void getGroupDetail(long groupId) {
        run(new GroupExec<Object[]>() {
            @Override
            protected Object[] doInBackground() {
                GroupChatInfo<GroupChatMember> info = provider.loadGroupInfo(groupId);
                List<MemberInfo> members = new ArrayList<>();
                for (GroupChatMember member : provider.getGroupMembers(groupId)) {
                    members.add(new MemberInfo(member));
                }
                // Index 0 holds the info and index 1 the members; the casts in done rely on this
                // order.
                return new Object[]{info, members};
            }

            @SuppressWarnings("unchecked")
            @Override
            void done(Object[] result) {
                view.showGroupDetail((GroupChatInfo) result[0], (List<MemberInfo>) result[1]);
            }
        });
    }

    public void setGroupMute(long groupId, boolean mute) {
        run(new GroupExec<GroupChatInfo<GroupChatMember>>() {
            @Override
            protected GroupChatInfo<GroupChatMember> doInBackground() {
                return provider.setGroupMute(groupId, mute);
            }

            @Override
            void done(GroupChatInfo<GroupChatMember> result) {
            }
        });
    }

    public void modifyGroupName(long groupId, String name) {
        run(new GroupExec<GroupChatInfo<GroupChatMember>>() {
            @Override
            protected GroupChatInfo<GroupChatMember> doInBackground() {
                return provider.modifyGroupName(groupId, name);
            }

            @Override
            void done(GroupChatInfo<GroupChatMember> result) {
            }
        });
    }

    public void quitGroup(long groupId) {
        run(new GroupExec<Boolean>() {
            @Override
            protected Boolean doInBackground() {
                provider.quitGroup(groupId);
                // The provider call's return value is not used; true only marks success, and a
                // thrown error goes to onError instead.
                return true;
            }

            @Override
            void done(Boolean result) {
                view.onQuitGroup();
            }
        });
    }
}
