package vchat.common.pay;

import android.app.Activity;

import vchat.common.entity.ProductInfo;

/**
 * A payment through Google Play billing. The view hears each outcome; a failed or cancelled payment
 * is reported to the server, which then asks the view to close.
 */
public interface GooglePayContract {

    interface View {
        /** Billing is ready and Google Play's purchase screen is about to open. */
        default void onPayPrepared() {
        }

        void onPaySuccess(String orderId);

        void onPayFailed(String orderId, int code, String msg, PayPresenter.FailRes failRes);

        void onPayCancel(String orderId);

        /** The bought product was consumed (one-time) or acknowledged (subscription) with Google Play. */
        default void onConsumeSuccess(String productId) {
        }

        default void onDismissRequest() {
        }
    }

    interface Presenter {
        /** Creates the product's order on the server, then pays it with Google Play. */
        void startPay(ProductInfo product, int amount, Activity activity);

        void reportPayCancel(String orderId);

        void reportPayFail(String orderId, PayPresenter.FailRes failRes);
    }
}
