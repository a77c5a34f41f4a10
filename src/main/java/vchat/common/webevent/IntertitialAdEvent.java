package vchat.common.webevent;

import vchat.common.ad.interstitial.InterstitialAdManager;
import vchat.common.web.event.Event;

public class IntertitialAdEvent extends Event {
    @Override
    public String onMessage(String params) {
        InterstitialAdManager.getInstance().loadAd(null);
        return null;
    }
}
