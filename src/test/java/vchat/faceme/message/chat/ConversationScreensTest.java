/*
 * Drives the group and private chat screens under Robolectric. setUp logs two users in, makes one
 * of them the app's user and waits for the IM connection. Each test then has messages delivered or
 * recalled through the IM client, opens a chat by its router path and waits until the message list
 * shows the expected rows. The static rows helper flattens the laid-out list into a string such as
 * "<hello|>hi all|", so most checks compare against that string, and the other chat tests in the
 * package reuse it. Sending goes through the input box, the hold-to-talk button and the gift
 * strip, with the diamond balance set and read on the server helper.
 */
package vchat.faceme.message.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.imageloader.FaceImageView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.RongyunUtily;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.AppTestCase;
import vchat.faceme.message.R;
import vchat.common.widget.dialog.RechargeDiamondsDialog;
import vchat.faceme.message.view.activity.GroupConversationActivity;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.widget.GroupShareCardView;

/** The chat screens: messages sent, received and recalled. */
public class ConversationScreensTest extends AppTestCase {
    /**
     * The user the app runs as; setUp saves it to UserManager, and its ryId is the receiving side
     * of private deliveries and recalls.
     */
    private UserInfo me;
    /**
     * The other party; it never becomes the app's user and only supplies the sender id of
     * delivered messages and a group member id.
     */
    private UserInfo friend;

    /**
     * Blocks on the quick-login endpoint with country code 1 and returns the parsed account, so
     * setUp needs no wait for it.
     */
    private static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", mobile).build(UserInfo.class).execute();
    }

    @Before
    public void setUp() {
        friend = login("2025550401");
        me = login("2025550400");
        // Only me is saved here, so every screen opened later acts as me.
        UserManager.getInstance().saveUserInfo(me);
        // Each test delivers or sends over the IM connection, so no test starts until the
        // connection flag is true.
        waitFor(() -> RongyunUtily.isConnected);
    }

    /** The texts of the rows on screen, sent ones marked '>', received '<', notices as they are. */
    static String rows(RecyclerView rv) {
        // measure(0, 0) passes unspecified specs, and the 720x4000 layout gives the list room for
        // every row of these short chats; getChildCount only counts rows that are laid out, so
        // without this the string would come out short or empty.
        rv.measure(0, 0);
        rv.layout(0, 0, 720, 4000);
        // Each row adds one entry ending in '|'; a row with none of the three text views, such as
        // a gift or card row, adds just "|".
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            TextView send = row.findViewById(R.id.tv_content_send);
            TextView receive = row.findViewById(R.id.tv_content_receive);
            TextView notice = row.findViewById(R.id.tv_content);
            // A row can hold both a send and a receive view, so the visibility of each view's
            // parent decides the direction, and send is checked first.
            if (send != null && ((View) send.getParent()).getVisibility() == View.VISIBLE) {
                out.append('>').append(send.getText());
            } else if (receive != null && ((View) receive.getParent()).getVisibility() == View.VISIBLE) {
                out.append('<').append(receive.getText());
            } else if (notice != null) {
                // Notices such as the recall text are added with no direction marker.
                out.append(notice.getText());
            }
            out.append('|');
        }
        return out.toString();
    }

    @Test
    public void groupChatShowsReceivedSentAndRecalledMessages() {
        // The returned IM group id serves both as the delivery target and as the router's targetId
        // extra.
        String ry = server.createGroup("Hikers", me.userId, friend.userId);
        // The message already exists before the chat opens, so the screen has to pick it up while
        // loading.
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.GROUP, ry, TextMessage.obtain("hello"));
        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", ry).navigation(app);
        GroupConversationActivity chat = openNext(GroupConversationActivity.class);
        RecyclerView rv = chat.findViewById(R.id.rv);
        waitFor(() -> rows(rv).equals("<hello|"));

        ((EditText) chat.findViewById(R.id.edit_input)).setText("hi all");
        // With text in the input, clicking btn_more sends it, and the row appears after the
        // received one.
        chat.findViewById(R.id.btn_more).performClick();
        waitFor(() -> rows(rv).equals("<hello|>hi all|"));
        // Row 1 is the text just sent; its state view is hidden once the send went through.
        assertEquals(View.GONE, rv.getChildAt(1).findViewById(R.id.send_state).getVisibility());

        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.GROUP, ry, TextMessage.obtain("oops"));
        waitFor(() -> rows(rv).endsWith(">hi all|<oops|"));
        // The list's data is read after the wait, so its last item is the received "oops".
        java.util.List<DisplayMessage> shown = ((ConversationAdapter) rv.getAdapter()).getData();
        long sent = shown.get(shown.size() - 1).getSentTime();
        // The recall is keyed by that message's sent time, from the friend toward me.
        RongIMClient.recall(friend.ryId, me.ryId, sent);
        // The recalled row turns into a notice and loses its '<' marker, while the sent row stays
        // as it was.
        waitFor(() -> rows(rv).endsWith(">hi all|The other side recalled a message|"));
    }

    @Test
    public void aVoiceMessageShowsItsLength() {
        String ry = server.createGroup("Hikers", me.userId, friend.userId);
        BaseVoiceMessageBean voice = new BaseVoiceMessageBean();
        // A duration of 3 shows in the group layout as "   00:03", with the leading spaces as part
        // of the text; the private chat shows the same voice as "3''".
        voice.duration = 3;
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.GROUP, ry, voice);
        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", ry).navigation(app);
        RecyclerView rv = openNext(GroupConversationActivity.class).findViewById(R.id.rv);
        waitFor(() -> rows(rv).equals("<   00:03|"));
    }

    @Test
    public void aVoiceReleasedJustBeforeTheChatClosesIsStillSent() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String ry = server.createGroup("Hikers", me.userId, friend.userId);
        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", ry).navigation(app);
        // The one-slot array lets the lambda hand the started intent out, since nextStarted can
        // return null until the router has started the screen.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        // The activity is built by hand from that intent so the controller can tear it down right
        // after the release.
        ActivityController<GroupConversationActivity> chat = Robolectric.buildActivity(GroupConversationActivity.class, next[0]).setup();
        View voice = chat.get().findViewById(R.id.bt_voice);
        // One pixel below the button's top, inside the area that takes the press.
        float y = voice.getTop() + 1;
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Runs 300 ms of queued main-looper work so the press registers before the real wait
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(1100); // past the one second minimum
        // The UP event carries an event time 1400 ms after the DOWN at 0.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1400, MotionEvent.ACTION_UP, 10, y, 0));
        // Destroying right after the release is the case under test: the voice must still be sent.
        chat.pause().stop().destroy();

        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", ry).navigation(app);
        RecyclerView rv = openNext(GroupConversationActivity.class).findViewById(R.id.rv);
        // The reopened chat shows the recording, about 1.1 s long, as a sent row "00:01 " with a
        // trailing space.
        waitFor(() -> rows(rv).equals(">00:01 |"));
    }

    @Test
    public void aSharedGroupCardOpensThatGroupsChat() {
        String hikers = server.createGroup("Hikers", me.userId, friend.userId);
        String runners = server.createGroup("Runners", me.userId, friend.userId);
        // The card names the Runners group but is delivered into Hikers, so the test can tell the
        // two chats apart.
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.GROUP, hikers, new ImCardInfoBean(runners, "Runners", null));
        ARouter.getInstance().build("/message/groupconversation/detail").withString("targetId", hikers).navigation(app);
        GroupConversationActivity chat = openNext(GroupConversationActivity.class);
        RecyclerView rv = chat.findViewById(R.id.rv);
        // The card row matches none of rows' text views, so the whole list reads "|".
        waitFor(() -> rows(rv).equals("|"));
        GroupShareCardView card = rv.getChildAt(0).findViewById(R.id.iv_receive);
        card.performClick();
        // The tap opens a second group chat rather than reusing this one.
        GroupConversationActivity other = openNext(GroupConversationActivity.class);
        // The new chat's targetId is the shared group, not the group the card arrived in.
        assertEquals(runners, other.getIntent().getStringExtra("targetId"));
    }

    @Test
    public void privateChatSendsTextAndAGiftPaidInDiamonds() {
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.PRIVATE, me.ryId, TextMessage.obtain("hello"));
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", friend.ryId).navigation(app);
        PrivateConversationActivity chat = openNext(PrivateConversationActivity.class);
        RecyclerView rv = chat.findViewById(R.id.rv);
        waitFor(() -> rows(rv).equals("<hello|"));
        ((EditText) chat.findViewById(R.id.edit_input)).setText("hi");
        chat.findViewById(R.id.btn_more).performClick();
        waitFor(() -> rows(rv).equals("<hello|>hi|"));

        RecyclerView gifts = chat.findViewById(R.id.gift_guide_view).findViewById(R.id.recyclerView);
        // Both the gift list and the charge info must be loaded before the tap.
        waitFor(() -> gifts.getAdapter().getItemCount() > 0 && chat.getChargeInfo() != null);
        gifts.measure(0, 0);
        gifts.layout(0, 0, 720, 200);
        gifts.getChildAt(0).performClick(); // a rose, 10 diamonds; the user has none
        // With no diamonds, the tap opens the recharge dialog instead of sending.
        waitFor(() -> chat.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RechargeDiamondsDialog));
        // 25 diamonds are set on the server for me.
        server.setPaid(me.userId, 25, false);
        // The rows are measured and laid out again so that getChildAt(0) is a row bound to the
        // current gifts.
        gifts.measure(0, 0); // the list may have been given its gifts again since: it binds them anew
        gifts.layout(0, 0, 720, 200);
        gifts.getChildAt(0).performClick();
        // 25 minus the rose's 10 leaves 15 on the server.
        waitFor(() -> server.diamonds(me.userId) == 15);
        // The gift row has none of rows' text views, so it adds an empty "|" after "hi".
        waitFor(() -> rows(rv).equals("<hello|>hi||"));
        // Row 2 is the gift, and its price label reads the 10 diamonds spent.
        assertEquals("10", ((TextView) rv.getChildAt(2).findViewById(R.id.send_gift_price)).getText().toString());
    }

    @Test
    public void aGiftRowShowsTheGiftsPictureFromTheServer() {
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.PRIVATE, me.ryId,
                ImGiftBean.obtain(1, "Rose", 10, server.baseUrl() + "/gift/1.png"));
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", friend.ryId).navigation(app);
        RecyclerView rv = openNext(PrivateConversationActivity.class).findViewById(R.id.rv);
        waitFor(() -> rows(rv).equals("|"));
        // The image view sits inside the ProcessImageView of the receive row.
        FaceImageView picture = ((ProcessImageView) rv.getChildAt(0).findViewById(R.id.iv_receive)).getIvContent();
        // Waits until the loader has set a bitmap drawable, which shows the picture was fetched
        // and decoded.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void acceptingAVoiceReminderSendsAnAutoReplyOnce() {
        // The config is loaded before the chat opens.
        ConfigManager.getInstance().loadConfig();
        BaseVoiceMessageBean voice = new BaseVoiceMessageBean();
        voice.duration = 3;
        // The tips field in the extra JSON becomes the text shown in the row's tv_content.
        voice.extra = "{\"tips\":\"She wants to chat\"}";
        RongIMClient.deliver(friend.ryId, Conversation.ConversationType.PRIVATE, me.ryId, voice);
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", friend.ryId).navigation(app);
        RecyclerView rv = openNext(PrivateConversationActivity.class).findViewById(R.id.rv);
        // The receive view is checked before tv_content in rows, so the row reads "<3''" even
        // though it also shows the tip.
        waitFor(() -> rows(rv).equals("<3''|"));
        View row = rv.getChildAt(0);
        assertEquals("She wants to chat", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_accept).getVisibility());

        row.findViewById(R.id.tv_accept).performClick();
        // The reply may be either of two texts, so the wait accepts both.
        waitFor(() -> rows(rv).equals("<3''|>Hi, nice to meet you!|") || rows(rv).equals("<3''|>Hello! How are you?|"));
        // The accept button is hidden after one use, so the same row cannot send a second reply.
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.tv_accept).getVisibility());
    }
}
