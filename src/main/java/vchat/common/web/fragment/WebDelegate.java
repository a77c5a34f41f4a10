/*
 * Fragment that owns a WebView and ties it to the fragment lifecycle, built from arguments holding
 * URL, title, user agent and cookies. onCreate reads those arguments and builds the WebView once.
 * Through the IWebViewInitializer methods it asks the subclass to inject cookies, apply the user
 * agent, configure settings and supply both clients, then registers PCWebInterface.create(this)
 * under the name "qchat". Native code calls page functions through callJs, callJsNoArgs and
 * callJsWithArg, and each of them ends in evaluateJs. webViewReady tracks whether the fragment's
 * view exists, so getWebView returns null between onDestroyView and the next onCreateView.
 */
package vchat.common.web.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.kevin.core.utils.SLHashMap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import vchat.common.web.IWebViewInitializer;
import vchat.common.web.LollipopFixedWebView;
import vchat.common.web.PCWebInterface;
import vchat.common.web.chromeclient.IWebChromeClient;
import vchat.common.web.client.IWebClient;
import vchat.common.web.route.RouteKeys;

@SuppressLint("JavascriptInterface")
public abstract class WebDelegate extends BaseDelegate implements IWebViewInitializer, IWebChromeClient, IWebClient {
    private WebView webView = null;
    private final ReferenceQueue<WebView> webViewRefQueue = new ReferenceQueue<>();
    private String url = null;
    private String defaultTitle = "";
    private boolean webViewReady = false;
    /**
     * userAgent is handed to applyUserAgent. cookies stays null when no COOKIES argument was
     * given.
     */
    String userAgent = "";
    HashMap<String, Object> cookies;
    String backUrl = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must already be set, as newInstance does; without them args is null and this
        // throws.
        Bundle args = getArguments();
        url = args.getString(RouteKeys.URL.name());
        defaultTitle = args.getString(RouteKeys.DEFAULT_TITLE.name());
        userAgent = args.getString(RouteKeys.USERAGENT.name());
        // The inner map of the serialized SLHashMap is kept; a missing entry leaves cookies null,
        // and injectCookies receives it as it is.
        SLHashMap hashMap = (SLHashMap) args.getSerializable(RouteKeys.COOKIES.name());
        if (hashMap != null) {
            cookies = hashMap.getMap();
        }

        // The WebView is built here, before onCreateView, so getLayout can already place it in its
        // container.
        initWebView();

    }

    /**
     * Builds the WebView only when none exists yet.
     */
    private void initWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        } else {
            getWebViewInitializer();
            webView = new WeakReference<WebView>(new LollipopFixedWebView(getContext()), webViewRefQueue).get();
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // applyUserAgent and configureWebView may return a different WebView, which replaces
            // the field, so the clients and the JavaScript interface are attached to the final
            // instance.
            injectCookies(cookies);
            webView = applyUserAgent(webView, userAgent);
            webView = configureWebView(webView);
            webView.setWebViewClient(createWebViewClient());
            webView.setWebChromeClient(createChromeClient());
            webView.addJavascriptInterface(PCWebInterface.create(this), "qchat");

            this.webViewReady = true;
        }
    }


    /**
     * Wraps each param in single quotes and joins them with commas. For example, ("f", "1", "2")
     * gives "1','2" in the loop and then javascript:f('1','2'). With no params the result is
     * javascript:f('').
     */
    public void callJs(String methodName, String... params) {
        if (webView == null) {
            return;
        }

        String tempParam = "";
        for (int i = 0; i < params.length; i++) {
            if (i != 0) {
                tempParam += "'";
            }
            tempParam += params[i];
            if (i < params.length - 1) {
                tempParam += "',";
            }
        }

        tempParam = "javascript:" + methodName + "('" + tempParam + "')";
        this.evaluateJs(tempParam);
    }

    /**
     * Unlike callJs, a missing WebView throws here instead of being ignored.
     */
    public void callJsNoArgs(String methodName) {
        if (this.webView == null) {
            throw new NullPointerException("WebView IS NULL!");
        }

        methodName = "javascript:" + methodName + "()";
        this.evaluateJs(methodName);
    }

    abstract public void hideErrorView();

    abstract public void hideLoadingView();

    public String getBackUrl() {
        return this.backUrl;
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }


    /**
     * Throws when no URL argument was given.
     */
    public String getUrl() {
        if (this.url == null) {
            throw new NullPointerException("WebView url IS NULL!");
        }
        return this.url;
    }

    /**
     * Throws once onDestroy has cleared the WebView, but returns null while the view is destroyed,
     * so callers meet both cases.
     */
    public WebView getWebView() {
        if (this.webView == null) {
            throw new NullPointerException("WebView IS NULL!");
        }
        return !this.webViewReady ? null : this.webView;
    }

    public abstract IWebViewInitializer getWebViewInitializer();

    /**
     * API 19 and later use evaluateJavascript and discard the result; older versions load the
     * javascript: URL instead.
     */
    public void evaluateJs(String script) {
        if (webView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            this.webView.evaluateJavascript(script, (ValueCallback<String>) null);
        } else {
            this.webView.loadUrl(script);
        }

    }

    /**
     * Once the field is cleared, callJs and evaluateJs do nothing, while getWebView, callJsNoArgs
     * and callJsWithArg throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Marks the WebView usable again when the view is recreated for a fragment that kept its
     * WebView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (this.webView != null) {
            this.webViewReady = true;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.webViewReady = false;
    }

    /**
     * Pauses and resumes the WebView along with the fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    /**
     * Wraps response in one pair of single quotes. For example, ("shareCallBack", "true") gives
     * javascript:shareCallBack('true'), and an empty response passes an empty string.
     */
    public void callJsWithArg(String methodName, String response) {
        if (this.webView == null) {
            throw new NullPointerException("WebView IS NULL!");
        }

        response = "javascript:" + methodName + "('"+response+"')";
        this.evaluateJs(response);

    }
}
