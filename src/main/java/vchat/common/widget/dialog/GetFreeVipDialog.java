/*
 * Shows a centered fragment dialog offering free VIP, which outside touches cannot close. Tapping
 * the subscribe area opens the configured luckyWheel web page, tagged with sourceTag, and
 * dismisses. Tapping close dismisses and then shows an interstitial ad, except for users of type
 * 2. While the view exists, an animator scales the subscribe area between 1.0 and 0.8, and
 * onDestroyView stops it. Every call to dismiss() on this class also notifies the Listener given
 * to the constructor.
 */
package vchat.common.widget.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.common.R;
import vchat.common.ad.had.HellowAdManager;
import vchat.common.manager.ConfigManager;
import vchat.common.manager.LocalH5Provider;
import vchat.common.manager.UserManager;
import vchat.common.mvp.CenterFragmentDialog;

public class GetFreeVipDialog extends CenterFragmentDialog {
    private String sourceTag;
    private Listener dismissListener;
    /**
     * Kept so onDestroyView can stop the animation that onViewCreated starts.
     */
    private ValueAnimator pulseAnimator;

    /**
     * Used when the framework re-creates the fragment. sourceTag and dismissListener then stay
     * null, and the null check in dismiss covers the listener.
     */
    public GetFreeVipDialog() {
    }

    @Override
    protected boolean isCancelableOutside() {
        return false;
    }

    @Override
    public void dismiss() {
        // The parent closes the dialog first, then the listener is told.
        super.dismiss();
        if (dismissListener!=null) {
            dismissListener.onDismiss();
        }
    }

    public interface Listener {
        void onDismiss();
    }

    public GetFreeVipDialog(String sourceTag, Listener listener) {
        this.sourceTag = sourceTag;
        this.dismissListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root sizing comes from CenterFragmentDialog's
        // window rather than a container.
        return inflater.inflate(R.layout.get_free_vip_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout subscribeLayout = view.findViewById(R.id.cl_subscribe_vip);
        subscribeLayout.setOnClickListener(view1 -> {
            // The web page URL comes from the h5 section of the current ConfigManager config.
            LocalH5Provider.getInstance().openWebPage(getContext(), ConfigManager.getInstance().getConfig().h5.luckyWheel, sourceTag);
            dismiss();
        });

        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
            // users of type 2 get no ad on close
            if (UserManager.getInstance().getUserInfo().type != 2){
                HellowAdManager.getInstance().showInterstitial(getContext(),63,null);
            }
        });
        // Produces float values from 1.0 down to 0.8. The update listener below applies each value
        // to both scale axes of the subscribe area.
        ValueAnimator animator = ObjectAnimator.ofFloat(1.0F, 0.8F);
        animator.addUpdateListener(animation -> {
            animation.setDuration(300L);
            animation.setRepeatCount(ObjectAnimator.INFINITE);
            animator.setRepeatMode(ObjectAnimator.REVERSE);
            // getAnimatedValue returns Object, so the type is checked before the cast.
            if (animation.getAnimatedValue() instanceof Float && subscribeLayout!=null) {
                subscribeLayout.setScaleX((Float) animation.getAnimatedValue());
                subscribeLayout.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        pulseAnimator = animator;
    }

    @Override
    public void onDestroyView() {
        // Drops the update listener and cancels before the view goes away, so no update touches
        // subscribeLayout afterwards. Nulling the field makes a repeated call do nothing.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        super.onDestroyView();
    }
}
