/*
 * Centered dialog that offers one recharge product and reports payment and dismissal to a caller's
 * listener. The constructor stores an image source and the listener. onViewCreated loads the image
 * and asks the presenter for product 8010, and the presenter answers through onProductLoaded,
 * which caches the product and fills in the diamond amount and both prices. A tap on the value
 * area opens a payment list for the cached product and forwards its success. Showing, closing and
 * dismissing each log an event or call the listener.
 */
package vchat.video.dialog;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.analytics.Analytics;
import vchat.common.entity.ProductInfo;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.pay.VideoClubViewContract;
import vchat.common.pay.VideoClubViewPresenter;
import vchat.common.widget.dialog.RoomPayListDialog;
import vchat.video.R;

public class VideoClubRechargeDialog extends CenterFragmentDialog<VideoClubViewPresenter> implements VideoClubViewContract.View {
    /**
     * Passed straight to the face image view's loadImage.
     */
    private String source;

    public interface IVideoClubRecharge {
        void onPaySuccess();

        void onRechargeClick();

        void onDismiss();
    }

    @Override
    public void showDialog(FragmentManager manager) {
        super.showDialog(manager);
        // Logged after the dialog has been shown.
        Analytics.getInstance().logEvent("148");
    }

    /**
     * May be null, so every callback checks it first.
     */
    IVideoClubRecharge listener;
    private AppCompatTextView diamondValueView;
    private AppCompatTextView realMoneyView;
    private AppCompatTextView oldMoneyView;
    /**
     * Null until onProductLoaded gives a product, and while null, taps on the value area do
     * nothing.
     */
    private ProductInfo productInfo;

    @Override
    protected VideoClubViewPresenter createPresenter() {
        return new VideoClubViewPresenter();
    }

    /**
     * Leaves source and listener null, so no callbacks fire.
     */
    public VideoClubRechargeDialog() {

    }

    @Override
    protected boolean isCancelableOutside() {
        // Outside touches don't close the dialog, so the close button or a dismiss call is needed.
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismiss path, including the close button, reaches onDismiss.
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_video_club_recharge, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FaceImageView faceImageView = view.findViewById(R.id.face_image_view);
        diamondValueView = view.findViewById(R.id.tv_diamond_value);
        realMoneyView = view.findViewById(R.id.tv_real_money);
        oldMoneyView = view.findViewById(R.id.tv_old_money);
        view.findViewById(R.id.cl_value).setOnClickListener(v -> {
            // Taps made before the product is loaded are ignored.
            if (productInfo != null) {
                RoomPayListDialog roomPayListDialog = new RoomPayListDialog(productInfo, "39");
                roomPayListDialog.showDialog(getParentFragmentManager());
                // Payment success is forwarded to this dialog's listener, and this dialog itself
                // stays open.
                roomPayListDialog.setPaySuccessListener(() -> {
                    if (listener != null) {
                        listener.onPaySuccess();
                    }
                });
                // Fires as soon as the payment list opens, before any payment result.
                if (listener != null) {
                    listener.onRechargeClick();
                }
            }
        });
        view.findViewById(R.id.tv_close).setOnClickListener(v -> {
            Analytics.getInstance().logEvent("149");
            dismiss();
        });
        // Reset clears any earlier image before the new source loads.
        faceImageView.reset();
        faceImageView.loadImage(source);
        // The result comes back through onProductLoaded, not as a return value.
        presenter.loadProduct(8010);
    }

    public VideoClubRechargeDialog(String source, IVideoClubRecharge listener) {
        this.source = source;
        this.listener = listener;
    }


    @Override
    public void onProductLoaded(@Nullable ProductInfo productInfo) {
        // Stored even when null, which drops any earlier product and turns off the value-area tap.
        this.productInfo = productInfo;
        if (productInfo == null) {
            return;
        }
        diamondValueView.setText(String.valueOf(productInfo.getDiamond()));
        // Both prices use the same night_recharge_value format string, fed the number as text.
        oldMoneyView.setText(getString(R.string.night_recharge_value, String.valueOf(productInfo.getOrigin_price())));
        realMoneyView.setText(getString(R.string.night_recharge_value, String.valueOf(productInfo.getReal_price())));
        // The original price is drawn struck through, next to the real price.
        oldMoneyView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
