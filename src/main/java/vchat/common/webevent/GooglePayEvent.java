/*
 * Takes a purchase request from the page and starts Google Pay through the hosting WebActivity.
 * The purchase result reaches the page later through WebActivity's payCallBackMsg callbacks, not
 * through this method's return value, which is always null.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.kevin.core.utils.BuildTypeUtil;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.web.event.Event;
import vchat.common.web.view.WebActivity;
import vchat.common.widget.CommonToast;

/**
 * 支付
 */
public class GooglePayEvent extends Event {

    @Override
    public String onMessage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String orderId = jsonObject.getString("order_id");
            final String productId = jsonObject.getString("google_product_id");
            // Passed to startGooglePay as its purchase type argument.
            final int isRenew = jsonObject.getInt("is_renew");
            // The value is unused, but the key must be present: without it a JSONException aborts
            // the purchase.
            jsonObject.getInt("real_product_type");
            LogUtil.debug("app_web", "orderId:" + orderId + " productId:" + productId);
            if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(productId)) {
                // Builds other than release show the product and order in a toast.
                if (!BuildTypeUtil.isRelease()) {
                    CommonToast.show("购买商品：" + productId + "\n订单号：" + orderId);
                }
                final FragmentActivity activity = delegate.getActivity();
                if (activity != null && activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.startGooglePay(productId, orderId, isRenew);
                }
            }
        } catch (JSONException e) {

        }

        return null;
    }

}
