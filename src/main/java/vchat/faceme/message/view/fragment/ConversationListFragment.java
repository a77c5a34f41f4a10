/*
 * Shows the conversation list with a top bar header for unread counts and a new-friend entry, and
 * a footer item whose delete action removes a conversation through the presenter. setupToolbar
 * builds both views and runs the first unread refresh. Later refreshes come from the fragment
 * becoming visible or from invite-change events. The first refresh also asks the presenter for
 * storage permission, and firstLoad keeps that to once per fragment instance. Main-thread EventBus
 * handlers refresh the current user's conversations when user info changes.
 */
package vchat.faceme.message.view.fragment;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.ui.EmptyView;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.callback.IRequestCallBack;
import vchat.common.event.InviteUserChangeEvent;
import vchat.common.event.MessageCountEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.manager.UserManager;
import vchat.faceme.message.R;
import vchat.faceme.message.view.widget.ItemListFooter;
import vchat.faceme.message.widget.ConversationTopBar;

/**
 * Most list hooks from the base class are kept as no-ops here, so this list records nothing, adds
 * nothing by target and shows no invisible-conversation tips.
 */
public class ConversationListFragment extends BaseConversationFragment implements IRequestCallBack {
    ConversationTopBar topBar;
    EmptyView emptyView;
    private ItemListFooter footer;
    /**
     * Cleared by the first updateTopBar call, so the storage permission request happens once per
     * instance.
     */
    boolean firstLoad = true;

    /**
     * Returning false means the base list never pages in more conversations from this screen.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    /**
     * The unread refresh is skipped while topBar is null, which is the case until setupToolbar has
     * built it.
     */
    private void updateTopBar() {
        if (topBar != null) {
            presenter.refreshUnreadCount(topBar);
        }
        if (firstLoad){
            firstLoad = false;
            presenter.requestStoragePermission();
        }
    }

    @Override
    protected void loadData() {
        Log.v("tester","conversation: load data");
    }

    /**
     * The EmptyView is created and added to the container only on the first call; later calls only
     * make the existing one visible again.
     */
    @Override
    public void showEmptyView() {
        ViewGroup layout = getEmptyContainer();
        if (emptyView == null) {
            emptyView = new EmptyView(context);
            emptyView.setImageResource(R.mipmap.message_empty_icon);
            emptyView.setHintText(getString(R.string.no_message));
            layout.addView(emptyView);
        }
        getEmptyLayout().setVisibility(View.VISIBLE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * footer is assigned in setupToolbar, so this check relies on that having run first; the empty
     * view is allowed only while the footer is hidden.
     */
    @Override
    protected boolean canShowEmptyView() {
        return !footer.getShown();
    }

    @Override
    void notifyUnreadChanged() {
        EventBus.getDefault().post(new MessageCountEvent(0));
    }

    /**
     * Header and footer are attached to listAdapter here, before updateTopBar, so the first unread
     * refresh already has a top bar to fill.
     */
    @Override
    public void setupToolbar() {
        LogUtil.debug("coder_banner", "setViewAttrs");
        setBoxMode(false);

        topBar = new ConversationTopBar(getActivity());
        topBar.setListener(new ConversationTopBar.IConversationTop() {
            @Override
            public void onNewFriendClick() {
                ARouter.getInstance().build("/contacts/newfriendlist").navigation(getActivity());
            }
        });
        listAdapter.addHeaderView(topBar);

        footer = new ItemListFooter(getActivity());
        listAdapter.addFooterView(footer);
        // After a delete, updateEmptyState lets the empty view appear if that removal left the
        // list empty.
        footer.setOnDeleteListener((conversation) -> {
            presenter.deleteConversation(conversation.getConversationType(), conversation.getTargetId(), 0L);
            updateEmptyState();
        });
        updateTopBar();
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        LogUtil.debug("coder_converstaion", "user visible:" + (isVisible ? "yes" : "no"));
        // presenter can still be null if the visibility hint arrives before the presenter exists,
        // so the refresh is skipped then.
        if (isVisible && presenter != null) {
            updateTopBar();
        }
    }

    @Override
    void recordLastConversation(DisplayConversation c) {

    }

    /**
     * Returns the same list, so every conversation the base class passes in is shown.
     */
    @Override
    ArrayList<DisplayConversation> filterConversations(ArrayList<DisplayConversation> showConversations) {
        return showConversations;
    }

    @Override
    void addConversationByTarget(String targetId) {

    }

    @Override
    void onInvisibleTip(DisplayConversation c) {

    }

    @Override
    void onConversationAdded(DisplayConversation conversation) {

    }

    @Override
    void onSilentRead(String userId){

    }

    /**
     * Only the current user's id goes into the set, so only conversations tied to that id are
     * refreshed.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void userInfoChanged(UserInfoChangeEvent event) {
        Set<Long> set = new HashSet<>();
        set.add(UserManager.getInstance().getUserInfo().userId);
        refreshUserConversations(set);
    }

    /**
     * Invite changes affect the unread figures, so the top bar count is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInviteChangeEvent(InviteUserChangeEvent event){
        presenter.refreshUnreadCount(topBar);
    }
}
