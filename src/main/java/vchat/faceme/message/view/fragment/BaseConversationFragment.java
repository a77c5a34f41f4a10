/*
 * Keeps a recycler list of recent conversations in step with the IM layer. A full fetch runs
 * through the presenter only while the IM connection is up. The result passes through a subclass
 * filter and may then get a visitors entry pinned at index 0. After that, EventBus handlers
 * (registered in initView, unregistered in onDestroy) refetch, move, replace or remove single
 * entries as messages are sent, recalled, read or deleted and as group or user info changes. The
 * shared conversations list is both the adapter's data and the lookup source, and target lookups
 * skip lounge and visitors entries. Subclasses decide the filtering, the empty view, the toolbar,
 * unread reporting and where openable conversations go.
 */
package vchat.faceme.message.view.fragment;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.Set;

import kotlin.Pair;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vchat.common.analytics.Analytics;
import vchat.common.base.view.BaseCoordinatorListFragment;
import vchat.common.callback.IRequestCallBack;
import vchat.common.event.ConverMessageEvent;
import vchat.common.event.DeleteMsgEvent;
import vchat.common.event.DraftMsgEvent;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.GroupChatInfoChangeEvent;
import vchat.common.event.GroupChatInfoRemoveEvent;
import vchat.common.event.ImServiceConnectChangeEvent;
import vchat.common.event.MessageCountEvent;
import vchat.common.event.ReadStatusEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.event.RemoveBoxConversationEvent;
import vchat.common.event.RongyunDatabaseOpenedEvent;
import vchat.common.event.SendMessageEvent;
import vchat.common.event.UserChangeEvent;
import vchat.common.event.VisitorChangeEvent;
import vchat.common.event.VisitorRefreshEvent;
import vchat.common.greendao.im.ImInvisibleTipBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.LoungeConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.common.model.GroupChatInfo;
import vchat.common.model.GroupChatMember;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.presenter.ConversationListPresenterImpl;
import vchat.faceme.message.provider.messageprovider.ConversationProvider;
import vchat.faceme.message.utily.ConversationItemHandler;
import vchat.faceme.message.view.adapter.ConversationListAdapter;
import vchat.faceme.message.view.iv.IVisitorsConversationView;

/**
 * 最近对话列表基类
 */

public abstract class BaseConversationFragment extends BaseCoordinatorListFragment<ConversationListPresenterImpl, ConversationListAdapter> implements IRequestCallBack, IVisitorsConversationView {
    /**
     * Adapter data; row positions equal list indexes plus the adapter's header count. Index 0
     * holds the visitors entry while visitorShown is true.
     */
    public ArrayList<DisplayConversation> conversations = new ArrayList<>();
    /**
     * Set once a fetch has actually started while connected; the connect handler uses it so a
     * reconnect does not fetch again.
     */
    private boolean dataRequested = false;
    /**
     * Set through setBoxMode. In box mode, openable conversations stay in this list instead of
     * going to onConversationAdded, and deletes also post RemoveBoxConversationEvent.
     */
    boolean boxMode = false;
    /**
     * True while a VisitorsConversation sits at index 0, so new or moved entries are inserted at
     * index 1 to keep it first.
     */
    boolean visitorShown = false;


    /**
     * Overwrites index 0 when a visitors entry is already shown, otherwise inserts one ahead of
     * everything. Either way exactly one visitors row ends up at the top.
     */
    private void addVisitorConversation(Long count,Long total){
        VisitorsConversation conversation = new VisitorsConversation();
        conversation.setUnReadMsgCount(count);
        conversation.setTotalMsgCount(total);
        if (visitorShown && conversations.size()>0){
            conversations.set(0,conversation);
        }else {
            conversations.add(0,conversation);
        }
        listAdapter.setNewData(conversations);
        listAdapter.notifyDataSetChanged();
        visitorShown = true;
        updateEmptyState();
    }

    /**
     * Returns the first group entry (lounge and visitors excluded) whose group id matches, or null
     * when none does or its group is null.
     */
    private DisplayConversation findGroupConversation(long groupId) {
        for (int i = 0, l = conversations.size(); i < l; i++) {
            DisplayConversation conversation = conversations.get(i);
            if (!(conversation instanceof LoungeConversation) && !(conversation instanceof VisitorsConversation)&&(conversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP)) {
                if (conversation.getGroup() != null && conversation.getGroup().getGroupId() == groupId) {
                    return conversation;
                }
            }
        }
        return null;
    }

    /**
     * Linear search for the first real conversation with this target id. Returns -1 when none
     * matches, which callers treat as "not in this list".
     */
    private int indexOfTarget(String targetId) {
        int index = -1;
        for (int i = 0; i < conversations.size(); i++) {
            DisplayConversation conversation = conversations.get(i);
            if (!(conversation instanceof LoungeConversation) && !(conversation instanceof VisitorsConversation)) {
                if (conversations.get(i).getTargetId().equals(targetId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Does nothing when the target is absent; otherwise drops it and refreshes the rows, the
     * unread total and the empty state.
     */
    private void removeConversation(String targetId) {
        if (listAdapter == null || conversations == null) {
            return;
        }
        int index = indexOfTarget(targetId);
        if (index != -1) {
            conversations.remove(index);
            listAdapter.notifyDataSetChanged();
            notifyUnreadChanged();
            updateEmptyState();
        }
    }

    public void  updateEmptyState() {
        // A subclass returning false from canShowEmptyView keeps the container hidden and reports
        // hasConversation true even when the list is empty.
        if (conversations != null && conversations.size() != 0 || !canShowEmptyView()) {
            ConversationProvider.getInstance().setHasConversation(true);
            getEmptyContainer().setVisibility(View.GONE);
        } else {
            showEmptyView();
            ConversationProvider.getInstance().setHasConversation(false);
        }
    }

    @Override
    protected ConversationListPresenterImpl createPresenter() {
        // The presenter receives the activity plus a message model built on the fragment's
        // context.
        MessageModleImpl notifyModel = new MessageModleImpl(getContext());
        return new ConversationListPresenterImpl(getActivity(), notifyModel);
    }

    @Override
    public ConversationListAdapter createAdapter() {
        return new ConversationListAdapter(context, conversations);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void initView() {
        LogUtil.debug("anna_conversationlist", "initFinish");
        EventBus.getDefault().register(this);
        conversations = new ArrayList<>();
        setupToolbar();
        ((SimpleItemAnimator) getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        setLoadMoreEnabled(false);
        setAutoRefreshEnabled(false);
        // The click position indexes conversations directly.
        setOnItemClickListener((adapter, view, position) -> {
            onItemClick(conversations.get(position));
        });
        setOnItemLongClickListener((adapter, view, position) -> {
            // Lounge entries get no menu and the click is consumed by returning true; every other
            // entry gets the clear-unread/delete menu.
            DisplayConversation conversation = conversations.get(position);
            if (!(conversation instanceof LoungeConversation)) {
                ConversationItemHandler.showOperationMenu(getActivity(), conversation, view, new ConversationItemHandler.IConversationItemHandle() {
                    @Override
                    public void onClearUnread() {
                        presenter.clearUnread(conversation.getConversationType(), conversation.getTargetId());
                    }

                    @Override
                    public void onDelete() {
                        if (conversation instanceof VisitorsConversation){
                            // Writing false to this preference keeps onVisitorCountLoaded from
                            // adding the row back. The entry is removed from index 0, where
                            // addVisitorConversation always places it.
                            SPUtils.getInstance().put("isShowVisitorItem", false);
                            visitorShown = false;
                            EventBus.getDefault().post(new VisitorRefreshEvent());
                            conversations.remove(0);
                            listAdapter.notifyDataSetChanged();
                            updateEmptyState();
                        }else {
                            // The row is removed locally before the presenter deletes the
                            // conversation. A MessageCountEvent with 0 is posted afterwards.
                            conversations.remove(conversation);
                            listAdapter.notifyDataSetChanged();
                            if (boxMode) {
                                RemoveBoxConversationEvent event = new RemoveBoxConversationEvent();
                                event.setTargetId(conversation.getTargetId());
                                EventBus.getDefault().post(event);
                            }
                            updateEmptyState();
                            presenter.deleteConversation(conversation.getConversationType(),conversation.getTargetId(),0L);
                            EventBus.getDefault().post(new MessageCountEvent(0));
                        }
                    }
                });
                return false;
            }
            return true;
        });
        LogUtil.info("anna_conversationlist", "init get data");
        updateEmptyState();
        requestConversations();
    }

    /**
     * Without a connection this does nothing; the database-opened and connect-change handlers call
     * it again later.
     */
    public void requestConversations() {

        LogUtil.info("anna_conversationlist", "ready to get data=>rongyun connected status:" + (RongyunUtily.isConnected ? "conncected" : "not connected"));
        if (RongyunUtily.isConnected) {
            dataRequested = true;
            presenter.fetchFriendList(this);
        }
    }

    @Override
    public void onSuccess(Object data) {
        finishRefresh();
        conversations = filterConversations((ArrayList<DisplayConversation>) data);
        visitorShown = false;
        LogUtil.info("anna_conversationlist", "conversation list get success => total counts:" + conversations.size());
        setData(conversations);
        notifyUnreadChanged();
        updateEmptyState();
        presenter.fetchVisitorCount(this);
    }

    @Override
    public void onFailed(Object data) {
        LogUtil.info("anna_conversationlist", "conversation list get failed");
        finishRefresh();
        updateEmptyState();
    }

    @Override
    public void onRefresh() {
        LogUtil.info("anna_conversationlist", "refresh get data");
        requestConversations();
    }


    /**
     * Refetches one conversation. If its latest message is an invisible tip it goes to the
     * subclass hook instead of the list; a null message is ignored. On failure only the unread
     * count is refreshed.
     */
    public void loadConversation(DisplayConversation.DisplayConversationType type, String targetId, boolean moveToTop) {
        presenter.fetchConversations(type, targetId, new IRequestCallBack() {
            @Override
            public void onFailed(Object data) {
                notifyUnreadChanged();
            }

            @Override
            public void onSuccess(Object data) {
                DisplayConversation conversation = (DisplayConversation) data;
                DisplayMessage message = conversation.getMessage();
                if (message != null) {
                    if (message.getContent() instanceof ImInvisibleTipBean) {
                        onInvisibleTip(conversation);
                    } else {
                        updateConversation(conversation, moveToTop);
                    }
                }
            }
        });
    }

    public void loadConversationForMessage(DisplayMessage message) {
        if (message != null) {
            loadConversation(message.getConversationType(),message.getTargetId(),true);
        }
    }

    public void reloadConversations() {
        requestConversations();
    }

    /**
     * Finds the existing real entry by target id, then branches on presence, presenter.canOpen and
     * boxMode. Outside box mode an openable entry is removed and handed to onConversationAdded.
     * Otherwise it is moved to the top or replaced in place. Missing entries are inserted or
     * handed off, and a missing non-openable entry in box mode is ignored.
     */
    public void updateConversation(DisplayConversation conversation, boolean moveToTop) {
        if (listAdapter != null && conversations != null) {
            boolean found = false;
            int index = -1;
            for (int i = 0; i < conversations.size(); i++) {
                DisplayConversation con = conversations.get(i);
                if (con instanceof LoungeConversation || con instanceof VisitorsConversation) {
                    continue;
                }
                if (!TextUtils.isEmpty(con.getTargetId()) && con.getTargetId().equals(conversation.getTargetId())) {
                    found = true;
                    index = i;
                    break;
                }
            }
            boolean canOpen = presenter.canOpen(conversation);
            //已存在
            if (found) {
                if (canOpen&&!boxMode) {
                    conversations.remove(index);
                    listAdapter.notifyDataSetChanged();
                    onConversationAdded(conversation);
                } else {
                    if (moveToTop) {
                        conversations.remove(index);
                        // After removal the list size is checked again so an index-1 insert cannot
                        // overrun an empty list.
                        if (visitorShown && conversations.size()>0){
                            conversations.add(1,conversation);
                        }else {
                            conversations.add(0,conversation);
                        }
                        // For example, with the entry at index 3 and one header, rows 0 through 4
                        // are refreshed. That range covers both the new top position and the
                        // vacated old one.
                        int headCount = listAdapter.getHeaderLayoutCount();
                        listAdapter.notifyItemRangeChanged(0, index + 1 + headCount);
                    } else {
                        conversations.set(index, conversation);
                        int headCount = listAdapter.getHeaderLayoutCount();
                        listAdapter.notifyItemChanged(index + headCount);
                    }
                }
            } else {
                //不存在
                if (canOpen && boxMode){
                    // Box mode inserts at 0 without checking visitorShown.
                    conversations.add(0, conversation);
                    listAdapter.setNewData(conversations);
                    listAdapter.notifyDataSetChanged();
                }else if (!boxMode){
                    if (canOpen) {
                        onConversationAdded(conversation);
                    } else {
                        // A new non-openable conversation goes under the visitors row if one is
                        // shown. The subclass is then told about the new target.
                        if (visitorShown && conversations.size()>0){
                            conversations.add(1,conversation);
                        }else {
                            conversations.add(0,conversation);
                        }
                        listAdapter.setNewData(conversations);
                        listAdapter.notifyDataSetChanged();
                        addConversationByTarget(conversation.getTargetId());
                    }
                }

            }
        }
        updateEmptyState();
        notifyUnreadChanged();
    }

    /**
     * Lounge entries open the message box route, and visitors entries log event "31" and open the
     * visitor route. Other entries open through the presenter and are remembered by the subclass.
     */
    public void onItemClick(Object item) {
        DisplayConversation conversation = (DisplayConversation) item;
        if (conversation instanceof LoungeConversation) {
            ARouter.getInstance().build("/message/conversation/messagebox").navigation();
        } else if (conversation instanceof VisitorsConversation) {
            Analytics.getInstance().logEvent("31");
            ARouter.getInstance().build("/account/login/visitor").navigation(getContext());
        }else {
            presenter.openConversationDetail(conversation);
            recordLastConversation(conversation);
        }
    }

    abstract void recordLastConversation(DisplayConversation conversation);

    /**
     * Private chats reload when their user is in the set. Group chats check at most their first
     * five members; the loop breaks after index 4. Each matching member among those triggers its
     * own reload, so two matching members mean two fetches.
     */
    protected void refreshUserConversations(Set<Long> userIds) {
        for (DisplayConversation con : conversations) {
            if (con instanceof LoungeConversation || con instanceof VisitorsConversation) {
                continue;
            }
            if (con.getConversationType() == DisplayConversation.DisplayConversationType.PRIVATE) {
                String targetId = con.getTargetId();
                UserBase userBase = con.getConversationUser();
                if (userBase != null && userIds.contains(userBase.getUserId())) {
                    loadConversation(DisplayConversation.DisplayConversationType.PRIVATE,targetId,false);
                }
            }else if (con.getConversationType() == DisplayConversation.DisplayConversationType.GROUP){
                String targetId = con.getTargetId();
                GroupChatInfo<?> info = con.getGroup();
                if (info != null && info.getMembers()!= null && info.getMembers().size() > 0){
                    int index = 0;
                    for (GroupChatMember member: info.getMembers()) {
                        if (userIds.contains(member.getUserId())){
                            loadConversation(DisplayConversation.DisplayConversationType.GROUP,targetId,false);
                        }
                        if (index == 4){
                            break;
                        }
                        index ++;
                    }
                }

            }
        }
    }

    public void setBoxMode(boolean box) {
        boxMode = box;
    }

    abstract void onInvisibleTip(DisplayConversation conversation);

    abstract void notifyUnreadChanged();

    public abstract void setupToolbar();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMessage(final SendMessageEvent event) {
        loadConversationForMessage(event.message);
    }

    /**
     * Reloads the affected conversation in place, without moving it, if it is in the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteMsgEvent(DeleteMsgEvent event) {
        int index = indexOfTarget(event.getTargetId());
        if (index != -1) {
            DisplayConversation conversation = conversations.get(index);
            if (conversation instanceof LoungeConversation) {
                return;
            }
            if (conversation instanceof VisitorsConversation) {
                return;
            }
            loadConversation(conversation.getConversationType(), event.getTargetId(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getConverRecallMessage(ConverMessageEvent event) {
        // Recall and conversation-message events both refetch through refreshConversation, which
        // moves the entry to the top.
        refreshConversation(event.message);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getRecallMessage(RecallMessageEvent event) {
        DisplayMessage message = event.message;
        if (message != null) {
            refreshConversation(message);
        }
    }

    /**
     * Unlike loadConversation, this skips the invisible-tip check and ignores failures.
     */
    public void refreshConversation(DisplayMessage message) {
        presenter.fetchConversations(message.getConversationType(), message.getTargetId(), new IRequestCallBack() {
            @Override
            public void onSuccess(Object data) {
                DisplayConversation conversation = (DisplayConversation) data;
                updateConversation(conversation, true);
            }

            @Override
            public void onFailed(Object data) {

            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    abstract void addConversationByTarget(String targetId);

    abstract void onConversationAdded(DisplayConversation conversation);

    abstract ArrayList<DisplayConversation> filterConversations(ArrayList<DisplayConversation> conversations);

    public abstract void showEmptyView();

    protected boolean canShowEmptyView(){
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupInfoChange(GroupChatInfoChangeEvent event) {
        Set<Long> change = event.getGroupIds();
        if (change != null) {
            for (Long groupId : change) {
                DisplayConversation find = findGroupConversation(groupId);
                if (find != null) {
                    loadConversation(DisplayConversation.DisplayConversationType.GROUP, find.getTargetId(), false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void groupRemove(GroupChatInfoRemoveEvent event) {
        Set<String> groups = event.getTargetIds();
        if (groups != null) {
            for (String group : groups) {
                ProviderFactory.getInstance().getGroupChatProvider().removeGroup(group);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void otherUserInfoChanged(final UserChangeEvent event) {
        if (conversations == null) {
            return;
        }
        // Waits 500 ms before refreshing. The Handler binds to the calling thread's looper, which
        // is the main thread for this subscriber.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshUserConversations(event.getUserIds());
            }
        },500);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void readStatusEvent(ReadStatusEvent event) {
        final String targetId = event.targetId;
        int index = indexOfTarget(targetId);
        if (index != -1) {
            if (conversations.get(index).getUnreadMessageCount() == 0) {
                return;
            }
        } else {
            if (!boxMode) {
                onSilentRead(event.targetId);
            }
            return;
        }
        final DisplayConversation.DisplayConversationType type = event.conversationType;
        if (listAdapter == null || conversations == null) {
            return;
        }
        if (indexOfTarget(targetId) != -1) {
            presenter.fetchConversations(type, targetId, new IRequestCallBack() {
                @Override
                public void onSuccess(Object data) {
                    // The index is looked up again because the list may have changed while the
                    // fetch was pending.
                    int index = indexOfTarget(targetId);
                    if (index != -1) {
                        conversations.set(index, (DisplayConversation) data);
                        listAdapter.notifyItemChanged(index + listAdapter.getHeaderLayoutCount());
                        notifyUnreadChanged();
                    }
                }

                @Override
                public void onFailed(Object data) {

                }
            });
        } else {
            notifyUnreadChanged();
        }
    }

    abstract void onSilentRead(String targetId);


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDraftMsgEvent(DraftMsgEvent event) {
        if (listAdapter == null || conversations == null)
            return;
        int index = indexOfTarget(event.targetId);
        if (index != -1) {
            listAdapter.notifyItemChanged(index + 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataBaseOpened(RongyunDatabaseOpenedEvent event) {
        LogUtil.info("anna_conversationlist", "rongyun data open to get data");
        requestConversations();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImServiceConnectChangeEvent event) {
        if (event.status == ImServiceConnectChangeEvent.CONNECTED) {
            LogUtil.info("anna_conversationlist", "rongyun status change=>status:connected");
            if (!dataRequested) {
                requestConversations();
            }
        } else {
            LogUtil.info("anna_conversationlist", "rongyun status change=>status:not connected");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshMsgListEvent(GetMessageEvent event) {
        if (listAdapter == null || conversations == null || conversations.size() <= 0) {
            LogUtil.info("anna_conversationlist", "GetMessageEvent get data");
            reloadConversations();
            return;
        }
        if (event.deleted) {
            removeConversation(event.getTargetId());
        } else {
            loadConversationForMessage(event.message);
        }
    }

    @Override
    public void onVisitorCountLoaded(Pair<Long,Long> pair) {
        LogUtil.debug("tomas","unread=="+pair.getSecond()+"---"+pair.getFirst());
        boolean isShowVisitorItem  = SPUtils.getInstance().getBoolean("isShowVisitorItem",true);
        Long total = pair.getSecond()+pair.getFirst();
        if (isShowVisitorItem && total>0) {
            addVisitorConversation(pair.getSecond(),pair.getSecond()+pair.getFirst());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void visitorChange(VisitorChangeEvent event){
        SPUtils.getInstance().put("isShowVisitorItem",true);
        presenter.fetchVisitorCount(this);
    }
}
