/*
 * The recommended groups screen's contract: the list, the id of a group just joined, and calls
 * bracketing each background Exec.
 */
package vchat.faceme.message.contract;

import java.util.List;

import vchat.common.entity.response.RecommendGroup;
import vchat.common.mvp.ExecPresenter;
import vchat.common.mvp.ForegroundView;

public interface GroupRecommendContract {
    interface View extends ForegroundView {
        void showGroupRecommendList(List<RecommendGroup> groups);

        void showJoinedGroup(long groupId);

        void onExecStart(ExecPresenter.Exec<?> exec);

        void onExecEnd(ExecPresenter.Exec<?> exec);
    }
}
