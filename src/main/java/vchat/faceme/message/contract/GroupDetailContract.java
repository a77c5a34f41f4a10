/*
 * The group detail screen's contract: the group with its member cells, leaving, dissolution, and a
 * call at the start and end of each background Exec.
 */
package vchat.faceme.message.contract;

import java.util.List;

import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundView;
import vchat.faceme.message.bean.MemberInfo;

public interface GroupDetailContract {
    interface View extends ForegroundView {
        void showGroupDetail(GroupChatInfo info, List<MemberInfo> members);

        void onQuitGroup();

        /** The group was closed. */
        void showDissolved();

        void onExecStart(ExecPresenter.Exec<?> exec);

        void onExecEnd(ExecPresenter.Exec<?> exec);
    }
}
