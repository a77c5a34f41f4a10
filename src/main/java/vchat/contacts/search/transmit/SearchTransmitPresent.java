/*
 * Picks the recipients a resource is forwarded to. Background tasks fill three cached lists:
 * joined groups, up to ten recent private and group conversations, and the friend list. The list
 * shown is built either as a default grouping of recent contacts and friends under header rows, or
 * as a keyword match over group names plus a user search. Every rebuild checks a shared selection
 * context to set each row's select flag, and toggling enforces a maximum count. Call
 * setTransmitResource before sendResource.
 */
package vchat.contacts.search.transmit;

import android.app.Activity;
import android.text.TextUtils;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.kevin.core.app.KlCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.StorageContext;
import vchat.common.provider.ProviderFactory;
import vchat.common.provider.StorageProvider;
import vchat.common.provider.contacts.IRelationProvider;
import vchat.common.provider.group_chat.IGroupChatProvider;
import vchat.common.provider.userchoose.ChooseUserHandlerFactory;
import vchat.common.provider.userchoose.IUserChooseHandler;
import vchat.contacts.R;
import vchat.contacts.search.base.SearchBasePresent;

public class SearchTransmitPresent extends SearchBasePresent<SearchTransmitContract.View> {
    /**
     * Cached sources for recent conversations, friends and groups. The loader that fills each one
     * replaces it whole while holding that list's own monitor.
     */
    private final List<SearchTransmitBean> historyBeans = new ArrayList<>();
    private final List<SearchTransmitBean> addressBookBeans = new ArrayList<>();
    private final List<SearchTransmitBean> groupBeans = new ArrayList<>();
    /**
     * Rows last handed to the view; toggleSelect rewrites this list in place instead of querying
     * again, so it has to mirror what is on screen.
     */
    private final List<SearchTransmitBean> visibleBeans = new ArrayList<>();
    /**
     * Taken only by searchByKeyword, around both the group scan and the user search, so keyword
     * searches on this presenter do not interleave.
     */
    private final Object lock = new Object();

    /**
     * Chosen recipients, kept across searches; every list rebuild sets row flags from contains
     * here, so a choice survives switching between default and keyword lists.
     */
    private GroupListSendMessageContext selectionContext = new GroupListSendMessageContext();
    /**
     * Last query given to search; refreshResults replays it so a finished load updates whichever
     * list the user is viewing. Empty means the default list.
     */
    private String keyword = "";
    private IRelationProvider relationProvider = ProviderFactory.getInstance().getRelationProvider();
    private IGroupChatProvider groupChatProvider = ProviderFactory.getInstance().getGroupChatProvider();

    private TransmitResourceBean transmitResource;

    /**
     * Starts two independent loads. The group load only feeds keyword search. The conversation
     * load chains into loadAddressBook on both success and error, so friends still load if reading
     * conversations fails.
     */
    public void loadConversations() {
        exec(new Exec<List<SearchTransmitBean>>(false) {
            @Override
            protected List<SearchTransmitBean> doInBackground() throws Exception {
                List<SearchTransmitBean> ret = new ArrayList<>();
                List<GroupChatInfo> groupChatInfos = groupChatProvider.getGroupList(null);
                for (GroupChatInfo groupChatInfo : groupChatInfos) {
                    ret.add(new SearchTransmitBean(groupChatInfo));
                }
                synchronized (groupBeans) {
                    groupBeans.clear();
                    groupBeans.addAll(ret);
                }
                return ret;
            }

            @Override
            protected void onSuccess(List<SearchTransmitBean> result) {
                refreshResults();
            }
        });

        exec(new Exec<List<SearchTransmitBean>>() {
            @Override
            protected void onError(LocaleException e) {
                loadAddressBook();
            }

            @Override
            protected List<SearchTransmitBean> doInBackground() throws Exception {
                List<DisplayConversation> displayConversations = RongyunUtily.getInstance().getConversationList();
                if (displayConversations != null && !displayConversations.isEmpty()) {
                    StorageContext storageContext = StorageProvider.Companion.getInstance().getStorageContext(null);
                    List<SearchTransmitBean> ret = new ArrayList<>();
                    for (DisplayConversation displayConversation : displayConversations) {
                        // Private chats count only when their user is a friend of the owner; group
                        // chats need the group info and membership checks below.
                        if (displayConversation.getConversationType() == DisplayConversation.DisplayConversationType.PRIVATE) {
                            UserBase user = displayConversation.getConversationUser();
                            if (user != null && user.isOwnerFriend()) {
                                SearchTransmitBean history = new SearchTransmitBean(user);
                                // Sort key is the later of last sent and received time, e.g. sent
                                // 1000 and received 1500 gives 1500.
                                history.updateTime =
                                    (displayConversation.getSentTime() > displayConversation
                                        .getReceivedTime()) ? displayConversation.getSentTime() : displayConversation.getReceivedTime();
                                history.select = selectionContext.contains(history);
                                ret.add(history);
                            }
                        } else if (displayConversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP) {
                            GroupChatInfo chatInfo =
                                groupChatProvider.getGroupInfo(displayConversation.getTargetId());
                            if (chatInfo != null) {
                                // Groups the current user is not a member of are skipped.
                                if (groupChatProvider.isInGroup(storageContext, chatInfo.getGroupId())) {
                                    SearchTransmitBean history = new SearchTransmitBean(chatInfo);
                                    history.updateTime =
                                        (displayConversation.getSentTime() > displayConversation
                                            .getReceivedTime()) ? displayConversation.getSentTime() : displayConversation.getReceivedTime();
                                    history.select = selectionContext.contains(history);
                                    ret.add(history);
                                }
                            }
                        }
                        // The cap counts kept rows and is checked after each conversation, so
                        // skipped ones use no slots. The first ten kept in list order are taken
                        // and only then sorted.
                        if (ret.size() >= 10) {
                            break;
                        }
                    }
                    // Newest first: comparing o2 against o1 reverses ascending order.
                    Collections.sort(ret, (o1, o2) -> {
                        return Long.compare(o2.updateTime, o1.updateTime);
                    });

                    synchronized (historyBeans) {
                        historyBeans.clear();
                        historyBeans.addAll(ret);
                    }

                    return ret;
                } else {
                    // With no conversations historyBeans is left as it was, so an earlier history
                    // stays in the default list.
                    return new ArrayList<>();
                }
            }

            @Override
            protected void onSuccess(List<SearchTransmitBean> result) {
                refreshResults();
                loadAddressBook();
            }
        });
    }

    /**
     * Replaces the friend cache with the relation provider's friends, then redraws the current
     * list.
     */
    private void loadAddressBook() {
        exec(new Exec<List<SearchTransmitBean>>(false) {
            @Override
            protected List<SearchTransmitBean> doInBackground() throws Exception {
                List<SearchTransmitBean> ret = new ArrayList<>();
                for (UserBase userBase : relationProvider.getFriends()) {
                    SearchTransmitBean searchTransmitBean = new SearchTransmitBean(userBase);
                    ret.add(searchTransmitBean);
                }
                synchronized (addressBookBeans) {
                    addressBookBeans.clear();
                    addressBookBeans.addAll(ret);
                }
                return ret;
            }

            @Override
            protected void onSuccess(List<SearchTransmitBean> result) {
                refreshResults();
            }
        });
    }

    private void refreshResults() {
        search(keyword);
    }

    public void toggleSelect(SearchTransmitBean searchTransmitBean) {
        boolean select = !selectionContext.contains(searchTransmitBean);
        // Fallback limit when no handler exists for the current resource.
        int max =5;

        IUserChooseHandler userChooseHandler = ChooseUserHandlerFactory.getHandler(transmitResource);
        if (userChooseHandler != null) {
            max = userChooseHandler.getMaxSelectCount();
        }

        // Only additions are capped; removals always pass. With max 5 and five chosen, 5 > 4
        // blocks a sixth. With max 1, any existing choice blocks another and the single-choice
        // message is shown.
        if (select && selectionContext.size() > max - 1) {
            if (max == 1) {
                ToastUtils.showShort(
                    getContext().getResources().getString(R.string.contacts_contact_only_can_select_one));
            } else {
                ToastUtils.showShort(String.format(
                    getContext().getResources().getString(R.string.contacts_contact_select_max),
                    max + ""));
            }
            return;
        }
        synchronized (visibleBeans) {
            if (select) {
                selectionContext.add(searchTransmitBean);
            } else {
                selectionContext.remove(searchTransmitBean);
            }
        }
        // Rewrites the visible rows instead of rebuilding from the caches. Every row that sameHead
        // matches becomes a copy carrying the new flag, not just the first match. Other rows stay
        // as they are, and cached bean objects are not changed here.
        exec(new Exec<List<SearchTransmitBean>>(false) {
            @Override
            protected List<SearchTransmitBean> doInBackground() throws Exception {
                List<SearchTransmitBean> newBeans = new ArrayList<>();
                synchronized (visibleBeans) {
                    for (SearchTransmitBean searchTransmit : visibleBeans) {
                        if (searchTransmit.sameHead(searchTransmitBean)) {
                            SearchTransmitBean copy = new SearchTransmitBean(searchTransmit);
                            copy.select = select;
                            newBeans.add(copy);
                        } else {
                            newBeans.add(searchTransmit);
                        }
                    }
                    visibleBeans.clear();
                    visibleBeans.addAll(newBeans);
                }
                return newBeans;
            }

            @Override
            protected void onSuccess(List<SearchTransmitBean> result) {
                view.showSearchResults(result);
                view.showSelectedContacts(selectionContext.getSelected());
            }
        });
    }

    /**
     * Null or empty goes to the default grouping, anything else to keyword search. A query of only
     * spaces counts as non-empty here and trims to empty later, which then matches every group
     * name.
     */
    public void search(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            loadDefaultList();
        } else {
            searchByKeyword(keyword);
        }
    }


    /**
     * Stops with a system-error toast until setTransmitResource has run, and with a prompt when
     * nothing is selected. The handler is chosen from the argument but is given the stored
     * resource and the view cast to Activity, so the view must be an Activity.
     */
    public void sendResource(TransmitResourceBean transmitResourceBean) {
        if (transmitResource == null) {
            ToastUtils.showShort(
                getContext().getResources().getString(R.string.contacts_sys_error));
            return;
        }
        List<SearchTransmitBean> searchTransmitBeans = selectionContext.getSelected();

        if (searchTransmitBeans.isEmpty()) {
            ToastUtils.showShort(
                StringUtils.getString(R.string.contacts_select_friend));
            return;
        }

        IUserChooseHandler userChooseHandler = ChooseUserHandlerFactory.getHandler(transmitResourceBean);
        if (userChooseHandler != null) {
            userChooseHandler.handle((Activity) view, searchTransmitBeans, transmitResource);
        }
    }

    private void searchByKeyword(String keyword) {
        // Matching is case-insensitive substring: the query is trimmed and lowercased here and
        // each group name is lowercased before contains, e.g. " Fam" matches "Family Chat".
        final String constKeyword = keyword.trim().toLowerCase();
        exec(new Exec<List<SearchTransmitBean>>(false) {
            @Override
            protected List<SearchTransmitBean> doInBackground() throws Exception {
                List<SearchTransmitBean> searchTransmitBeans = new ArrayList<>();
                synchronized (lock) {
                    synchronized (groupBeans) {
                        for (SearchTransmitBean searchTransmitBean : groupBeans) {
                            // Group rows come first in the result, followed by user rows.
                            if (searchTransmitBean.group.getName().toLowerCase()
                                .contains(constKeyword)) {
                                // The flag is set on the cached group bean itself, not on a copy.
                                searchTransmitBean.select = selectionContext.contains(searchTransmitBean);
                                searchTransmitBeans.add(searchTransmitBean);
                            }
                        }
                    }

                    // User matching is left to the relation provider; a null or empty result just
                    // adds no user rows.
                    List<UserBase> userBases =
                        relationProvider.searchUsers(constKeyword);

                    if (userBases != null && !userBases.isEmpty()) {
                        for (UserBase userBase : userBases) {
                            SearchTransmitBean searchTransmitBean = new SearchTransmitBean(userBase);
                            searchTransmitBean.select = selectionContext.contains(searchTransmitBean);
                            searchTransmitBeans.add(searchTransmitBean);
                        }
                    }
                }
                synchronized (visibleBeans) {
                    visibleBeans.clear();
                    visibleBeans.addAll(searchTransmitBeans);
                }
                return searchTransmitBeans;
            }

            @Override
            protected void onSuccess(List<SearchTransmitBean> result) {
                view.showSearchResults(result);
            }
        });
    }

    /**
     * For each non-empty section, recent contacts first and then friends, adds a header row
     * followed by its entries; an empty section gets no header.
     */
    private void loadDefaultList() {
        exec(new Exec<List<SearchTransmitBean>>(false) {
            @Override
            protected List<SearchTransmitBean> doInBackground() throws Exception {
                List<SearchTransmitBean> searchTransmitBeans = new ArrayList<>();
                synchronized (historyBeans) {
                    if (!historyBeans.isEmpty()) {
                        searchTransmitBeans.add(
                            new SearchTransmitBean(KlCore.getContext().getString(
                                R.string.contacts_history_contact)));
                        for (SearchTransmitBean searchTransmitBean : historyBeans) {
                            // Flags are refreshed on the cached beans themselves, so choices made
                            // while another list was shown appear here.
                            searchTransmitBean.select = selectionContext.contains(searchTransmitBean);
                            searchTransmitBeans.add(searchTransmitBean);
                        }
                    }
                }
                synchronized (addressBookBeans) {
                    if (!addressBookBeans.isEmpty()) {
                        searchTransmitBeans.add(
                            new SearchTransmitBean(KlCore.getContext().getString(
                                R.string.contacts_address_book)));
                        for (SearchTransmitBean searchTransmitBean : addressBookBeans) {
                            searchTransmitBean.select = selectionContext.contains(searchTransmitBean);
                            searchTransmitBeans.add(searchTransmitBean);
                        }
                    }
                }
                synchronized (visibleBeans) {
                    visibleBeans.clear();
                    visibleBeans.addAll(searchTransmitBeans);
                }
                return searchTransmitBeans;
            }

            @Override
            protected void onSuccess(List<SearchTransmitBean> result) {
                view.showSearchResults(result);
            }
        });
    }

    public void setTransmitResource(TransmitResourceBean transmitResource) {
        this.transmitResource = transmitResource;
    }
}
