/*
 * Loads a group's info and members in one background task and shows them in the member list view.
 * The task is reported to the view with onExecStart before it runs and with onExecEnd when it
 * finishes, on success or on error, but only while a view is attached.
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
import vchat.faceme.message.contract.GroupMemberContract;

/**
 * All the members of a group.
 */
public class GroupMemberPresenter extends ForegroundPresenter<GroupMemberContract.View> {
    private final IGroupChatProvider provider = ProviderFactory.getInstance().getGroupChatProvider();

    public void getGroupMembers(long groupId) {
        Exec<Object[]> work = new Exec<Object[]>() {
            @Override
            protected Object[] doInBackground() {
                GroupChatInfo<GroupChatMember> info = provider.loadGroupInfo(groupId);
                List<MemberInfo> members = new ArrayList<>();
                for (GroupChatMember member : provider.getGroupMembers(groupId)) {
                    members.add(new MemberInfo(member));
                }
                // Info sits at index 0 and members at index 1, the order the casts in onSuccess
                // expect.
                return new Object[]{info, members};
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess(Object[] result) {
                if (view != null) {
                    view.onExecEnd(this);
                    view.showGroupMembers((GroupChatInfo) result[0], (List<MemberInfo>) result[1]);
                }
            }

            @Override
            protected void onError(LocaleException e) {
                if (view != null) {
                    view.onExecEnd(this);
                    // No error code gets special handling here; all of them go to Exec's default.
                    super.onError(e);
                }
            }
        };
        // The start is reported only with a view attached, yet the work runs either way.
        if (view != null) {
            view.onExecStart(work);
        }
        exec(work);
    }
}
