/*
 * Exercises the pay, ad and report events of the qchat bridge on the pay page. Their results
 * arrive asynchronously, so tests wait for the page's last script to match rather than asserting
 * right after send. AdNetwork.fill decides whether an ad of a format is available, and the reports
 * are checked through log output captured by ShadowLog.
 */
package vchat.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

import adnetwork.AdNetwork;
import vchat.common.manager.VipManager;
import vchat.common.web.view.WebActivity;

/** The page's pay, ad and report events: Google Play and the ad network have nothing unless a test gives it. */
public class WebPayAdEventTest extends WebTestCase {
    private WebActivity web;

    @Before
    public void setUp() {
        login();
        web = open(page("pay"));
    }

    /**
     * Polls until the page's last script equals the expected one exactly.
     */
    private void waitForJs(String script) {
        waitFor(() -> script.equals(lastJs(web)));
    }

    /**
     * Joins every captured message for a tag, one per line, so one substring check covers them
     * all.
     */
    private static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Looks among the direct children of the content frame for the one described as "ad"; null
     * means no banner is laid.
     */
    private View banner() {
        ViewGroup content = web.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if ("ad".contentEquals(String.valueOf(content.getChildAt(i).getContentDescription()))) {
                return content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void googlePayWithoutPlayStoreAnswersThePageWithTheFailure() throws Exception {
        send(web, "GOOGLEPAY", "{\"order_id\":\"o1\",\"google_product_id\":\"diamonds_100\",\"is_renew\":0,\"real_product_type\":1}");
        // With no store available the purchase fails, and the page gets payCallBackMsg with a JSON
        // code.
        waitFor(() -> lastJs(web) != null && lastJs(web).startsWith("javascript:payCallBackMsg('{\"code\":"));
        // The answer echoes pay_type 1 and channel_id 1, and the user gains no diamonds and no
        // VIP.
        assertTrue(lastJs(web).contains("\"pay_type\":1,\"channel_id\":1"));
        VipManager.VipInfo info = VipManager.getInstance().getVipInfo();
        assertEquals(0, info.getDiamonds());
        assertFalse(info.isVip());
    }

    @Test
    public void rewardAdWithNoAdTellsThePageItFailed() {
        // With no rewarded ad filled, the callback named in params is called with the adId and
        // status 1, and a toast explains the failure.
        send(web, "REWARDAD", "{\"adId\":7,\"action\":1,\"callback\":\"onReward\"}");
        waitForJs("javascript:onReward('7','1')");
        assertEquals("The video failed to load, please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardAdWatchedTellsThePageItWasRewarded() {
        AdNetwork.fill(AdNetwork.Format.REWARDED, "r1");
        send(web, "REWARDAD", "{\"adId\":7,\"action\":1,\"callback\":\"onReward\"}");
        // Status 0 means the ad was watched and rewarded.
        waitForJs("javascript:onReward('7','0')");
    }

    @Test
    public void interstitialAdAnswersThePage() {
        send(web, "INTERSTITIALAD", "{\"adId\":5,\"callback\":\"onAd\"}");
        // Unfilled, the interstitial answers 1; once filled it answers 0.
        waitForJs("javascript:onAd('5','1')");
        AdNetwork.fill(AdNetwork.Format.INTERSTITIAL, null);
        send(web, "INTERSTITIALAD", "{\"adId\":5,\"callback\":\"onAd\"}");
        waitForJs("javascript:onAd('5','0')");
    }

    @Test
    public void bannerAdIsLaidWhereThePageAsksAndRemoved() {
        // params is itself a JSON string inside the JSON, so its quotes are escaped twice.
        String at = "{\"action\":0,\"params\":\"{\\\"id\\\":3,\\\"x\\\":10,\\\"y\\\":20,\\\"width\\\":300,\\\"height\\\":50}\"}";
        send(web, "BANNERAD", at);
        waitFor(() -> true);
        // No banner is laid while the format is unfilled.
        assertNull(banner());
        AdNetwork.fill(AdNetwork.Format.BANNER, null);
        send(web, "BANNERAD", at);
        waitFor(() -> banner() != null);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) banner().getLayoutParams();
        float density = web.getResources().getDisplayMetrics().density;
        // The page gives dp, so x 10 and width 300 are multiplied by density and truncated; at
        // density 1.5, 10 dp gives 15 px.
        assertEquals((int) (10 * density), params.leftMargin);
        assertEquals((int) (300 * density), params.width);
        // Action 1 with the adId removes the banner at once.
        send(web, "BANNERAD", "{\"action\":1,\"adId\":3}");
        assertNull(banner());
    }

    @Test
    public void rewardCollectedOnThePageRefreshesTheDiamonds() {
        // The test server reports 30 diamonds for this user; action 11 makes the app refetch its
        // info until it shows 30.
        server.setPaid(user.userId, 30, false);
        send(web, "CALLNATIVE", "{\"action\":11}");
        waitFor(() -> VipManager.getInstance().getInfo() != null && VipManager.getInstance().getInfo().getDiamonds() == 30);
    }

    @Test
    public void purchaseReportsAndLogsOfThePage() {
        send(web, "CALLNATIVE", "{\"action\":13,\"data\":{\"order_id\":\"o9\",\"name\":\"100 diamonds\",\"real_prize\":0.99,\"product_id\":12}}");
        // Action 13 reports the purchase, and its order id shows up as transaction_id in the
        // analytics log.
        assertTrue(log("FirebaseAnalytics").contains("transaction_id=o9"));
        send(web, "CALLNATIVE", "{\"action\":10,\"data\":{\"log_tag\":\"h5_pay\",\"log_value\":\"open\",\"is_end\":false,\"is_failed\":false}}");
        send(web, "CALLNATIVE", "{\"action\":10,\"data\":{\"log_tag\":\"h5_pay\",\"log_value\":\"paid\",\"is_end\":true,\"is_failed\":true}}");
        // Action 10 logs numbered steps of a named flow; is_end closes it with the count of
        // earlier steps and, when is_failed, a FAILED mark and the last value.
        assertTrue(log("LogMonitor").contains("h5_pay #1 open"));
        assertTrue(log("LogMonitor").contains("h5_pay end after 1 steps, FAILED: paid"));
    }
}
