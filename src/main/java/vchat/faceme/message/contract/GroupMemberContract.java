/*
 * The member list screen's contract: the group with its member cells, plus calls at the start and
 * end of each background Exec.
 */
package vchat.faceme.message.contract;

import java.util.List;

import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.MemberInfo;

public interface GroupMemberContract {
    interface View extends ForegroundView {
        void showGroupMembers(GroupChatInfo info, List<MemberInfo> members);

        void onExecStart(ExecPresenter.Exec<?> exec);

        void onExecEnd(ExecPresenter.Exec<?> exec);
    }
}
