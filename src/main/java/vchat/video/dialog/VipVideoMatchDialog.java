/*
 * Centered dialog that leads either to a video match or to the VIP center. The constructor's flag
 * picks what is shown: a go text that calls the listener's onMatchClick, or a subscribe button
 * that opens the VIP center page. Both actions dismiss, and so does the close icon. A pulse
 * animation on the subscribe button starts in onViewCreated and is cancelled in onDestroyView.
 */
package vchat.video.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.common.manager.LocalH5Provider;
import vchat.common.mvp.CenterFragmentDialog;
import vchat.video.R;

public class VipVideoMatchDialog extends CenterFragmentDialog {
    /**
     * Taken from the constructor's isVipUser. It is false for an instance built with no arguments,
     * which then shows the subscribe button and has no listener.
     */
    private boolean showGoText;
    private MatchListener listener;
    private ValueAnimator pulseAnimator;

    public interface MatchListener {
        void onMatchClick();
    }

    public VipVideoMatchDialog() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vip_video_match_dialog, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ConstraintLayout button = view.findViewById(R.id.cl_subscribe_vip);
        TextView textView = view.findViewById(R.id.tv_go);
        // Only one of the two is made visible here, and the other keeps its visibility from the
        // layout.
        if (showGoText) {
            textView.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the VIP center titled with vip_center, with the query "?from=23".
                LocalH5Provider.getInstance().openVipCenter(getContext(), getString(vchat.common.R.string.vip_center), "?from=" + 23);
                dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMatchClick();
                }
                dismiss();
            }
        });
        // Animates a float between 1.0 and 0.8, used below as the button's scale.
        ValueAnimator animator = ObjectAnimator.ofFloat(1.0f, 0.8f);
        animator.addUpdateListener(animation -> {
            animation.setDuration(300);
            animation.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            // The same value scales both axes, e.g. 0.9 draws the button at 90% size.
            if (animation.getAnimatedValue() instanceof Float && button != null) {
                button.setScaleX((Float) animation.getAnimatedValue());
                button.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
        // Kept so onDestroyView can stop the endlessly repeating animation once the view is gone.
        pulseAnimator = animator;
    }

    @Override
    public void onDestroyView() {
        if (pulseAnimator != null) {
            // Cancelled before super.onDestroyView and then cleared, so a later call skips the
            // cancel.
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        super.onDestroyView();
    }

    /**
     * The flag only chooses which action is visible.
     */
    public VipVideoMatchDialog(boolean isVipUser, MatchListener listener) {
        this.showGoText = isVipUser;
        this.listener = listener;
    }

}
