/*
 * Concrete web fragment that puts the WebView inside a WebviewContainer with a title bar, progress
 * and error views, and keeps that container in step with page events. newInstance packs the
 * arguments that WebDelegate reads in onCreate. getLayout builds the container lazily around the
 * WebView that already exists, and onViewReady then loads the URL through Router and runs an
 * optional IWebviewInit hook. Load start clears the error flag and shows progress, and a load
 * error without network shows the error view with a reload action. Load end finishes loading and
 * keeps the title blank while in error.
 */
package vchat.common.web.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.stetho.common.LogUtil;
import com.kevin.core.utils.SLHashMap;

import java.util.HashMap;

import vchat.common.web.IWebViewInitializer;
import vchat.common.web.IWebviewInit;
import vchat.common.web.WebViewInitializer;
import vchat.common.web.chromeclient.WebChromeClientImpl;
import vchat.common.web.client.WebViewClientImpl;
import vchat.common.web.route.RouteKeys;
import vchat.common.web.route.Router;

public class WebDelegateImpl extends WebDelegate {
    /**
     * Built lazily in getLayout and cleared by releaseContainer; most callbacks skip their work
     * while it is null.
     */
    WebviewContainer container = null;
    WebChromeClientImpl chromeClient;
    IWebviewInit webViewInit = null;

    /**
     * cookies may be null, in which case WebDelegate leaves its cookie map null.
     */
    public static WebDelegateImpl newInstance(String url, String defaultTitle, SLHashMap cookies, String userAgent) {
        Bundle args = new Bundle();
        args.putString(RouteKeys.URL.name(), url);
        args.putString(RouteKeys.DEFAULT_TITLE.name(), defaultTitle);
        args.putString(RouteKeys.USERAGENT.name(), userAgent);
        args.putSerializable(RouteKeys.COOKIES.name(), cookies);

        WebDelegateImpl delegate = new WebDelegateImpl();
        delegate.setArguments(args);
        return delegate;
    }


    /**
     * Relies on onCreate having built the WebView already, because getWebView throws otherwise.
     */
    private void ensureContainer() {
        if (container == null) {
            container = new WebviewContainer(getContext());
            container.initNativeView();//初始化原生
            container.initWebView();//初始化WebView

            container.addWebView(getWebView());//加入Webview
            container.setTitleText(getDefaultTitle());//设置默认标题
        }
    }

    @Override
    public WebView configureWebView(WebView webView) {
        // All WebView settings come from WebViewInitializer, and the same instance is returned.
        new WebViewInitializer().init(webView);
        return webView;
    }

    @Override
    public WebChromeClient createChromeClient() {
        // Kept in a field so getChromeClient can return it.
        chromeClient = new WebChromeClientImpl(this, this);
        return chromeClient;
    }

    /**
     * Sets the error flag that onPageLoadEnd and onReceivedTitle read to blank the title. Also
     * installs a reload action that hides the error view, reloads the page and marks the next load
     * as a reload from error.
     */
    @Override
    public void onPageError() {
        if (container != null) {
            container.setError(true);
            container.showErrorView();//显示错误图
            container.hideProgress();
            container.setTitleText("");

            container.setWebErrerReloadListener(new WebErrorView.IErrorView() {
                @Override
                public void onReload() {
                    container.hideErrorView();
                    reload();//刷新 show loadingView
                    container.setReloadingFromError(true);
                }
            });
        }
    }

    @Override
    public void onProgress(int newProgress) {
        LogUtil.d("onLoadPageProgress");
        if (container != null) {
            container.setProgress(newProgress);
        }
    }

    @Override
    public void hideErrorView() {
        if (container != null) {
            container.hideErrorView();
        }
    }

    @Override
    public void injectCookies(HashMap<String, Object> cookies) {
    }

    @Override
    public WebViewClient createWebViewClient() {
        // The activity becomes the client's context for the certificate dialog and external
        // intents. setWebClient(this) sends page start, end and error back to this fragment.
        WebViewClientImpl client = new WebViewClientImpl(getActivity(), WebDelegateImpl.this);
        client.setWebClient(this);
        return client;
    }

    @Override
    public void hideLoadingView() {
        if (container != null) {
            container.hideProgress();
        }
    }

    /**
     * The fragment is its own IWebViewInitializer, so WebDelegate's setup calls land on the
     * overrides in this class.
     */
    @Override
    public IWebViewInitializer getWebViewInitializer() {
        return this;
    }

    @Override
    public WebView applyUserAgent(WebView webView, String userAgent) {
        WebSettings webSettings = webView.getSettings();
        // Appends rather than replaces, with no separator: a default string D and the argument "
        // X" give "D X", so any space must be part of userAgent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + userAgent);
        return webView;
    }

    /**
     * Runs inside onCreateView before the view is returned. The IWebviewInit hook runs only if it
     * was set before this point and the view is ready.
     */
    @Override
    public void onViewReady(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        if (this.getUrl() != null) {
            Router.getInstance().loadUrlFromDelegate(this, this.getUrl());
        }
        if (webViewInit != null && getWebView() != null) {
            webViewInit.onInit(getWebView());
        }
    }

    /**
     * The next getLayout call after this builds a new container.
     */
    public void releaseContainer() {
        if(container!=null){
            container.release();
        }
        container = null;

    }

    public WebChromeClientImpl getChromeClient() {
        return chromeClient;
    }

    /**
     * Does nothing while the view is destroyed, because getWebView then returns null; reload
     * behaves the same.
     */
    public void loadUrl(String url) {
        WebView webView = this.getWebView();
        if (webView != null) {
            webView.loadUrl(url);
        }

    }

    @Override
    public Object getLayout() {
        ensureContainer();
        return this.container;
    }

    public void reload() {
        WebView webView = this.getWebView();
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * After an error the title stays blank; otherwise any pending reload-from-error state is
     * finished.
     */
    @Override
    public void onPageLoadEnd() {
        LogUtil.d("onPageLoadEnd");
        if(container != null){
            container.finishLoading();
            if (container.isError()) {
                setTitleText("");

            } else {
                if (container.isReloadingFromError()) {
                    container.finishReloadFromError();
                }
            }

        }

    }

    /**
     * The error flag is reset at each load start, so only an error during the current load sets it
     * again.
     */
    @Override
    public void onPageLoadStart() {
        LogUtil.d("onPageLoadStart");
        if (container != null) {
            container.setError(false);
            container.showProgress();
        }
    }

    public void setTitleText(String title) {
        if (container != null) {
            container.setTitleText(title);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
        // Titles from the chrome client are hidden while in error.
        if (container.isError()) {
            this.setTitleText("");
        } else {
            this.setTitleText(title);
        }
    }


    public void setLeftClickListener(View.OnClickListener listener) {
        if (container != null) {
            container.setLeftClickListener(listener);
        }
    }

    public void setWebViewInit(IWebviewInit ini) {
        webViewInit = ini;
    }
}
