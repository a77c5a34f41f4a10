/*
 * Forwards a page's progress and title to an IWebChromeClient and opens a file picker for file
 * inputs. The picker starts from the delegate's activity under REQUEST_FILE_CHOOSER. Its callback
 * waits here until that activity passes its result to onActivityResult.
 */
package vchat.common.web.chromeclient;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import vchat.common.web.fragment.WebDelegate;

/**
 * Hands the page's progress and title to the delegate, and lets the page pick files.
 */
public class WebChromeClientImpl extends WebChromeClient {
    public static final int REQUEST_FILE_CHOOSER = 10005;

    private final WebDelegate delegate;
    private final IWebChromeClient client;
    /**
     * The one picker callback awaiting a result; it is null when none is pending.
     */
    private ValueCallback<Uri[]> filePathCallback;

    public WebChromeClientImpl(WebDelegate delegate, IWebChromeClient client) {
        this.delegate = delegate;
        this.client = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        client.onProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        client.onReceivedTitle(title);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        Activity activity = delegate.getActivity();
        if (activity == null) {
            return false;
        }
        // A still-pending earlier callback is answered with null, so that request ends before the
        // new one replaces it.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        try {
            activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the picker, the callback is dropped and false tells the
            // WebView that no chooser opened.
            filePathCallback = null;
            return false;
        }
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FILE_CHOOSER && filePathCallback != null) {
            // parseResult gives null when the user cancels, which completes the page's request.
            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
            filePathCallback = null;
        }
    }
}
