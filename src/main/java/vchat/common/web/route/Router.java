package vchat.common.web.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.facebook.stetho.common.LogUtil;

import vchat.common.web.fragment.WebDelegate;

public class Router {
    private String baseUrl;

    private void launchDialer(Context context, String url) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(url));
        context.startActivity(intent, null);

    }

    /**
     * Holder is loaded on the first getInstance call, so the instance is created lazily, and the
     * JVM makes class initialization thread-safe.
     */
    private static class Holder {
        private static final Router instance = new Router();
    }

    public static Router getInstance() {
        return Holder.instance;
    }

    public static boolean isLocalUrl(String url) {
        return url != null && url.startsWith("local:///");
    }

    private void loadUrlDirect(WebView webView, String url) {
        loadUrlOnView(webView, url);
    }

    private void loadUrlResolved(WebView webView, String url) {
        if (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url)) {
            loadUrlOnView(webView, url);
        } else if (isLocalUrl(url)) {
            // strip the "local:///" prefix and resolve against the base path
            String localPath = baseUrl + "/" + url.substring(9);
            String filePath = "file:///" + (localPath.startsWith("/") ? localPath.substring(1) : localPath);
            loadUrlDirect(webView, filePath);
        } else {
            loadUrlDirect(webView, url);
        }
    }

    private void loadUrlOnView(WebView webView, String url) {
        if (webView == null) {
            throw new NullPointerException("WebView is null!");
        }
        LogUtil.d("webview load url:" + url);
        webView.loadUrl(url);
    }

    /**
     * The result is always true, whether the URL goes to the dialer or to the WebView.
     */
    public final boolean handleUrl(WebDelegate delegate, String url) {
        if(url.startsWith("tel:")){
            launchDialer(delegate.getContext(),url);
            return true;
        }
        WebView webView = delegate.getWebView();
        loadUrlResolved(webView, url);
        return true;
    }

    public final void loadUrlFromDelegate(WebDelegate chiefDelegate, String url) {
        WebView webView = chiefDelegate.getWebView();
        loadUrlResolved(webView, url);
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    private Router() {
    }
}
