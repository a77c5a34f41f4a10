/*
 * Calls the qchat bridge of an open web screen with event names and JSON params, then checks what
 * follows: views shown or hidden, activities started, results handed back as page scripts, or
 * events posted on EventBus. setUp logs in, registers the Posted collector on the default bus and
 * opens the faq page. tearDown unregisters the collector so it does not leak into other tests.
 * Most tests call the bridge from the test thread through send. One test calls it from a
 * background thread, as a page script would, and two go through the chat-tag recording screen to
 * check the voice hand-off and the record button's touch handling.
 */
package vchat.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vchat.account.login.view.ChattingTagActivity;
import vchat.common.R;
import vchat.common.audio.AudioRecorderUtils;
import vchat.common.event.GetRewardEvent;
import vchat.common.event.GetVideoMatchChanceEvent;
import vchat.common.event.GiftPackagePaySuccessEvent;
import vchat.common.manager.ConfigManager;
import vchat.common.player.MediaPlayerActivity;
import vchat.common.provider.PageNavigation;
import vchat.common.web.view.WebActivity;
import vchat.faceme.MainActivity;
import vchat.faceme.message.widget.VoiceRecordButton;

/** The page's qchat bridge: each event by its name, as the page's script sends it. */
public class WebEventTest extends WebTestCase {
    /**
     * Gathers the events CALLNATIVE posts, in order of arrival, so tests can check both type and
     * order.
     */
    private final Posted posted = new Posted();
    private WebActivity web;

    public static class Posted {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(GiftPackagePaySuccessEvent e) {
            events.add(e);
        }

        @Subscribe
        public void on(GetRewardEvent e) {
            events.add(e);
        }

        @Subscribe
        public void on(GetVideoMatchChanceEvent e) {
            events.add(e);
        }
    }

    @Before
    public void setUp() {
        login();
        EventBus.getDefault().register(posted);
        web = open(page("faq"));
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(posted);
    }

    @Test
    public void topBarEventsHideLoadingAndErrorView() {
        shadowWeb(web).getWebViewClient().onPageStarted(webView(web), page("faq"), null);
        assertTrue(web.findViewById(R.id.web_progress).isShown());
        // HIDE_TOPBAR also hides the loading bar that onPageStarted showed.
        send(web, "HIDE_TOPBAR", "");
        assertFalse(web.findViewById(R.id.web_progress).isShown());
        // The error view is forced visible so SHOW_TOPBAR can be seen hiding it.
        web.findViewById(R.id.web_error_reload).setVisibility(android.view.View.VISIBLE);
        send(web, "SHOW_TOPBAR", "");
        assertFalse(web.findViewById(R.id.web_error_reload).isShown());
    }

    @Test
    public void finishPageClosesTheScreen() {
        // The event name is spelled FINSIH_PAGE and must be sent that way; it answers null and
        // closes the screen.
        assertNull(send(web, "FINSIH_PAGE", ""));
        assertTrue(web.isFinishing());
    }

    @Test
    public void videoPlayerPlaysTheLocalFileOrElseTheRemoteOne() throws Exception {
        File local = File.createTempFile("clip", ".mp4");
        // The local file must exist for the player to take it over the remote URL; with it present
        // the bridge answers an empty string.
        Files.write(local.toPath(), new byte[]{1});
        assertEquals("", send(web, "VIDEOPLAYER", "{\"type\":\"2\",\"loc\":\"" + local + "\",\"remote\":\"http://x/v.mp4\"}"));
        Intent play = nextStarted();
        assertEquals(MediaPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(local.toString(), play.getStringExtra(MediaPlayerActivity.KEY_PATH));

        // Once the file is gone, the same event plays the remote URL instead and answers null.
        local.delete();
        assertNull(send(web, "VIDEOPLAYER", "{\"type\":\"2\",\"loc\":\"" + local + "\",\"remote\":\"http://x/v.mp4\"}"));
        assertEquals("http://x/v.mp4", nextStarted().getStringExtra(MediaPlayerActivity.KEY_PATH));
        // Type 1 starts no player at all.
        send(web, "VIDEOPLAYER", "{\"type\":\"1\",\"loc\":\"\",\"remote\":\"http://x/v.mp4\"}");
        assertNull(nextStarted());
    }

    @Test
    public void eventFromThePageThreadRunsOnTheMainThreadAndAnswers() throws Exception {
        // The object registered under the name qchat, the same one a page script calls.
        PCWebInterface qchat = (PCWebInterface) shadowWeb(web).getJavascriptInterface("qchat");
        String[] answer = {"none"};
        // Calls the bridge off the main thread; the one-element array carries the answer out of
        // the lambda and starts as "none" so a missing write would show.
        Thread page = new Thread(() -> answer[0] = qchat.event("FINSIH_PAGE", ""));
        page.start();
        // Once the thread has returned, its answer must be null and the screen must be finishing.
        waitFor(() -> !page.isAlive());
        assertNull(answer[0]);
        assertTrue(web.isFinishing());
    }

    @Test
    public void sharePageAnswersThePageWithTheResult() {
        send(web, "SHARE", "{\"type\":3,\"fileType\":2,\"shortUrl\":\"http://s/1\",\"url\":\"http://x\",\"imgUrl\":\"\","
                + "\"description\":\"Join me\",\"locFile\":\"\",\"videothumb\":\"\"}");
        ShadowActivity.IntentForResult share = shadowOf(web).getNextStartedActivityForResult();
        // The share is started for result under 10001, the code whose cancel answers 'false' in
        // WebActivityTest.
        assertEquals(10001, share.requestCode);
        // The started intent wraps the real share intent in EXTRA_INTENT.
        Intent sent = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me\nhttp://s/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        // A RESULT_OK for that intent becomes shareCallBack('true') in the page.
        shadowOf(web).receiveResult(share.intent, android.app.Activity.RESULT_OK, null);
        assertEquals("javascript:shareCallBack('true')", lastJs(web));
    }

    @Test
    public void recordEventHandsThePageTheUploadedVoiceOfAChatTag() throws Exception {
        ConfigManager.getInstance().loadConfig();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // RECORD opens the chat-tag screen for result under request code 10003.
        send(web, "RECORD", "");
        ShadowActivity.IntentForResult open = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(10003, open.requestCode);
        // The tag screen is built from the exact intent the web screen started, so it sees the
        // same extras.
        ChattingTagActivity tag = Robolectric.buildActivity(ChattingTagActivity.class, open.intent).setup().get();
        ((RadioGroup) tag.findViewById(vchat.account.R.id.tags)).getChildAt(2).performClick(); // "Music", id 2
        View record = tag.findViewById(vchat.account.R.id.record);
        float y = record.getTop() + 1; // the button takes presses from its top down
        // After the press and 300 ms of main-looper time, the recorder is expected to have chosen
        // its output file.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The recorder and its filePath are private, so reflection reads the file the recording
        // goes to.
        Field recorder = ChattingTagActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Field path = AudioRecorderUtils.class.getDeclaredField("filePath");
        path.setAccessible(true);
        String clip = (String) path.get(recorder.get(tag));
        Files.write(new File(clip).toPath(), new byte[1234]); // what the microphone recorded
        // Real time passes so the hold lasts long enough to count; the release at event time 1500
        // ms ends it.
        Thread.sleep(1200);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1500, MotionEvent.ACTION_UP, 10, y, 0));
        waitFor(tag::isFinishing);

        // The tag screen's result goes back to the web screen under the original request and
        // reaches the page as audioRecordCallback.
        shadowOf(web).receiveResult(open.intent, android.app.Activity.RESULT_OK, shadowOf(tag).getResultIntent());
        String js = lastJs(web);
        // The local clip comes first, then a URL on the test server, showing the clip was
        // uploaded.
        assertTrue(js, js.startsWith("javascript:audioRecordCallback('" + clip + "','" + server.baseUrl() + "/"));
        // The tail is tag 2 (the tapped "Music" tag), a duration of 1 and the 1234 bytes written.
        assertTrue(js, js.endsWith("','2','1','1234')"));
    }

    @Test
    public void aTapOrACancelledHoldRecordsNothingAndLeavesOtherViewsAlone() throws Exception {
        ConfigManager.getInstance().loadConfig();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChattingTagActivity tag = Robolectric.buildActivity(ChattingTagActivity.class).setup().get();
        VoiceRecordButton record = tag.findViewById(vchat.account.R.id.record);
        boolean[] ran = new boolean[1];
        // A runnable posted on another view must still run, so handling the button's cancel must
        // not drop other views' pending work.
        tag.findViewById(vchat.account.R.id.tags).postDelayed(() -> ran[0] = true, 100);
        float y = record.getTop() + 1;
        // A 50 ms tap, then a press ended by ACTION_CANCEL; neither should start recording.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_DOWN, 10, y, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 10, y, 0));
        // 400 ms of main-looper time passes, past the 100 ms runnable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue("another view's posted work still runs", ran[0]);
        assertFalse(record.getRecordBtn().isPressed());
        Field recorder = ChattingTagActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Field path = AudioRecorderUtils.class.getDeclaredField("filePath");
        path.setAccessible(true);
        // filePath stays null because no recording ever began.
        assertNull("no recording started", path.get(recorder.get(tag)));
    }

    @Test
    public void badShareParamsDoNothing() {
        // A SHARE that carries only its type answers null and starts nothing.
        assertNull(send(web, "SHARE", "{\"type\":3}"));
        assertNull(nextStarted());
    }

    @Test
    public void callNativeOpensTheMainTab() {
        // Action 0 with pageName MAIN opens the main activity on the given tab.
        send(web, "CALLNATIVE", "{\"action\":0,\"data\":{\"pageName\":\"MAIN\",\"tabNo\":2}}");
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The tab arrives as the KEY_MAIN_TAB extra; the -1 default would show it was missing.
        assertEquals(2, main.getIntExtra(PageNavigation.KEY_MAIN_TAB, -1));
    }

    @Test
    public void callNativeBackAndClose() {
        shadowWeb(web).setCanGoBack(true);
        // Action 1 steps back in the WebView while it has history.
        send(web, "CALLNATIVE", "{\"action\":1}");
        assertEquals(1, shadowWeb(web).getGoBackInvocations());
        shadowWeb(web).setCanGoBack(false);
        // Action 2 with no history left closes the screen.
        send(web, "CALLNATIVE", "{\"action\":2}");
        assertTrue(web.isFinishing());
    }

    @Test
    public void callNativeTellsTheAppOfPaymentsAndRewards() {
        // Actions 3, 11 and 12 each post one event, in that order: gift package paid, reward,
        // video match chance.
        send(web, "CALLNATIVE", "{\"action\":3}");
        send(web, "CALLNATIVE", "{\"action\":11}");
        send(web, "CALLNATIVE", "{\"action\":12}");
        assertEquals(3, posted.events.size());
        assertTrue(posted.events.get(0) instanceof GiftPackagePaySuccessEvent);
        assertTrue(posted.events.get(1) instanceof GetRewardEvent);
        assertTrue(posted.events.get(2) instanceof GetVideoMatchChanceEvent);
    }

    @Test
    public void chatEventsOpenTheChatAndUnknownEventsOpenNothing() {
        String chat = "vchat.faceme.message.view.activity.PrivateConversationActivity";
        // Action 7 opens the private conversation, passing targetId as an extra.
        send(web, "CALLNATIVE", "{\"action\":7,\"data\":{\"targetId\":\"ry100002\"}}");
        Intent next = nextStarted();
        assertEquals(chat, next.getComponent().getClassName());
        assertEquals("ry100002", next.getStringExtra("targetId"));
        // GO_CONVERSATION is a second route to the same chat screen.
        send(web, "GO_CONVERSATION", "{\"targetId\":\"ry100002\"}");
        assertEquals(chat, nextStarted().getComponent().getClassName());
        // Action 0 without data opens nothing, and an unknown event name answers null; neither
        // closes the screen.
        send(web, "CALLNATIVE", "{\"action\":0}");
        assertNull(send(web, "NO_SUCH_EVENT", "{}"));
        assertNull(nextStarted());
        assertFalse(web.isFinishing());
    }
}
