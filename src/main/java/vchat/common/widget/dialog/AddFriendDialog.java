/*
 * Tells the user that a call needs friendship and offers two ways forward: adding the friend or
 * paying. The constructor supplies the user, call type and listener. onViewCreated fills the
 * avatar and texts from them, wires both buttons and asks VideoClubViewPresenter for a product.
 * The presenter answers through onProductLoaded, which stores the product and writes its price
 * into the action button. Until that answer arrives, the pay button only dismisses. Opening the
 * dialog logs an analytics event.
 */
package vchat.common.widget.dialog;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.entity.ProductInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.common.pay.VideoClubViewContract;
import vchat.common.pay.VideoClubViewPresenter;

/**
 * 添加好友弹窗
 */
public class AddFriendDialog extends CenterFragmentDialog<VideoClubViewPresenter> implements VideoClubViewContract.View {
    /**
     * Selects the video or voice texts. Any value other than CALL_VIDEO, null included, gets the
     * voice texts.
     */
    private ImCallMessageBean.CallType callType;
    private AppCompatTextView actionTextView;
    /**
     * Null until onProductLoaded runs. The pay click checks it before opening the pay list.
     */
    private ProductInfo productInfo;

    @Override
    public void showDialog(FragmentManager manager) {
        super.showDialog(manager);
        Analytics.getInstance().logEvent("1002");
    }

    @Override
    protected VideoClubViewPresenter createPresenter() {
        return new VideoClubViewPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_friend, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView addFriendView = view.findViewById(R.id.add_friend);
        AppCompatTextView tipsView = view.findViewById(R.id.tv_tips);
        actionTextView = view.findViewById(R.id.tv_action);
        //加载用户头像
        FaceImageView avatarView = view.findViewById(R.id.face_image_view);
        // User is null when the no-argument constructor was used. The avatar and tips line then
        // stay as the layout defines them.
        if (user != null) {
            avatarView.asCircle();
            avatarView.loadImage(user.getAvatar());
        }
        //是否为视频通话
        if (callType == ImCallMessageBean.CallType.CALL_VIDEO) {
            if (user != null) {
                tipsView.setText(getString(R.string.you_can_enjoy_video_call, user.getShowNickname()));
            }
            addFriendView.setText(getString(R.string.add_friend_to_use_video_call));
        } else {
            if (user != null) {
                tipsView.setText(getString(R.string.you_can_enjoy_voice_call, user.getShowNickname()));
            }
            addFriendView.setText(getString(R.string.add_friend_to_use_voice_call));
        }
        //actionTextView 打开支付列表
        actionTextView.setOnClickListener(view1 -> {
            if (productInfo != null) {
                // Shown on the parent fragment manager because this dialog is dismissed right
                // after, and its own child manager would go with it.
                RoomPayListDialog dialog = new RoomPayListDialog(productInfo, "43");
                dialog.showDialog(getParentFragmentManager());
            }
            dismiss();
        });
        //addFriendView 添加好友
        addFriendView.setOnClickListener(view12 -> {
            if (listener != null) {
                // The listener runs before dismiss, and the dialog closes even when no listener
                // was given.
                listener.onAddFriend();
            }
            dismiss();
        });
        // Requested after the click listeners are set. The price arrives later through
        // onProductLoaded and fills actionTextView.
        presenter.loadProduct(8001);
    }

    @Override
    public void onProductLoaded(ProductInfo productInfo) {
        this.productInfo = productInfo;
        String priceText = productInfo.getDisplay_country_price();
        // Bolds the first five characters when the text is longer than five. For a seven-character
        // price such as "1234567", the span covers "12345" and leaves "67" plain. Shorter texts
        // are set unstyled.
        if (priceText.length() > 5) {
            SpannableString spannableString = new SpannableString(priceText);
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionTextView.setText(spannableString);
        } else {
            actionTextView.setText(productInfo.getDisplay_country_price());
        }
    }

    private UserBase user;
    private Listener listener;

    public AddFriendDialog(UserBase user, ImCallMessageBean.CallType callType, Listener listener) {
        this.user = user;
        this.callType = callType;
        this.listener = listener;
    }

    /**
     * Leaves user, call type and listener null. The dialog then shows the voice texts and no
     * avatar, and its add-friend button only dismisses.
     */
    public AddFriendDialog() {
    }

    public interface Listener {
        void onAddFriend();
    }
}
