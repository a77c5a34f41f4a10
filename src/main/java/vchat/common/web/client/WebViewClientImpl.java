package vchat.common.web.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kevin.core.app.AppManager;
import com.kevin.core.http.utils.NetWorkUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.R;
import vchat.common.util.ResUtil;
import vchat.common.web.fragment.WebDelegate;
import vchat.common.web.route.Router;
import vchat.common.widget.MessageConfirmDialog;

public class WebViewClientImpl extends WebViewClient {

    /**
     * Used to check connectivity, read dialog strings, build the certificate dialog and start
     * external activities.
     */
    private Context context;

    private final WebDelegate delegate;

    public WebViewClientImpl(Context context, WebDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }


    /**
     * Optional listener. Each callback below checks it for null, so before setWebClient is called
     * the events are only logged.
     */
    private IWebClient webClient = null;

    public void setWebClient(IWebClient client) {
        webClient = client;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LogUtil.debug("kevin_web","onPageFinished");
        if (webClient != null) {
            webClient.onPageLoadEnd();
        }

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        LogUtil.debug("kevin_web","onPageStarted url:"+url);
        if (webClient != null) {
            webClient.onPageLoadStart();
        }

    }

    /**
     * On API 21+, where the request URL is available, errors from the two fixed hosts below are
     * ignored. Any other error reaches the listener only if NetWorkUtil reports no network, so a
     * failing resource on a connected device leaves the page as it is.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogUtil.debug("kevin_web", "onReceivedError error  web url:" + view.getUrl());
        if (Build.VERSION.SDK_INT >= 21) {
            LogUtil.debug("kevin_web", "error request url:" + request.getUrl().toString());
            if (request != null && request.getUrl() != null) {
                String url = request.getUrl().toString();
                if (!TextUtils.isEmpty(url)) {
                    if (url.contains("https://micro.webapp.example/") || url.contains("http://logserver-test.webapp.example:8887")) {
                        return;
                    }
                }
            }
        }
        // WebResourceError's code and description are only read on API 23 and later.
        if (Build.VERSION.SDK_INT >= 23) {
            LogUtil.debug("kevin_web", "errorcode:" + error.getErrorCode() + " errorDescpt:" + error.getDescription().toString());
        }

        if (!NetWorkUtil.isNetworkAvailable(context)) {
            //网络错误 出现错误图片
            if (webClient != null) {
                webClient.onPageError();
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        LogUtil.debug("kevin_web","onReceivedHttpError");
    }

    /**
     * Super is not called, so the load waits for the user's choice: confirm calls
     * handler.proceed() and cancel calls handler.cancel().
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        MessageConfirmDialog.MessageConfirmDialogBuilder builder = MessageConfirmDialog.builder();
        builder.setCancelText(ResUtil.getString(context,R.string.common_cancel));
        builder.setConfirmText(ResUtil.getString(context,R.string.common_continue));
        builder.setMessage(ResUtil.getString(context,R.string.common_certificate_verify_failed));
        builder.setConfirmListener(v -> handler.proceed());
        builder.setCancelListener(v -> handler.cancel());
        builder.build(context).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.debug("kevin_web","onPageStarted url:"+url);
        if (!url.startsWith("http") && !url.startsWith("file:///") && !url.startsWith("local:///")) {
            LogUtil.info("kevin_web", "url:" + url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            boolean result = (context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
            if (result) {
                context.startActivity(intent);
                AppManager.getInstance().onExternalAppStarted();
            }
            return true;
        }  else if (url.startsWith("local:///")) {
            return Router.getInstance().handleUrl(delegate, url);
        } else {
            return false;
        }
    }

}
