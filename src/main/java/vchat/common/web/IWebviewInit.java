/*
 * A single hook that receives a WebView so a caller can set it up.
 */
package vchat.common.web;

import android.webkit.WebView;

public interface IWebviewInit {
    void onInit(WebView webView);
}
