/*
 * Lets the page place or remove native banner ads. The message is JSON with "action": 0 registers
 * a banner from a nested "params" JSON string holding id, x, y, width, height and an optional
 * radius; 1 removes the banner named by "adId". Both actions are carried out only when the hosting
 * activity is a WebActivity. A JSON error stops processing without effect, and the result is
 * always null.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.entity.AdPosition;
import vchat.common.web.event.Event;
import vchat.common.web.view.WebActivity;

public class BannerAdEvent extends Event {
    @Override
    public String onMessage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final int action = jsonObject.getInt("action");
            if (action == 0) {//登记坐标
                // "params" is a JSON string, not an object, so it is parsed a second time; an
                // empty string registers nothing.
                String adParams = jsonObject.getString("params");
                if (!TextUtils.isEmpty(adParams)) {
                    JSONObject data = new JSONObject(adParams);
                    int id = data.getInt("id");
                    double x = data.getDouble("x");
                    double y = data.getDouble("y");
                    double width = data.getDouble("width");
                    double height = data.getDouble("height");
                    // Corner radius is optional and is 0 when the key is missing.
                    double radius = 0;
                    if (data.has("radius")) {
                        radius = data.getDouble("radius");
                    }
                    final FragmentActivity activity = delegate.getActivity();
                    // instanceof is also false for null, so a detached delegate or a different
                    // host activity is skipped.
                    if (activity != null && activity instanceof WebActivity) {
                        final AdPosition adPosition = new AdPosition(id, x, y, width, height, radius);
                        WebActivity webActivity = (WebActivity) activity;
                        webActivity.showBannerAd(adPosition);
                    }

                }

            } else if (action == 1) {//移除广告
                int adId = jsonObject.getInt("adId");
                final FragmentActivity activity = delegate.getActivity();
                if (activity != null && activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.removeBannerAd(adId);
                }
            }
        } catch (JSONException e) {

        }
        return null;
    }
}
