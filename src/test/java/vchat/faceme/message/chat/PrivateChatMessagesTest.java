/*
 * Tests the private chat's own ways of sending and the state it keeps. Voice is recorded by touch
 * events on the hold-to-talk button, pictures are picked from a media store seeded with a real
 * PNG, and emoji and the greeting come from their buttons; other tests cover paging older history,
 * keeping a draft and the limits on paid messages. setUp logs a friend and the current user in and
 * waits for the IM connection. openChat opens the chat with friend and waits for its charge info.
 * lastSent reads the adapter's data and returns its last item only when that item is an outgoing
 * message whose status is SENT, so the tests wait on it instead of on rendered rows.
 */
package vchat.faceme.message.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vchat.faceme.message.chat.ConversationScreensTest.rows;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import vchat.common.entity.response.UserInfo;
import vchat.common.greendao.im.ImImageBean;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.UserManager;
import vchat.common.picker.DeviceMediaStore;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.dialog.NoFreeMessageDialog;
import vchat.faceme.AppTestCase;
import vchat.faceme.message.R;
import vchat.faceme.message.view.activity.ChatAlbumActivity;
import vchat.faceme.message.view.activity.PrivateConversationActivity;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/** The private chat's own ways of sending: voice, pictures, the greeting; its history, draft and free messages. */
public class PrivateChatMessagesTest extends AppTestCase {
    /**
     * The chat's target; only its ryId and userId are used.
     */
    private UserInfo friend;

    private static UserInfo login(String mobile) {
        return RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", mobile).build(UserInfo.class).execute();
    }

    @Before
    public void setUp() {
        friend = login("2025550411");
        // The current user is kept only in UserManager; the paging test reads its ryId from there.
        UserManager.getInstance().saveUserInfo(login("2025550410"));
        waitFor(() -> RongyunUtily.isConnected);
    }

    private PrivateConversationActivity openChat() {
        ARouter.getInstance().build("/message/conversation/detail").withString("targetId", friend.ryId).navigation(app);
        PrivateConversationActivity chat = openNext(PrivateConversationActivity.class);
        // The screens under test show price and free-message state, so the chat is handed over
        // only after the charge info has loaded.
        waitFor(() -> chat.getChargeInfo() != null);
        return chat;
    }

    private static DisplayMessage lastSent(PrivateConversationActivity chat) {
        List<DisplayMessage> shown = ((ConversationAdapter) ((RecyclerView) chat.findViewById(R.id.rv)).getAdapter()).getData();
        // Returns null for an empty list, for a received last item, or for one still sending or
        // failed.
        DisplayMessage last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
        return last != null && last.getMessage().getSentStatus() == Message.SentStatus.SENT
                && last.getMessageDirection() == DisplayMessage.DisplayMessageDirection.SEND ? last : null;
    }

    @Test
    public void holdingTheVoiceButtonRecordsAndSendsAVoiceMessage() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PrivateConversationActivity chat = openChat();
        View voice = chat.findViewById(R.id.bt_voice);
        float y = voice.getTop() + 1; // the button takes presses from its top down
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        // 300 ms of main-looper work lets the press start the recording.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Real time passes, so the recording runs for about 1.2 s.
        Thread.sleep(1200);
        // The UP event is stamped 1500 ms after the DOWN.
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> lastSent(chat) != null);
        // About 1.2 s of recording is stored as duration 1.
        assertEquals(1, ((BaseVoiceMessageBean) lastSent(chat).getContent()).duration);
    }

    @Test
    public void aPictureChosenInTheAlbumIsSent() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers DeviceMediaStore under the "media" authority, so the MediaStore URIs used
        // below reach it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/beach.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 4x4 PNG is written so the album has a decodable file at that path.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DATE_ADDED, 100);
        // The row points at the file through DATA, which is how the album finds it.
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        PrivateConversationActivity chat = openChat();
        chat.findViewById(R.id.bt_camera).performClick();
        ChatAlbumActivity album = openNext(ChatAlbumActivity.class);
        RecyclerView grid = album.findViewById(vchat.common.R.id.recycler_view);
        // Position 0 is taken by the camera tile, so the picture is at position 1.
        waitFor(() -> grid.findViewHolderForAdapterPosition(1) != null); // after the camera tile
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The album closes as soon as a picture is tapped, with no confirm step.
        assertTrue(album.isFinishing());
        waitFor(() -> lastSent(chat) != null);
        // The sent image's uri is the file's absolute path as stored in the media row.
        assertEquals(picture.getAbsolutePath(), ((ImImageBean) lastSent(chat).getContent()).uri);
    }

    @Test
    public void tappingAnEmojiTypesItInTheInput() {
        PrivateConversationActivity chat = openChat();
        chat.findViewById(R.id.btn_emoji).performClick();
        // The emoji panel's list is only added to bottom_container after the button click, so the
        // test waits for it to exist.
        waitFor(() -> chat.findViewById(R.id.bottom_container).findViewById(R.id.recycler_view) != null);
        RecyclerView emojis = chat.findViewById(R.id.bottom_container).findViewById(R.id.recycler_view);
        waitFor(() -> emojis.getAdapter().getItemCount() > 0);
        emojis.measure(0, 0);
        // Lays the panel out so its first cell is an attached child that can be clicked.
        emojis.layout(0, 0, 720, 600);
        String emoji = ((TextView) emojis.getChildAt(0).findViewById(R.id.tv)).getText().toString();
        emojis.getChildAt(0).performClick();
        // The input starts empty, so after the tap it holds exactly the emoji.
        waitFor(() -> ((EditText) chat.findViewById(R.id.edit_input)).getText().toString().equals(emoji));
    }

    @Test
    public void pullingLoadsTheOlderMessages() {
        for (int i = 1; i <= 25; i++) {
            // 25 texts, m1 to m25, arrive from friend before the chat opens.
            RongIMClient.deliver(friend.ryId, Conversation.ConversationType.PRIVATE, UserManager.getInstance().getUserInfo().ryId,
                    TextMessage.obtain("m" + i));
        }
        PrivateConversationActivity chat = openChat();
        RecyclerView rv = chat.findViewById(R.id.rv);
        // The first page holds 20 messages, the newest ones, so the list starts at m6 (25 - 20 +
        // 1).
        waitFor(() -> rv.getAdapter().getItemCount() == 20);
        assertTrue(rows(rv).startsWith("<m6|"));
        ((SmartRefreshLayout) chat.findViewById(R.id.srl)).autoRefresh();
        waitFor(() -> rv.getAdapter().getItemCount() == 25);
        // All 25 are now shown, oldest first.
        assertTrue(rows(rv).startsWith("<m1|<m2|"));
    }

    @Test
    public void aNewContactIsGreetedAndTheDraftIsKept() {
        PrivateConversationActivity chat = openChat();
        RecyclerView rv = chat.findViewById(R.id.rv);
        View hello = chat.findViewById(R.id.tv_say_hello);
        // A chat with no messages yet offers the greeting button.
        assertEquals(View.VISIBLE, hello.getVisibility());
        hello.performClick();
        // The greeting sent is the chat_greeting string, and it becomes the only row.
        waitFor(() -> rows(rv).equals(">" + chat.getString(R.string.chat_greeting) + "|"));
        assertEquals(View.GONE, hello.getVisibility());

        ((EditText) chat.findViewById(R.id.edit_input)).setText("see you");
        // Leaving with text in the input keeps it as a draft for the next opening.
        chat.onBackPressed();
        PrivateConversationActivity again = openChat();
        EditText input = again.findViewById(R.id.edit_input);
        assertEquals("see you", input.getText().toString());
        // Clearing the input and leaving again replaces the saved draft with an empty one.
        input.setText("");
        again.onBackPressed();
    }

    @Test
    public void aNonVipShortOfDiamondsSeesTheFreeMessagesLeftAndTheWayToVip() {
        // The config is loaded first, because the VIP link below is read from it.
        ConfigManager.getInstance().loadConfig();
        // A price of 10 per message and 3 free messages left, as the title and hint checks show.
        server.setMessagePrice(friend.userId, 10, 3);
        PrivateConversationActivity chat = openChat();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.free_message_layout).getVisibility());
        assertEquals(chat.getString(R.string.my_free_message) + " 3",
                ((TextView) chat.findViewById(R.id.subcribetofree_title)).getText().toString());
        assertEquals("10 " + chat.getString(R.string.message_price_hint),
                ((EditText) chat.findViewById(R.id.edit_input)).getHint().toString());

        chat.findViewById(R.id.subscribetofree_btn).performClick();
        // The subscribe button starts the web screen directly.
        Intent vip = nextStarted();
        assertEquals(WebActivity.class.getName(), vip.getComponent().getClassName());
        String url = vip.getBundleExtra(WebConstant.KEY_BUNDLE).getString(WebConstant.KEY_URL);
        // The VIP page URL from the config with from=19 appended.
        assertEquals(ConfigManager.getInstance().getConfig().h5.become_vip + "?from=19", url);
    }

    @Test
    public void aTextToAPaidContactWithNoFreeMessageNorDiamondsIsNotSent() {
        // Price 10 with no free messages left.
        server.setMessagePrice(friend.userId, 10, 0);
        PrivateConversationActivity chat = openChat();
        EditText input = chat.findViewById(R.id.edit_input);
        input.setText("hello?");
        chat.findViewById(R.id.btn_more).performClick();
        // Sending is refused with the no-free-message dialog.
        waitFor(() -> chat.getSupportFragmentManager().getFragments().stream().anyMatch(NoFreeMessageDialog.class::isInstance));
        // The text stays in the input and nothing is added to the list.
        assertEquals("hello?", input.getText().toString());
        assertEquals(0, ((RecyclerView) chat.findViewById(R.id.rv)).getAdapter().getItemCount());
    }
}
