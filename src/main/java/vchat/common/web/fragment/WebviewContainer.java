/*
 * Builds the web screen as a vertical stack: a title bar and a progress bar, then a frame filling
 * the remaining height that holds the WebView beneath an error view. Calls have an order:
 * initNativeView comes before the title and progress methods, and initWebView before addWebView
 * and the error-view methods, since those use the views these create. The error and
 * reloading-from-error flags are only stored here for callers to read.
 */
package vchat.common.web.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import vchat.common.R;

/**
 * The web page's screen: the title bar, the loading progress, and the page with its error view over it.
 */
public class WebviewContainer extends LinearLayout {
    private WebTitleBarManager titleBar;
    private ProgressBar progressBar;
    private FrameLayout webFrame;
    private WebErrorView errorView;
    private WebView webView;
    private boolean error = false;
    private boolean reloadingFromError = false;

    public WebviewContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void initNativeView() {
        titleBar = new WebTitleBarManager(getContext());
        titleBar.setLeftIcon(R.drawable.web_ic_back);
        addView(titleBar.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.web_progress, this, false);
        addView(progressBar);
    }

    public void initWebView() {
        webFrame = new FrameLayout(getContext());
        // Zero height with weight 1 makes the frame take all the height left after the title bar
        // and progress bar.
        addView(webFrame, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        errorView = new WebErrorView(getContext());
        errorView.setVisibility(GONE);
        webFrame.addView(errorView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void addWebView(WebView webView) {
        this.webView = webView;
        // Index 0 puts the WebView beneath the error view, so the error view covers the page when
        // shown.
        webFrame.addView(webView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitleText(String title) {
        titleBar.setTitle(title);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        titleBar.setLeftClickListener(listener);
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }

    public void showErrorView() {
        errorView.setVisibility(VISIBLE);
    }

    public void hideErrorView() {
        errorView.setVisibility(GONE);
    }

    public void showProgress() {
        // Resetting to 0 keeps a new load from starting at the last load's progress.
        progressBar.setProgress(0);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setWebErrerReloadListener(WebErrorView.IErrorView listener) {
        errorView.setListener(listener);
    }

    public void setReloadingFromError(boolean reloading) {
        reloadingFromError = reloading;
    }

    public boolean isReloadingFromError() {
        return reloadingFromError;
    }

    /**
     * Clears the reload flag and hides the error view in one step.
     */
    public void finishReloadFromError() {
        reloadingFromError = false;
        hideErrorView();
    }

    public void finishLoading() {
        hideProgress();
    }

    public void release() {
        // Only detaches the WebView if it is still in this frame; nothing here destroys it.
        if (webView != null && webView.getParent() == webFrame) {
            webFrame.removeView(webView);
        }
        webView = null;
    }
}
