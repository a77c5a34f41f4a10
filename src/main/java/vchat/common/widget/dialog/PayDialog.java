/*
 * Shows a payment dialog fragment that starts a purchase as soon as its view exists and then
 * reacts to the presenter's results. It is built with the three-argument constructor.
 * onViewCreated reports the start and asks the PayPresenter to pay for the product. The presenter
 * answers through the contract callbacks: a cancel or a failure is reported back through the
 * presenter, and a success is sent to the AppFlyer and Firebase report helpers before the dialog
 * closes. onDismiss then tells CallBack of a cancel unless a success came first.
 */
package vchat.common.widget.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kevin.core.app.KlCore;
import com.kevin.core.http.utils.ToastUtil;
import com.kevin.core.utils.GsonUtil;
import com.kevin.core.utils.LogUtil;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.BaseFragmentDialog;
import vchat.common.pay.GooglePayContract;
import vchat.common.pay.PayPresenter;
import vchat.common.report.AppFlyer;
import vchat.common.report.FirebaseReportKt;

public class PayDialog extends BaseFragmentDialog<GooglePayContract.Presenter> implements GooglePayContract.View {
    /**
     * Told of cancellation when the dialog closes; onPaySuccess nulls it so a paid dialog never
     * reaches onCancel.
     */
    private CallBack callBack;
    private ProductInfo product;
    private String amount;

    public PayDialog() {
    }

    /**
     * amount must hold a whole number in decimal, since onViewCreated parses it with
     * Integer.parseInt; product is read again on success.
     */
    public PayDialog(ProductInfo product, String amount, CallBack callBack) {
        this.product = product;
        this.amount = amount;
        this.callBack = callBack;
    }

    @Override
    public void onPayCancel(String orderId) {
        LogUtil.debug("pay_web", "用户取消支付");
        presenter.reportPayCancel(orderId);
    }

    @Override
    protected GooglePayContract.Presenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    public void onDismissRequest() {
        dismiss();
    }

    @Override
    public void onPayFailed(String orderId, int code, String msg, PayPresenter.FailRes failRes) {
        LogUtil.debug("pay_web", "谷歌支付失败=》code:" + code + " msg:" + GsonUtil.toJson(failRes));
        ToastUtil.show(getString(R.string.payment_failed));
        presenter.reportPayFail(orderId, failRes);
    }

    @Override
    public void onPaySuccess(String orderId) {
        // product must be non-null here. The purchase goes to both report sinks with the same real
        // price and order id, and only then is the dialog dismissed; a paid dialog is no cancel.
        callBack = null;
        AppFlyer.getInstance().trackPurchase(product.getReal_price(), orderId, product.getId(), product.getName());
        FirebaseReportKt.reportPurchase(KlCore.getContext(), product.getReal_price(), orderId, product.getId(), product.getName());
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are ignored.
        View view = inflater.inflate(R.layout.pay_dialog, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The start is reported before the presenter is asked to pay, so a start is recorded even
        // if startPay fails; an amount of "100" is passed on as 100, while "9.99" makes parseInt
        // throw NumberFormatException.
        Analytics.getInstance().reportPayStart(amount);
        presenter.startPay(product, Integer.parseInt(amount), getActivity());
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs on every dismissal; onPaySuccess clears callBack first, so only an unpaid
        // dismissal reports onCancel.
        super.onDismiss(dialog);
        if (callBack != null) {
            callBack.onCancel();
        }
    }

    public interface CallBack {
        void onCancel();
    }
}
