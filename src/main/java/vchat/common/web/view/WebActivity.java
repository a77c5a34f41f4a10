/*
 * Activity that shows a web page in a WebDelegateImpl fragment and connects the page to native
 * features. initView takes the URL either from a scheme Uri or from the bundle written by
 * startWithTitle, fills in a default user agent, then calls initWebView to add the fragment.
 * Google Pay runs through PayPresenter, and its outcome goes back to the page's JS function
 * payCallBackMsg. Back navigation checks first for a back URL that the page may have set on the
 * delegate. The activity is registered on EventBus from initView until onDestroy.
 */
package vchat.common.web.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.innotech.deercommon.utils.StatusBarUtil;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.SLHashMap;

import me.jessyan.autosize.internal.CancelAdapt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.R;
import vchat.common.ad.interstitial.BaseWebAdActivity;
import vchat.common.event.ErrorPageEvent;
import vchat.common.event.WebCloseEvent;
import vchat.common.manager.SchemeManager;
import vchat.common.manager.UserManager;
import vchat.common.pay.GooglePayContract;
import vchat.common.pay.PayPresenter;
import vchat.common.web.IWebviewInit;
import vchat.common.web.constant.WebConstant;
import vchat.common.web.event.EventManager;
import vchat.common.web.fragment.WebDelegateImpl;

/**
 * 带有Webview的
 */
public class WebActivity extends BaseWebAdActivity<PayPresenter> implements GooglePayContract.View, CancelAdapt {
    /**
     * Created in initWebView. getAdTopOffset, handleBack and onActivityResult dereference it, so
     * they depend on initView having run first.
     */
    WebDelegateImpl webDelegate;
    String url = null;
    String defaultTitle = "";
    /**
     * Serializable map from the bundle, handed unchanged to WebDelegateImpl.newInstance.
     */
    SLHashMap params = null;
    String userAgent;

    /**
     * Opens the page with an empty default title.
     */
    public static void start(Context context, String url) {
        startWithTitle(context, url, "", true);
    }

    public static void startWithTitle(Context context, String url, String defaultTitle, boolean displayTitle) {
        Intent intent = new Intent();
        intent.setClass(context, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(WebConstant.KEY_URL, url);
        bundle.putString("key_defaultwebtitle", defaultTitle);
        // NEW_TASK lets a non-Activity context, such as an application context, start the
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The values are nested in a Bundle under KEY_BUNDLE, which is where initView reads them.
        intent.putExtra(WebConstant.KEY_BUNDLE, bundle);
        context.startActivity(intent);
    }

    @Nullable
    @Override
    protected PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    protected int getAdTopOffset() {
        // Places the ad below the status bar plus the WebView's Y offset in its parent; 24 px and
        // 56 px give 80.
        return StatusBarUtil.getStatusBarHeight(this) + (int) webDelegate.getWebView().getY();
    }

    @Override
    protected boolean isAdEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        ButterKnife.bind(this);
        //注册事件总线
        EventBus.getDefault().register(this);
        // A scheme Uri wins. In that case only its "url" parameter is read, and the title, params
        // and user agent keep their defaults.
        Uri uri = SchemeManager.getInstance().getSchemeUri(getIntent());
        if (uri != null) {
            url = SchemeManager.getInstance().getParameter(uri, "url");
        } else {
            Bundle b = getIntent().getBundleExtra(WebConstant.KEY_BUNDLE);
            if (b != null) {
                url = b.getString(WebConstant.KEY_URL);
                defaultTitle = b.getString("key_defaultwebtitle", "");
                b.getBoolean(WebConstant.KEY_SHOW_TITLE, true);
                params = (SLHashMap) b.getSerializable(WebConstant.KEY_PARAMS);
                userAgent = b.getString(WebConstant.KEY_USER_AGENT);
            }
        }
        // A logged-in user with id 42 gets the suffix followed by "/42". Every default value
        // starts with a space.
        if (TextUtils.isEmpty(userAgent)) {
            if (UserManager.getInstance().isLogin()) {
                userAgent = " olaa/" + UserManager.getInstance().getUserInfo().userId;
            } else {
                userAgent = " olaa";
            }
        }

        // Must run last because it reads url, defaultTitle, params and userAgent, which are set
        // above.
        initWebView();
    }

    @Override
    public void onPayPrepared() {

    }

    @Override
    public void onPaySuccess(String result) {
        LogUtil.debug("app_web", "谷歌支付成功");
        if (webDelegate != null) {
            // Success is reported to the page as {"code":0}. Nothing is sent if the delegate does
            // not exist yet.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 0);
                webDelegate.callJsWithArg("payCallBackMsg", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPayFailed(String errorMsg, int errorCode, String targetProductId, PayPresenter.FailRes failRes) {
        // On failure the page gets the GSON serialization of failRes, not the code object built by
        // the other two callbacks.
        String gJson = GsonUtil.toJson(failRes);
        LogUtil.debug("app_web", "谷歌支付失败=》code:" + errorCode + " msg:" + gJson);
        if (webDelegate != null) {
            try {
                webDelegate.callJsWithArg("payCallBackMsg", gJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPayCancel(String errorMsg) {
        LogUtil.debug("app_web", "用户取消支付");
        if (webDelegate != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Cancellation is reported as code 1 together with the localized "canceled" text.
                jsonObject.put("code", 1);
                jsonObject.put("msg", getString(R.string.canceled));
                webDelegate.callJsWithArg("payCallBackMsg", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A back URL set by the page takes priority. If it contains the intercept marker, JS
     * "backevent" is called and the page decides; otherwise that URL is loaded. Without a back
     * URL, the WebView's history is used, and the activity finishes when there is no history.
     */
    public void handleBack() {
        String url = webDelegate.getBackUrl();
        if (!TextUtils.isEmpty(url)) {
            if (isBackEventIntercepted(url)) {
                webDelegate.callJsNoArgs("backevent");
            } else {
                webDelegate.loadUrl(url);
            }
        } else {
            goBackOrFinish();
        }
    }

    /**
     * Ignores any page back URL: steps back once in the WebView history, or closes the activity
     * when there is nothing to go back to or no WebView.
     */
    public void goBackOrFinish() {
        WebView webView = webDelegate.getWebView();
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void preparePresenter() {
        setPresenter(new PayPresenter());
        super.preparePresenter();
    }

    public void startGooglePay(String productId, String orderId, int type) {
        // The third argument is passed as-is; GooglePayEvent supplies the page's is_renew value
        // here.
        presenter.launchGooglePay(productId, orderId, type, this);
    }

    protected boolean isBackEventIntercepted(String url) {
        // This is a substring match, so the marker can appear anywhere in the URL.
        if (url.contains("intercept:///backevent")) {
            return true;
        }
        return false;

    }

    public void initWebView() {
        FrameLayout container = findViewById(R.id.fragment_container);
        // Empties the container before the new fragment is added, so views from an earlier call do
        // not remain.
        container.removeAllViews();
        url = url + "#" + UserManager.getInstance().getUserInfo().token;
        webDelegate = WebDelegateImpl.newInstance(url, defaultTitle, params, userAgent);
        // Runs once the delegate's WebView exists. It hides the loading view and sends the title
        // bar's left button through handleBack, the same path as the system back key.
        webDelegate.setWebViewInit(new IWebviewInit() {
            @Override
            public void onInit(WebView webView) {
                //隐藏loading框
                webDelegate.hideLoadingView();
                webDelegate.setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleBack();
                    }
                });

                // Posting the log to the view's queue defers it until after layout, so the width
                // and height are measured values rather than zero.
                webDelegate.getWebView().post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.info("app_web", "webview w:" + webDelegate.getWebView().getWidth() + " h:" + webDelegate.getWebView().getHeight());
                    }
                });

            }
        });
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, webDelegate);
        // commit() runs the transaction asynchronously, so the fragment's WebView does not exist
        // yet when this method returns.
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //辅助js接口调用的事件
        EventManager.getInstance().handleActivityResult(webDelegate, requestCode, resultCode, data);
        if (webDelegate.getChromeClient() != null) {
            webDelegate.getChromeClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the left title button.
        handleBack();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        if (webDelegate != null) {
            // Releases the web container before the EventBus unregister.
            webDelegate.releaseContainer();
        }
        //注销事件总线
        EventBus.getDefault().unregister(this);
        // Posted after unregistering, so it reaches other subscribers and not this activity.
        EventBus.getDefault().post(new WebCloseEvent());
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ErrorPageEvent event) {
        LogUtil.debug("app_web", "web error");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks purchases again each time the activity resumes.
        if (presenter != null) {
            ((PayPresenter) presenter).checkPurchases();
        }
    }
}
