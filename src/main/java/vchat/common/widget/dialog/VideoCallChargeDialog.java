/*
 * Shows a non-cancellable dialog before a private video call with the user's round avatar, a title
 * with the user's diamond count and a line with the call charge. The continue button and close
 * icon only forward to IVideoCallCharge. Neither click closes the dialog itself, so the listener
 * set through setCallListener, or the caller, must dismiss it.
 */
package vchat.common.widget.dialog;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.kevin.core.app.KlCore;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.R;
import vchat.common.greendao.user.UserBase;

public class VideoCallChargeDialog extends BaseDialog{

    /**
     * May be null; clicks are then ignored and the dialog stays open.
     */
    IVideoCallCharge callListener;
    UserBase user;
    long privateCallCharge;
    long diamonds;
    public interface IVideoCallCharge{
        void onContinue();
        void onClose();
    }

    /**
     * user must be non-null because initViews reads its thumbnail avatar during construction.
     */
    public VideoCallChargeDialog(Context context, UserBase user, long privateCallCharge, long diamonds) {
        super(context);
        this.user = user;
        this.privateCallCharge = privateCallCharge;
        this.diamonds = diamonds;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_videocallcharge);
        FaceImageView faceImageView = findViewById(R.id.user_avatar);
        TextView dialogTitle = findViewById(R.id.dialog_title);
        TextView chargeContent = findViewById(R.id.content);
        FrameLayout btnOk = findViewById(R.id.continue_btn);
        ImageView btnCancel = (AppCompatImageView) findViewById(R.id.iv_close);

        // Back press and outside touches are blocked, so only the two buttons, through the
        // listener, lead out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        faceImageView.asCircle();
        faceImageView.setPlaceholder(R.drawable.default_avatar);
        // The placeholder is set before loading, so it shows until the avatar arrives or if
        // loading fails.
        faceImageView.loadImage(user.getThumbnailAvatar());

        // Both counts are put into localized format strings with String.format, e.g. diamonds 120
        // fills the title string's placeholder.
        dialogTitle.setText(String.format(KlCore.getContext().getString(R.string.you_have_diamonds),diamonds));
        chargeContent.setText(String.format(KlCore.getContext().getString(R.string.privat_call_charge),privateCallCharge));

        btnOk.setOnClickListener(v -> {
            if(callListener != null){
                callListener.onContinue();
            }
        });

        btnCancel.setOnClickListener(v -> {
            if(callListener != null){
                callListener.onClose();
            }
        });
    }

    /**
     * May be set after construction, since the click lambdas read the field only when a click
     * happens.
     */
    public void setCallListener(IVideoCallCharge callListener){
        this.callListener = callListener;
    }


}
