/*
 * Base for web screen tests: it logs in against the test server, builds page URLs on it, opens the
 * web screen and finds its WebView by walking the view tree. send calls the qchat bridge as a page
 * script would, and lastJs reads what the app last ran in the page through the Robolectric shadow.
 * Both need the screen open with its WebView in the window.
 */
package vchat.common.web;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.kevin.core.http.net.RestClient;

import org.robolectric.shadows.ShadowWebView;

import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;
import vchat.common.web.view.WebActivity;
import vchat.faceme.AppTestCase;

/** Opens web pages as a logged-in user and talks to them as the page's script would. */
public abstract class WebTestCase extends AppTestCase {
    protected UserInfo user;

    /**
     * Logs in through the quick-login API on the test server and saves the user so the screen
     * finds a session; tests read user.token and user.userId afterwards.
     */
    protected void login() {
        user = RestClient.builder().url("/xchat/user/userApi/QuickLogin")
                .params("country_code", "1").params("mobile", "2025550188")
                .build(UserInfo.class).execute();
        UserManager.getInstance().saveUserInfo(user);
    }

    /**
     * A name maps to /h5/name.html on the test server; faq gives base + /h5/faq.html.
     */
    protected String page(String name) {
        return server.baseUrl() + "/h5/" + name + ".html";
    }

    protected WebActivity open(String url) {
        WebActivity.start(app, url);
        return openNext(WebActivity.class);
    }

    protected static WebView webView(WebActivity activity) {
        return find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first WebView found, or null if the tree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static ShadowWebView shadowWeb(WebActivity activity) {
        return shadowOf(webView(activity));
    }

    /** What the page's qchat.event(name, params) gets back. */
    protected static String send(WebActivity activity, String name, String params) {
        return ((PCWebInterface) shadowWeb(activity).getJavascriptInterface("qchat")).event(name, params);
    }

    /** The last script the app ran in the page. */
    protected static String lastJs(WebActivity activity) {
        return shadowWeb(activity).getLastEvaluatedJavascript();
    }
}
