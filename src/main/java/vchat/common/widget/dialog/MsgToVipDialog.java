/*
 * Shows a centered prompt telling a user how many diamonds they spent chatting with another user,
 * and offers VIP. The constructor takes that user and the charge info and logs event "1005". Both
 * values are written to and read back from the saved state, so a re-created dialog has them again.
 * onViewCreated shows the avatar and the message, then asks the VideoClubViewPresenter for product
 * 8001. onProductLoaded stores the product and shows its price, and tapping the price opens
 * RoomPayListDialog for it. Outside touches do not close the dialog, and "continue" dismisses it.
 */
package vchat.common.widget.dialog;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.entity.ChargeInfo;
import vchat.common.entity.ProductInfo;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.pay.VideoClubViewContract;
import vchat.common.pay.VideoClubViewPresenter;

public class MsgToVipDialog extends CenterFragmentDialog<VideoClubViewPresenter> implements VideoClubViewContract.View {
    /**
     * Null until onProductLoaded, so tapping the price before the product loads does nothing.
     */
    private ProductInfo product;
    private UserBase user;
    private AppCompatTextView priceText;
    private ChargeInfo chargeInfo;

    public MsgToVipDialog() {
    }

    public MsgToVipDialog(UserBase user, ChargeInfo chargeInfo) {
        this.user = user;
        this.chargeInfo = chargeInfo;
        // Logged when the dialog is constructed, whether or not it is shown.
        Analytics.getInstance().logEvent("1005");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on re-creation; a first creation keeps the values from the constructor.
        if (savedInstanceState != null) {
            user = savedInstanceState.getParcelable("user");
            chargeInfo = savedInstanceState.getParcelable("chargeInfo");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("user", user);
        outState.putParcelable("chargeInfo", chargeInfo);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_msg_to_vip, null);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView continueBtn = view.findViewById(R.id.continue_btn);
        AppCompatTextView tvTips = view.findViewById(R.id.tv_tips);
        priceText = view.findViewById(R.id.tv_action);
        FaceImageView faceImageView=view.findViewById(R.id.face_image_view);
        faceImageView.asCircle();
        // A user is required: a dialog the framework re-creates gets it back from its saved state.
        faceImageView.loadImage(user.getAvatar());
        // setFlags replaces every paint flag with underline, so anti-aliasing is switched back on
        // right after.
        continueBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        continueBtn.getPaint().setAntiAlias(true);
        if (chargeInfo!=null) {
            // Shows the per-message charge times 3, computed in long so the product cannot
            // overflow int. For example, a charge of 2 gives 6 and the plural string. A charge of
            // 0 gives 0, and any total of 1 or less picks the singular string.
            if (((long) chargeInfo.getNormal_message_charge_num()) * 3 > 1) {
                tvTips.setText(getString(R.string.you_ve_spent_diamonds_chatting, String.valueOf(((long) chargeInfo.getNormal_message_charge_num()) * 3), user.getShowNickname()));
            } else {
                tvTips.setText(getString(R.string.you_ve_spent_diamond_chatting, String.valueOf(((long) chargeInfo.getNormal_message_charge_num()) * 3), user.getShowNickname()));
            }
        }
        priceText.setOnClickListener(v -> {
            Analytics.getInstance().logEvent("1006");
            if (product!=null){
                // Opens the pay list for the loaded product on the parent fragment manager. This
                // dialog stays open underneath.
                new RoomPayListDialog(product,"42").showDialog(getParentFragmentManager());
            }
        });
        continueBtn.setOnClickListener(v -> {
            Analytics.getInstance().logEvent("1007");
            dismiss();
        });
        // The result arrives through onProductLoaded, which is the only place that sets product.
        presenter.loadProduct(8001);
    }

    @Override
    protected VideoClubViewPresenter createPresenter() {
        return new VideoClubViewPresenter();
    }

    @Override
    protected boolean isCancelableOutside() {
        return false;
    }

    @Override
    public void onProductLoaded(ProductInfo product) {
        this.product = product;
        String countryPrice = product.getDisplay_country_price();
        // Prices longer than 5 characters get their first 5 characters in bold, for example
        // "$9.99" in "$9.99/month". Shorter prices are shown plain.
        if (countryPrice.length() > 5) {
            SpannableString spannable = new SpannableString(countryPrice);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(boldSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText.setText(spannable);
        } else
            priceText.setText(product.getDisplay_country_price());
    }
}
