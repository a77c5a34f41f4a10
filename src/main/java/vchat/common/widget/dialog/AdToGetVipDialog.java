/*
 * Shows a centred, non-full-screen prompt whose subscribe panel pulses in scale. Tapping the panel
 * logs an analytics event, opens the VIP center page through LocalH5Provider and dismisses the
 * dialog. The close icon only dismisses. Both paths go through the overridden dismiss, so the
 * "1004" event is logged after either button. The pulse animator starts in onViewCreated, is held
 * in mAnimator and is cancelled in onDestroyView.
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
import androidx.fragment.app.FragmentManager;

import vchat.common.R;
import vchat.common.analytics.Analytics;
import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.CenterFragmentDialog;

public class AdToGetVipDialog extends CenterFragmentDialog {

    /**
     * Kept only so onDestroyView can cancel the pulse. It is null before the view is created and
     * after the view is destroyed.
     */
    private ValueAnimator mAnimator;

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    public void showDialog(FragmentManager manager) {
        super.showDialog(manager);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Logged after super.dismiss, so a subscribe tap records both its own event and this one.
        Analytics.getInstance().logEvent("1004");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_ad_show_vip, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout subscribeLayout = view.findViewById(R.id.cl_subscribe_vip);
        subscribeLayout.setOnClickListener(v -> {
            Analytics.getInstance().logEvent("1003");
            LocalH5Provider.getInstance().openVipCenter(getContext(), getString(R.string.vip_center), "?from=40");
            dismiss();
        });
        view.findViewById(R.id.iv_close).setOnClickListener(v -> {
            dismiss();
        });
        // Animates a float from 1.0 down to 0.8, which the listener below applies as the panel's
        // scale.
        ValueAnimator animator = ObjectAnimator.ofFloat(1.0f,0.8f);
        animator.addUpdateListener(animation -> {
            animation.setDuration(300L);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            // The same value goes to both axes, so the panel shrinks and grows evenly about its
            // pivot.
            if (animation.getAnimatedValue() instanceof Float && subscribeLayout != null) {
                subscribeLayout.setScaleX((Float) animation.getAnimatedValue());
                subscribeLayout.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        mAnimator = animator;

    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further update callbacks from scaling a view that is being torn down.
        // Clearing the field makes a second call do nothing.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDestroyView();
    }
}
