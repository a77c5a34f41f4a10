/*
 * Declares the setup steps for a WebView: configuring it, creating its page and chrome clients,
 * injecting cookies from a map and applying a user agent.
 */
package vchat.common.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

public interface IWebViewInitializer {
    WebView configureWebView(WebView webView);

    WebViewClient createWebViewClient();

    WebChromeClient createChromeClient();

    void injectCookies(HashMap<String, Object> cookies);

    WebView applyUserAgent(WebView webView, String userAgent);
}
