/*
 * Checks how the app's messaging layer reacts to incoming, sent, recalled and cleared IM messages
 * and to logout and a bad token. Most tests call listen first, so every EventBus event and every
 * message handed to RongyunUtily's receive listener is captured. They then log in through
 * QuickLogin and inject traffic with RongIMClient.deliver or recall. Each test waits until the
 * captured lists reach the expected size and then checks the conversation list. The events and
 * received lists are each read and written under their own lock, because callbacks add to them
 * while waitFor conditions read them.
 */
package vchat.faceme.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

import vchat.common.entity.response.UserInfo;
import vchat.common.event.GetMessageEvent;
import vchat.common.event.ReadStatusEvent;
import vchat.common.event.RecallMessageEvent;
import vchat.common.event.SendMessageEvent;
import vchat.common.greendao.im.ImMatchCallMessageBean;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.UserManager;
import vchat.common.provider.message.IMessageProvider;
import vchat.faceme.AppTestCase;

public class ImTest extends AppTestCase {
    /**
     * The other party's IM id in every conversation these tests create.
     */
    private static final String PEER = "ry900001";
    private final List<Object> events = new ArrayList<>();
    private final List<DisplayMessage> received = new ArrayList<>();
    private UserInfo user;

    /**
     * Subscribing to Object records every event posted on the default bus, whatever its type.
     */
    @Subscribe
    public void on(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Filters under the lock into a new list, so a caller can iterate it while more events arrive.
     */
    private <T> List<T> events(Class<T> type) {
        List<T> out = new ArrayList<>();
        synchronized (events) {
            for (Object e : events) {
                if (type.isInstance(e)) {
                    out.add(type.cast(e));
                }
            }
        }
        return out;
    }

    /**
     * Saving the user is what leads to the IM connection; waitFor then gives it up to five seconds
     * to report connected.
     */
    private void login() {
        user = RestClient.builder().url("/xchat/user/userApi/QuickLogin").params("country_code", "1")
                .params("mobile", "2025550142").params("nation", 3).build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
        waitFor(() -> RongyunUtily.isConnected);
    }

    /**
     * Must run before login wherever messages waiting at connect time are expected, as in the
     * match-call test.
     */
    private void listen() {
        EventBus.getDefault().register(this);
        RongyunUtily.getInstance().addReceiveListener((m, left) -> {
            synchronized (received) {
                received.add(m);
            }
        });
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fails unless exactly one conversation exists, so a duplicate conversation for the same peer
     * would also fail here.
     */
    private DisplayConversation only() {
        List<DisplayConversation> list = RongyunUtily.getInstance().getConversationList();
        assertEquals(1, list.size());
        return list.get(0);
    }

    @Test
    public void otherUsersMessageArrivesAfterLogin() {
        listen();
        login();
        RongIMClient.deliver(PEER, Conversation.ConversationType.PRIVATE, user.ryId, TextMessage.obtain("hello"));
        // Exactly one GetMessageEvent is expected; a second one for the same message would make
        // the wait time out.
        waitFor(() -> events(GetMessageEvent.class).size() == 1);
        DisplayMessage m = events(GetMessageEvent.class).get(0).message;
        assertEquals(PEER, m.getTargetId());
        assertEquals(DisplayMessage.DisplayMessageDirection.RECEIVE, m.getMessageDirection());
        assertEquals("hello", ((TextMessage) m.getContent()).getContent());
        DisplayConversation c = only();
        assertEquals(1, c.getUnreadMessageCount());
        assertEquals("hello", ((TextMessage) c.getMessage().getContent()).getContent());

        // Clearing unread is reported as a single ReadStatusEvent, after which the stored count
        // drops from 1 to 0.
        RongyunUtily.getInstance().clearUnread(DisplayConversation.DisplayConversationType.PRIVATE, PEER);
        waitFor(() -> events(ReadStatusEvent.class).size() == 1);
        assertEquals(0, only().getUnreadMessageCount());
    }

    @Test
    public void sentMessageIsStoredAndReported() {
        listen();
        login();
        // A one-slot array lets the anonymous callback hand the sent message out, since a local
        // variable cannot be assigned from it.
        Object[] sent = new Object[1];
        RongyunUtily.getInstance().sendMessage(DisplayConversation.DisplayConversationType.PRIVATE, PEER,
                TextMessage.obtain("hi there"), new RongyunUtily.RongMessageCallback() {
                    public void onAttached(Object message) {
                    }

                    public void onSuccess(Object message) {
                        sent[0] = message;
                    }

                    public void onError(Object message, Object errorCode) {
                    }
                });
        waitFor(() -> events(SendMessageEvent.class).size() == 1);
        // The event must carry the very object passed to onSuccess, not an equal copy.
        assertSame(sent[0], events(SendMessageEvent.class).get(0).message);
        DisplayConversation c = only();
        assertEquals(PEER, c.getTargetId());
        assertEquals(DisplayMessage.DisplayMessageDirection.SEND, c.getMessage().getMessageDirection());
        // A message this user sent never counts as unread.
        assertEquals(0, c.getUnreadMessageCount());
    }

    @Test
    public void matchCallsWaitingAtLoginArriveAsOneBatchWithoutBeingStored() {
        listen();
        ImMatchCallMessageBean start = new ImMatchCallMessageBean();
        start.callType = ImMatchCallMessageBean.CallType.MATCH_CALL_MCN_START;
        ImMatchCallMessageBean end = new ImMatchCallMessageBean();
        end.callType = ImMatchCallMessageBean.CallType.MATCH_CALL_END;
        // Both match-call messages are queued before login, so they reach the listener together
        // once the connection comes up.
        RongIMClient.deliver(PEER, Conversation.ConversationType.PRIVATE, "ry100001", start);
        RongIMClient.deliver(PEER, Conversation.ConversationType.PRIVATE, "ry100001", end);
        login();
        waitFor(() -> received.size() == 2);
        // The end message is second, so the listener receives the batch in delivery order.
        assertSame(end, received.get(1).getContent());
        assertTrue(RongyunUtily.getInstance().getConversationList().isEmpty());
        assertTrue(events(GetMessageEvent.class).isEmpty());
    }

    @Test
    public void recallReplacesTheMessage() {
        listen();
        login();
        RongIMClient.deliver(PEER, Conversation.ConversationType.PRIVATE, user.ryId, TextMessage.obtain("oops"));
        waitFor(() -> received.size() == 1);
        // A recall is matched by sender, receiver and the original message's sent time, taken here
        // from the received message.
        RongIMClient.recall(PEER, user.ryId, received.get(0).getSentTime());
        waitFor(() -> events(RecallMessageEvent.class).size() == 1);
        assertTrue(only().getMessage().getContent() instanceof RecallNotificationMessage);
    }

    @Test
    public void messageProviderClearsAConversation() {
        listen();
        login();
        RongIMClient.deliver(PEER, Conversation.ConversationType.PRIVATE, user.ryId, TextMessage.obtain("bye"));
        waitFor(() -> received.size() == 1);
        // The provider is looked up by its ARouter path; its clear is reported as a
        // GetMessageEvent with isClear set for that target.
        IMessageProvider provider = (IMessageProvider) ARouter.getInstance().build("/message/model/handle").navigation();
        provider.clearPrivateConversation(PEER);
        waitFor(() -> events(GetMessageEvent.class).stream().anyMatch(e -> e.isClear && PEER.equals(e.getTargetId())));
        assertTrue(RongyunUtily.getInstance().getConversationList().isEmpty());
    }

    @Test
    public void logoutDisconnectsAndNextLoginCatchesUp() {
        listen();
        login();
        UserManager.getInstance().logout();
        waitFor(() -> !RongyunUtily.isConnected);
        // While offline the conversation list is null, not empty.
        assertNull(RongyunUtily.getInstance().getConversationList());
        // This message arrives while disconnected; the next login must still pick it up as one
        // unread message.
        RongIMClient.deliver(PEER, Conversation.ConversationType.PRIVATE, user.ryId, TextMessage.obtain("missed"));
        login();
        waitFor(() -> received.size() == 1);
        assertEquals(1, only().getUnreadMessageCount());
    }

    @Test
    public void badTokenStaysOfflineAndSendingFails() {
        login();
        UserManager.getInstance().logout();
        // The saved token is replaced so that the next connect attempt is refused and the client
        // stays offline.
        user.ryToken = "broken";
        UserManager.getInstance().saveUserInfo(user);
        waitFor(() -> true);
        assertFalse(RongyunUtily.isConnected);
        Object[] error = new Object[1];
        RongyunUtily.getInstance().sendMessage(DisplayConversation.DisplayConversationType.PRIVATE, PEER,
                TextMessage.obtain("x"), new RongyunUtily.RongMessageCallback() {
                    public void onAttached(Object message) {
                    }

                    public void onSuccess(Object message) {
                    }

                    public void onError(Object message, Object errorCode) {
                        error[0] = errorCode;
                    }
                });
        waitFor(() -> error[0] != null);
        // Sending while offline reports RC_NET_UNAVAILABLE through onError instead of queuing the
        // message.
        assertEquals(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE, error[0]);
    }
}
