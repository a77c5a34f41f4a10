/*
 * Shows the lounge (box) list, which keeps only conversations that presenter.canOpen accepts.
 * setupToolbar switches on box mode before the first fetch, so the base class updates and inserts
 * openable conversations here instead of handing them off. It records the last opened target id so
 * that a befriend event for that user finishes the hosting activity. Unread changes are posted as
 * ConversationListUnreadCountEvent, and the other hooks do nothing.
 */
package vchat.faceme.message.view.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.innotech.deercommon.ui.EmptyView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.callback.IRequestCallBack;
import vchat.common.event.ConversationListUnreadCountEvent;
import vchat.common.event.UserBeFriendEvent;
import vchat.common.event.UserInfoChangeEvent;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.manager.UserManager;
import vchat.faceme.message.R;

/**
 * 会话盒子列表
 */
public class ConversationBoxFragment extends BaseConversationFragment implements IRequestCallBack {

    /**
     * Empty until an item is opened; the befriend check never matches while it is empty.
     */
    String lastTargetId = "";//最后查看的对话的targetId

    EmptyView emptyView;

    @Override
    ArrayList<DisplayConversation> filterConversations(ArrayList<DisplayConversation> conversations) {
        ArrayList<DisplayConversation> list = new ArrayList<>();
        for (DisplayConversation conversation : conversations) {
            if (presenter.canOpen(conversation)) {
                list.add(conversation);
            }
        }
        return list;
    }

    @Override
    public void showEmptyView() {
        ViewGroup emptyState = getEmptyContainer();
        if (emptyView == null) {
            emptyView = new EmptyView(context);
            emptyView.setImageResource(R.mipmap.contacts_detail_mis_profile);
            emptyView.setHintText(getString(R.string.lounge_is_empty));
            emptyState.addView(emptyView);
        }
        getRecyclerView().setVisibility(View.VISIBLE);
        emptyState.setVisibility(View.VISIBLE);
    }

    @Override
    void onConversationAdded(DisplayConversation conversation) {

    }

    @Override
    void recordLastConversation(DisplayConversation conversation) {
        this.lastTargetId = conversation.getTargetId();
    }

    @Override
    void onInvisibleTip(DisplayConversation conversation) {

    }

    @Override
    void addConversationByTarget(String targetId) {

    }

    @Override
    void notifyUnreadChanged() {
        ConversationListUnreadCountEvent event = new ConversationListUnreadCountEvent();
        EventBus.getDefault().post(event);
    }

    @Override
    public void setupToolbar() {
        setBoxMode(true);
        setTitleRes(R.string.lounge);
        setTitleColor(R.color.common_text_color_main);
        setToolbarBackground(R.color.white);
        setStatusBarColor(R.color.white);
    }

    @Override
    void onSilentRead(String targetId) {

    }

    /**
     * 当前用户信息变化时刷新相关会话
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userInfoChanged(UserInfoChangeEvent event) {
        // Refreshes the conversations involving the current user's id.
        Set<Long> ids = new HashSet<>();
        ids.add(UserManager.getInstance().getUserInfo().userId);
        refreshUserConversations(ids);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void userDiffEvent(UserBeFriendEvent event) {
        Set<String> userIds = event.getUserIds();
        if (userIds != null && userIds.size() > 0) {
            // Scans for a befriended user matching the last opened target. On a match, the context
            // is cast to an Activity and finished unless it is already finishing.
            for (int i = conversations.size() - 1; i >= 0; i--) {
                DisplayConversation conversation = conversations.get(i);
                if (userIds.contains(conversation.getTargetId())
                        && !TextUtils.isEmpty(lastTargetId) && lastTargetId.equals(conversation.getTargetId())) {
                    if (context != null && !((Activity) context).isFinishing()) {
                        ((Activity) context).finish();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public boolean isMainTab() {
        return false;
    }
}
