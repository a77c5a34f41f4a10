package vchat.faceme.message.presenter;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.annotations.SerializedName;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import vchat.common.callback.IRequestCallBack;
import vchat.common.greendao.user.User;
import vchat.common.greendao.user.UserBase;
import vchat.common.helper.PermissionHelper;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.LoungeConversation;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.faceme.message.model.MessageModleImpl;
import vchat.faceme.message.view.activity.MessageBoxActivity;
import vchat.faceme.message.view.iv.IVisitorsConversationView;
import vchat.faceme.message.widget.ConversationTopBar;

/**
 * The conversation lists. Private conversations with users who are not friends go to the message box; the
 * messages tab shows the others and, while the box holds any, a lounge row for it.
 */
public class ConversationListPresenterImpl {
    private static final String TAG = "conversationlist";
    private final Activity activity;
    private final MessageModleImpl model;
    /** The presenter of the message box screen. */
    private final boolean box;

    private static class VisitorList extends BaseResponse {
        List<Visitor> list;
    }

    private static class Visitor {
        @SerializedName("is_read")
        int isRead;
    }

    public ConversationListPresenterImpl(Activity activity, MessageModleImpl model) {
        this.activity = activity;
        this.model = model;
        this.box = activity instanceof MessageBoxActivity;
    }

    /** The user's conversations with their users and groups; failed when the IM is not connected. */
    public void fetchFriendList(IRequestCallBack callBack) {
        RxTools2Kt.exec(new IExec<ArrayList<DisplayConversation>>() {
            @Override
            public ArrayList<DisplayConversation> doInBackground() {
                List<DisplayConversation> all = model.getConversations();
                if (all == null) {
                    throw new IllegalStateException("IM not connected");
                }
                ArrayList<DisplayConversation> out = new ArrayList<>();
                LoungeConversation lounge = null;
                for (DisplayConversation c : all) {
                    if (!resolve(c)) {
                        continue;
                    }
                    if (box || !canOpen(c)) {
                        out.add(c);
                    } else if (lounge == null) {
                        lounge = new LoungeConversation(c);
                        out.add(lounge);
                    } else {
                        lounge.add(c);
                    }
                }
                return out;
            }

            @Override
            public void onSuccess(ArrayList<DisplayConversation> result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(LocaleException e) {
                LogUtil.warn(TAG, "conversations: " + e.getMessage());
                callBack.onFailed(e);
            }
        });
    }

    /** The profile's visitors: (read, unread). */
    public void fetchVisitorCount(IVisitorsConversationView view) {
        RxTools2Kt.exec(new IExec<Pair<Long, Long>>() {
            @Override
            public Pair<Long, Long> doInBackground() {
                VisitorList visitors = RestClient.builder().url("/xchat/user/userApi/GetVisitors")
                        .build(VisitorList.class).execute();
                long unread = 0;
                long read = 0;
                if (visitors.list != null) {
                    for (Visitor v : visitors.list) {
                        if (v.isRead == 1) {
                            read++;
                        } else {
                            unread++;
                        }
                    }
                }
                return new Pair<>(read, unread);
            }

            @Override
            public void onSuccess(Pair<Long, Long> result) {
                view.onVisitorCountLoaded(result);
            }

            @Override
            public void onError(LocaleException e) {
                LogUtil.warn(TAG, "visitors: " + e.getMessage());
            }
        });
    }

    /** One conversation as the IM store has it now; failed when it is gone or has no message. */
    public void fetchConversations(DisplayConversation.DisplayConversationType type, String targetId, IRequestCallBack callBack) {
        RxTools2Kt.exec(new IExec<DisplayConversation>() {
            @Override
            public DisplayConversation doInBackground() {
                DisplayConversation c = model.getConversation(type, targetId);
                if (c == null || !resolve(c)) {
                    throw new IllegalStateException("no conversation " + targetId);
                }
                return c;
            }

            @Override
            public void onSuccess(DisplayConversation result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onError(LocaleException e) {
                callBack.onFailed(e);
            }
        });
    }

    /** Fills in the other user or the group; false for a group the user is no longer in. */
    private boolean resolve(DisplayConversation c) {
        try {
            if (c.getConversationType() == DisplayConversation.DisplayConversationType.PRIVATE) {
                c.setConversationUser(ProviderFactory.getInstance().getRelationProvider().getUserBaseByRyId(c.getTargetId()));
            } else if (c.getConversationType() == DisplayConversation.DisplayConversationType.GROUP) {
                c.setGroup(ProviderFactory.getInstance().getGroupChatProvider().getGroupInfo(c.getTargetId()));
                return c.getGroup() != null;
            }
        } catch (Exception e) {
            LogUtil.warn(TAG, "no user or group for " + c.getTargetId() + ": " + e.getMessage());
            return c.getConversationType() != DisplayConversation.DisplayConversationType.GROUP;
        }
        return true;
    }

    /** A conversation of the message box: a private one with a user who is not a friend. */
    public boolean canOpen(DisplayConversation conversation) {
        if (conversation instanceof LoungeConversation
                || conversation.getConversationType() != DisplayConversation.DisplayConversationType.PRIVATE) {
            return false;
        }
        UserBase user = conversation.getConversationUser();
        return user != null && !user.isOwnerFriend() && User.getSystemUserByUid(user.getUserId()) == null;
    }

    public void openConversationDetail(DisplayConversation conversation) {
        String path = conversation.getConversationType() == DisplayConversation.DisplayConversationType.GROUP
                ? "/message/groupconversation/detail" : "/message/conversation/detail";
        ARouter.getInstance().build(path).withString("targetId", conversation.getTargetId()).navigation(activity);
    }

    public void clearUnread(DisplayConversation.DisplayConversationType type, String targetId) {
        RongyunUtily.getInstance().clearUnread(type, targetId);
    }

    /** Takes the conversation off the list and marks its messages read. */
    public void deleteConversation(DisplayConversation.DisplayConversationType type, String targetId, long time) {
        RongyunUtily.getInstance().clearUnread(type, targetId);
        RongyunUtily.getInstance().removeConversation(type, targetId);
    }

    /** Shows the unread count of every conversation on the bar. */
    public void refreshUnreadCount(ConversationTopBar topBar) {
        RxTools2Kt.exec(new IExec<Integer>() {
            @Override
            public Integer doInBackground() {
                return model.getTotalUnreadCount();
            }

            @Override
            public void onSuccess(Integer count) {
                topBar.setUnreadCount(count);
            }

            @Override
            public void onError(LocaleException e) {
            }
        });
    }

    /** Pictures and voice messages are kept on the storage. */
    public void requestStoragePermission() {
        if (activity instanceof FragmentActivity) {
            new PermissionHelper((FragmentActivity) activity).request(Manifest.permission_group.STORAGE);
        }
    }
}
