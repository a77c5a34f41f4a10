/*
 * Parses adId and an optional callback name, then asks HellowAdManager to show that interstitial
 * on the delegate's activity. It reports the outcome later through the named JavaScript function;
 * the event itself answers null at once.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.web.event.Event;

/**
 * Shows an interstitial ad: params {adId, callback?}; the page's callback hears (adId, "0") when the ad was
 * closed and (adId, "1") when there was none to show.
 */
public class IntertitialAdEvent extends Event {
    @Override
    public String onMessage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            // A missing or non-integer adId throws JSONException, which is logged; callback may be
            // absent.
            final int adId = jsonObject.getInt("adId");
            final String callback = jsonObject.has("callback") ? jsonObject.getString("callback") : null;
            // Checked after parsing, so bad params are logged even when the event is inactive.
            if (!isActive()) {
                return null;
            }
            HellowAdManager.getInstance().showInterstitial(delegate.getActivity(), adId, new InterstitialAdManager.IInterstitialListener() {
                @Override
                public void onAdLoaded(int id) {
                }

                @Override
                public void onAdFailed(int id) {
                    answer(callback, id, "1");
                }

                @Override
                public void onAdClosed(int id) {
                    answer(callback, id, "0");
                }

                @Override
                public void onAdShown(int id) {
                }
            });
        } catch (JSONException e) {
            LogUtil.warn("app_web", "INTERSTITIALAD params:" + params);
        }
        return null;
    }

    private void answer(String callback, int adId, String status) {
        // Rechecked here because the ad answers later, when the page may be gone; with no callback
        // name nothing is sent. For example, ad 5 closing calls callback("5", "0").
        if (isActive() && !TextUtils.isEmpty(callback)) {
            delegate.callJs(callback, adId + "", status);
        }
    }
}
