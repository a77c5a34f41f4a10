/*
 * Callbacks a web client uses to report that a page load started, ended or failed.
 */
package vchat.common.web.client;

public interface IWebClient {
    void onPageError();

    void onPageLoadEnd();

    void onPageLoadStart();
}
