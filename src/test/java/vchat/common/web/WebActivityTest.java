/*
 * Drives the web screen under Robolectric as a logged-in user and checks how it reacts to the
 * callbacks a real WebView would deliver. Each test opens the screen through the WebTestCase
 * helpers. It then calls the shadow's WebViewClient or WebChromeClient methods by hand, in the
 * order a real load fires them. Finally it asserts on visible views, on the shadow's recorded
 * loads, reloads and back steps, or on the last script run in the page. setUp logs in before every
 * test, so the token and user id expected in the URL and user agent come from that login.
 */
package vchat.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import vchat.common.R;
import vchat.common.event.WebCloseEvent;
import vchat.common.web.view.WebActivity;

public class WebActivityTest extends WebTestCase {

    @Before
    public void setUp() {
        login();
    }

    /**
     * A fixed load failure reporting a host lookup error, handed to onReceivedError as if the page
     * itself could not be reached.
     */
    private static final WebResourceError NOT_FOUND = new WebResourceError() {
        @Override
        public int getErrorCode() {
            return WebViewClient.ERROR_HOST_LOOKUP;
        }

        @Override
        public CharSequence getDescription() {
            return "net::ERR_NAME_NOT_RESOLVED";
        }
    };

    /**
     * Builds a bare GET request with no headers whose isForMainFrame is true, so a failure
     * reported with it reads as the page's own rather than a sub-resource's.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Reads the title bar text; it throws if the layout has no TextView under that id.
     */
    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_title)).getText().toString();
    }

    /**
     * isShown is true only when the view and every ancestor are visible and attached, so this
     * checks what the user would really see, not just the view's own flag.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    @Test
    public void loadsPageWithSessionAndShowsItsProgressAndTitle() throws Exception {
        String faq = page("faq");
        WebActivity.startWithTitle(app, faq, "Help & Feedback", true);
        WebActivity web = openNext(WebActivity.class);
        WebView view = webView(web);
        // The screen is expected to append '#' and the session token to the page URL, so
        // .../h5/faq.html is loaded as .../h5/faq.html#token.
        assertEquals(faq + "#" + user.token, shadowOf(view).getLastLoadedUrl());
        // The user agent must end with a slash and the logged-in user's id.
        assertTrue(view.getSettings().getUserAgentString().endsWith("/" + user.userId));
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertEquals("Help & Feedback", title(web));
        // The shadow WebView only records URLs, so the page is fetched straight from the test
        // server to prove the URL serves real HTML.
        String html;
        try (InputStream in = new URL(faq).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("<title>faq</title>"));

        // From here the load is replayed by hand: started, progress, finished, then title.
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, faq, null);
        assertTrue(shown(web, R.id.web_progress));
        // A progress of 60 must be copied unchanged to the progress bar.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 60);
        assertEquals(60, ((android.widget.ProgressBar) web.findViewById(R.id.web_progress)).getProgress());
        client.onPageFinished(view, faq);
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "faq");
        // After onPageFinished the bar is hidden, and the page's own title then replaces the one
        // given at start.
        assertFalse(shown(web, R.id.web_progress));
        assertEquals("faq", title(web));
    }

    @Test
    public void pageFailingOfflineShowsErrorViewThatReloads() {
        WebActivity web = open(page("faq"));
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageStarted(view, page("faq"), null);
        // Clearing the active network makes the device look offline; the error view appears only
        // in that state, as loadErrorWithNetworkKeepsThePage shows with the network present.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.onReceivedError(view, request(page("faq")), NOT_FOUND);
        assertTrue(shown(web, R.id.web_error_reload));
        assertFalse(shown(web, R.id.web_progress));
        // While the error view shows, the WebView's own error-page title must not reach the title
        // bar, so it stays empty.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Webpage not available");
        assertEquals("", title(web));

        // Tapping reload must call WebView.reload exactly once and hide the error view before the
        // new load even starts.
        web.findViewById(R.id.web_error_reload).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertFalse(shown(web, R.id.web_error_reload));
        // A successful load after the reload lets page titles through again.
        client.onPageStarted(view, page("faq"), null);
        client.onPageFinished(view, page("faq"));
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "faq");
        assertEquals("faq", title(web));
    }

    @Test
    public void loadErrorWithNetworkKeepsThePage() {
        WebActivity web = open(page("faq"));
        WebView view = webView(web);
        // With Robolectric's default connected network, the same error leaves the page in place.
        shadowOf(view).getWebViewClient().onReceivedError(view, request(page("faq")), NOT_FOUND);
        assertFalse(shown(web, R.id.web_error_reload));
    }

    @Test
    public void backGoesBackInThePageThenCloses() {
        WebActivity web = open(page("faq"));
        WebView view = webView(web);
        // While the WebView has history, the top bar's back button steps back in it and leaves the
        // screen open.
        shadowOf(view).setCanGoBack(true);
        web.findViewById(R.id.layout_left).performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With no history left, the system back closes the screen.
        shadowOf(view).setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void backUrlOfThePageIsLoadedOrAskedOfThePage() {
        WebActivity web = open(page("faq"));
        // A page can set its back target with BACK_URL: a web URL is loaded on back instead of
        // closing.
        send(web, "BACK_URL", page("luckyWheel"));
        web.onBackPressed();
        assertEquals(page("luckyWheel"), shadowWeb(web).getLastLoadedUrl());
        send(web, "BACK_URL", "intercept:///backevent");
        web.onBackPressed();
        assertEquals("javascript:backevent()", lastJs(web));
        assertFalse(web.isFinishing());
    }

    @Test
    public void certificateErrorAsksTheUser() {
        WebActivity web = open(page("faq"));
        WebView view = webView(web);
        // Shadow.newInstanceOf builds a handler without its hidden constructor; the shadow then
        // records whether cancel or proceed was called.
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // The SslError passed is null; the dialog is still expected to open.
        shadowOf(view).getWebViewClient().onReceivedSslError(view, handler, null);
        // Cancel must cancel the handler and must not let the load proceed.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());

        // A second error opens a fresh dialog, whose message is the certificate-failure string and
        // whose confirm lets the load proceed.
        SslErrorHandler second = Shadow.newInstanceOf(SslErrorHandler.class);
        shadowOf(view).getWebViewClient().onReceivedSslError(view, second, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(web.getString(R.string.common_certificate_verify_failed), message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(shadowOf(second).wasProceedCalled());
    }

    @Test
    public void nonWebLinksGoToTheAppThatOpensThem() {
        WebActivity web = open(page("faq"));
        WebView view = webView(web);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // An ordinary http page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, page("rankUrl")));
        // A market: link is taken over (true) even when nothing can open it; with no matching app,
        // nothing is started.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        assertNull(nextStarted()); // no app here opens it

        // Registers a store activity for this exact VIEW intent so the package manager can resolve
        // it; the same link then starts an ACTION_VIEW intent carrying the link as its data.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=x"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=x"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=x", started.getDataString());
    }

    @Test
    public void activityResultsReachThePage() {
        WebActivity web = open(page("faq"));
        // Each request code maps to a page callback: a cancelled 10001 answers
        // shareCallBack('false').
        shadowOf(web).receiveResult(request(web, 10001), Activity.RESULT_CANCELED, null);
        assertEquals("javascript:shareCallBack('false')", lastJs(web));
        Intent recorded = new Intent().putExtra("local_file_path", "/sdcard/a.aac").putExtra("remote_url", "http://x/a.aac")
                .putExtra("tag_id", 3).putExtra("audio_duration", 12).putExtra("audio_size", 2048);
        // 10003 passes the recording's extras to audioRecordCallback in the order local path,
        // remote URL, tag id, duration, size, each quoted as a string.
        shadowOf(web).receiveResult(request(web, 10003), Activity.RESULT_OK, recorded);
        assertEquals("javascript:audioRecordCallback('/sdcard/a.aac','http://x/a.aac','3','12','2048')", lastJs(web));
        Intent camera = new Intent().putExtra("file_path", "http://x/v.mp4").putExtra("local_file_path", "/sdcard/v.mp4")
                .putExtra("file_type", 2).putExtra("file_video_thumb", "http://x/v.jpg");
        // 10002 hands setCameraMatter a JSON object with keys remote, loc, type and videothumb,
        // its slashes written as \/ and type as a string.
        shadowOf(web).receiveResult(request(web, 10002), Activity.RESULT_OK, camera);
        assertEquals("javascript:setCameraMatter('{\"remote\":\"http:\\/\\/x\\/v.mp4\",\"loc\":\"\\/sdcard\\/v.mp4\","
                + "\"type\":\"2\",\"videothumb\":\"http:\\/\\/x\\/v.jpg\"}')", lastJs(web));
        // A cancelled 4132 reaches no page script and only shows a failure toast.
        shadowOf(web).receiveResult(request(web, 4132), Activity.RESULT_CANCELED, null);
        assertEquals("Failed to share", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Starts a VIEW intent for a result under the wanted request code, so receiveResult can match
     * the returned intent to that code, then takes it off the started queue.
     */
    private static Intent request(WebActivity web, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://x/" + requestCode)); // a screen the phone has
        web.startActivityForResult(intent, requestCode);
        shadowOf(web).getNextStartedActivityForResult();
        return intent;
    }

    @Test
    public void pageHearsWhenItIsClosed() {
        CloseListener subscriber = new CloseListener();
        EventBus.getDefault().register(subscriber);
        try {
            // The screen is built from the exact intent start() produced and run through pause,
            // stop and destroy; exactly one WebCloseEvent must reach the subscriber.
            WebActivity.start(app, page("faq"));
            Intent intent = nextStarted();
            Robolectric.buildActivity(WebActivity.class, intent).setup().pause().stop().destroy();
            assertEquals(1, subscriber.closed);
        } finally {
            // Unregistering in finally keeps the subscriber off the shared default bus for later
            // tests, even when the assertion fails.
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static class CloseListener {
        int closed;

        @Subscribe
        public void onEvent(WebCloseEvent event) {
            closed++;
        }
    }

    @Test
    public void deepLinkOpensItsUrl() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vchat://web?url=" + Uri.encode(page("rankUrl"))));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        assertEquals(page("rankUrl") + "#" + user.token, shadowWeb(web).getLastLoadedUrl());
    }
}
