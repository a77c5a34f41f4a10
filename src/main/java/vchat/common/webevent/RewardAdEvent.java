/*
 * Handles reward video requests from the page. Action 0 preloads a reward ad; action 1 also starts
 * an interstitial load and shows reward ad adId through HellowAdManager. The listener reports back
 * to the optional JS callback with (adId, status): "0" for rewarded, "2" for shown without reward
 * and "1" for failure. Callbacks only fire while the event is active and for the requested ad id.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.kevin.core.app.KlCore;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.R;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.ad.reward.RewardAdManager;
import vchat.common.web.event.Event;
import vchat.common.widget.CommonToast;

/**
 * 激励视频广告
 */
public class RewardAdEvent extends Event {
    @Override
    public String onMessage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int adId = jsonObject.getInt("adId");
            int action = jsonObject.getInt("action");
            LogUtil.debug("app_web", "adId:" + adId + " action:" + action);
            if (action == 0) {//预拉取
                // Preloading only happens while the event is active.
                if (isActive()) {
                    RewardAdManager.getInstance().preload(this.delegate.getContext());
                }
            } else if (action == 1) {//直接拉取广告并播放
                // The callback name is optional; without it the ad still plays but the page is
                // never told the outcome.
                final String callback = jsonObject.has("callback") ? jsonObject.getString("callback") : null;
                InterstitialAdManager.getInstance().loadAd(null);
                final String callbackName = callback;
                HellowAdManager.getInstance().showRewardAd(this.delegate.getActivity(), adId, new RewardAdManager.IRewardAd() {
                    @Override
                    public void onAdClosed(int id) {

                    }

                    @Override
                    public void onAdShowFailed(int id) {
                        LogUtil.debug("app_ad", "RewardAdEvent onLoadFailed");
                        if (isActive()) {
                            if (!TextUtils.isEmpty(callbackName)) {
                                // Events for other ad ids are ignored, so the callback only hears
                                // about the ad this message asked for.
                                if (adId == id) {
                                    delegate.callJs(callbackName, adId + "", "1");
                                }
                            }
                        }
                        // The failure toast appears even when the page gets no callback or the
                        // event is inactive.
                        CommonToast.show(KlCore.getContext().getString(R.string.video_flied));
                    }

                    @Override
                    public void onLoaded(int id) {
                        //拉取出广告  播出广告
                        if (adId == id) {
                            // Playback begins only once the requested ad has loaded.
                            RewardAdManager.getInstance().show(delegate.getActivity(), adId);
                        }
                    }

                    @Override
                    public void onRewarded(boolean show_result, String reason, int id) {
                        LogUtil.debug("app_ad", "RewardAdEvent onGetRewardStatus success:" + (show_result ? "1" : "0") + " rewardId:" + reason);
                        if (isActive()) {
                            if (!TextUtils.isEmpty(callbackName)) {
                                if (adId == id) {
                                    // show_result true maps to "0", false maps to "2".
                                    delegate.callJs(callbackName, adId + "", show_result ? "0" : "2");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int id) {
                        LogUtil.debug("app_ad", "RewardAdEvent onFailed");
                        if (isActive()) {
                            if (!TextUtils.isEmpty(callbackName)) {
                                if (adId == id) {
                                    delegate.callJs(callbackName, adId + "", "1");
                                }
                            }
                        }
                        CommonToast.show(KlCore.getContext().getString(R.string.video_flied));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
