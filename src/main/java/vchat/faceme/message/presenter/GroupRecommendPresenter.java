/*
 * Fetches recommended groups for a set of interest label ids, and joins a group, through the group
 * chat provider. Both go through run, which reports the start to the view, and through ViewExec,
 * which reports the end and then calls done only while a view is attached, so done can use view
 * directly.
 */
package vchat.faceme.message.presenter;

import java.util.Arrays;

import vchat.common.entity.response.RecommendGroupResponse;
import vchat.common.mvp.ForegroundPresenter;
import vchat.common.mvp.LocaleException;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.faceme.message.contract.GroupRecommendContract;

/**
 * Groups to join for the chosen interests, and joining one.
 */
public class GroupRecommendPresenter extends ForegroundPresenter<GroupRecommendContract.View> {
    private final IGroupChatProvider provider = ProviderFactory.getInstance().getGroupChatProvider();

    private abstract class ViewExec<T> extends Exec<T> {
        @Override
        protected void onSuccess(T result) {
            if (view != null) {
                view.onExecEnd(this);
                done(result);
            }
        }

        @Override
        protected void onError(LocaleException e) {
            if (view != null) {
                view.onExecEnd(this);
                super.onError(e);
            }
        }

        abstract void done(T result);
    }

    private <T> void run(ViewExec<T> work) {
        if (view != null) {
            view.onExecStart(work);
        }
        exec(work);
    }

    public void getRecommendGroups(Integer[] labelIds) {
        run(new ViewExec<RecommendGroupResponse>() {
            @Override
            protected RecommendGroupResponse doInBackground() {
                // Arrays.asList wraps the array as a fixed-size list without copying it.
                return provider.getRecommendGroups(Arrays.asList(labelIds));
            }

            @Override
            void done(RecommendGroupResponse result) {
                // A response without groups changes nothing on screen.
                if (result.groups != null) {
                    view.showGroupRecommendList(result.groups);
                }
            }
        });
    }

    public void joinGroup(long groupId) {
        run(new ViewExec<Long>() {
            @Override
            protected Long doInBackground() {
                // The first argument is passed as null; the id is returned so that done can tell
                // the view which group was joined.
                provider.joinGroup(null, groupId);
                return groupId;
            }

            @Override
            void done(Long result) {
                view.showJoinedGroup(result);
            }
        });
    }
}
