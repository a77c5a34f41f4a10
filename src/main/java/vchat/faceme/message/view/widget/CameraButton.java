/*
 * A record-style camera button: a progress ring over a camera icon, which turns single-finger
 * touches inside the ring into integer state codes sent to a PressListener. onTouchEvent drives
 * the state from DOWN, MOVE and UP, and a task posted 10 ms after DOWN promotes a still-held
 * press. Moving into state 2 enlarges the ring to 1.2 and moving from 2 to 4 shrinks it back,
 * always through one shared ValueAnimator. The owner sets usable, prepared and totalProgress, and
 * feeds progress, which can end the press on its own.
 */
package vchat.faceme.message.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import vchat.faceme.message.R;

public class CameraButton extends ConstraintLayout {

    private CircleProgressBar progressBar;
    private AppCompatImageView ivCamera;
    private View shadow;
    private boolean usable = true;
    private boolean prepared = true;
    // press state codes reported to the PressListener
    private int state = -1;
    private int lastState = -1;
    /**
     * Wall-clock milliseconds of the last DOWN inside the ring, which is the base for both the 10
     * ms press threshold and the totalProgress limit in MOVE.
     */
    private long pressTime = 0;
    private PressListener listener;
    /**
     * Serves both as the progress bar maximum and, in MOVE, as a limit in milliseconds since
     * pressTime, so 15000 ends a held press after 15 s of movement.
     */
    private float totalProgress;
    private Runnable pressTask;

    //放大动画
    private ValueAnimator animator;
    /**
     * Current scale applied to the progress bar on both axes: 1 at rest and 1.2 when enlarged.
     */
    private float scale = 1;
    private boolean pressed = false;
    private float progress = 0;

    public CameraButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs 10 ms after down, and only a press still in state 0 moves to 2 and enlarges. MOVE and
     * UP remove it, so any move or release within those 10 ms drops it.
     */
    private void schedulePress(MotionEvent event) {
        pressTask = () -> {
            if (state != 0) {
                return;
            }
            if (listener == null) {
                return;
            }

            if (state == 2) {
                return;
            }
            // lastState is set to 0 first, so the next MOVE sees a change from 0 to 2, and the end
            // of onTouchEvent sees the 0 to 2 edge.
            lastState = state;
            state = 2;

            animateScale(true);

            // Uses the DOWN event captured when the task was posted, not a later one.
            updateShadow(event);
            listener.onStateChanged(state);
        };
        getHandler().postDelayed(pressTask, 10);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.me_camera_button, this);
        ivCamera = findViewById(R.id.iv_camera);
        progressBar = findViewById(R.id.cpb);
        shadow = findViewById(R.id.shadow);
    }

    private void updateShadow(MotionEvent event) {

        if (state == 2) {
            // The returned bound check is not used here, so the shadow is hidden for state 2
            // wherever the finger is.
            isInsideProgress(event);
            shadow.setVisibility(View.INVISIBLE);
        } else if (state == 4) {
            shadow.setVisibility(View.VISIBLE);


        } else if (state == 8) {
            shadow.setVisibility(View.INVISIBLE);

        } else {
            shadow.setVisibility(View.INVISIBLE);
        }

    }

    private void animateScale(boolean bigger) {

        if (bigger) {
            // scale equals the target exactly only after an animation has run to its end, so a
            // call made mid-animation restarts from the current value instead of returning.
            if (scale == 1.2f) {
                return;
            }
            startScaleAnimation(scale, 1.2f);
        } else {
            if (scale == 1.0f) {
                return;
            }
            startScaleAnimation(scale, 1);
        }

    }

    private void startScaleAnimation(float from, final float to) {
        //cancel already started animation
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        //start new animation
        if (animator == null) {
            animator = new ValueAnimator();
            animator.addUpdateListener(animation -> {
                scale = (float) animation.getAnimatedValue();
                progressBar.setScale(scale, scale);
            });
        }
        animator.setFloatValues(from, to);
        // Two seconds per unit of scale change, so 1.0 to 1.2 lasts about 400 ms, and a shrink
        // from 1.1 lasts about 200 ms.
        animator.setDuration((long) (1000f * 2 * Math.abs((from - to))));
        animator.start();
    }

    /**
     * Compares the touch position, which is in this view's coordinates, with the progress bar's
     * bounds within its parent; the edges count as inside.
     */
    private boolean isInsideProgress(MotionEvent event) {
        if (event.getX() < progressBar.getLeft()) {
            return false;
        }
        if (event.getX() > progressBar.getRight()) {
            return false;
        }
        if (event.getY() < progressBar.getTop()) {
            return false;
        }
        if (event.getY() > progressBar.getBottom()) {
            return false;
        }
        return true;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With more than one pointer, or once state is 8, the event is not consumed and nothing
        // changes.
        if (event.getPointerCount() > 1 || state == 8) {
            return false;
        }
        // When not usable, every event is consumed without changing state, and only a release
        // inside the ring reports code 15.
        if (!usable) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    if (isInsideProgress(event)) {
                        listener.onStateChanged(15);
                    }
                }
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInsideProgress(event)) {
                    // The press task is posted before state is set to 0, and it checks for state 0
                    // only when it runs 10 ms later.
                    schedulePress(event);
                    pressTime = System.currentTimeMillis();
                    // A DOWN while state is 4 jumps straight to 8 instead of starting a new press.
                    if (state == 4) {
                        state = 8;
                    } else {
                        state = 0;
                    }

                    if (listener != null) {
                        listener.onStateChanged(state);
                    }

                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any movement cancels the pending press task, so the 0 to 2 step is taken here by
                // elapsed time instead.
                removeCallbacks(pressTask);
                // When not prepared, MOVE returns before any state change, report, lastState
                // update or shadow update.
                if (!prepared) {
                    return true;
                }
                if (isInsideProgress(event)) {

                    // The 10 ms threshold matches the press task's delay; movement outside the
                    // ring leaves state unchanged.
                    if (state == 0 && System.currentTimeMillis() - pressTime > 10) {
                        state = 2;
                    } else if (state == 2 && System.currentTimeMillis() - pressTime > totalProgress) {
                        state = 8;
                    }

                    if (listener != null) {

                        //手势状态改变
                        if (lastState != state) {
                            listener.onStateChanged(state);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(pressTask);
                // The ring shrinks back to 1 on every release, even one that is swallowed by the
                // prepared check just below.
                startScaleAnimation(scale, 1f);
                if (!prepared) {
                    return true;
                }
                if (state == 0) {
                    // A release within 10 ms of DOWN reports 1. A later release outside the ring
                    // cancels with -1 and clears prepared, so later MOVE and UP events are
                    // swallowed until setPrepared(true). A later release inside reports 8.
                    if (System.currentTimeMillis() - pressTime < 10) {
                        state = 1;
                    } else {
                        if (!isInsideProgress(event)) {
                            //手势取消
                            setPrepared(false);
                            state = -1;

                        } else {
                            state = 8;
                        }
                    }

                } else if (state == 2) {
                    state = 8;
                }
                if (listener != null) {
                    listener.onStateChanged(state);
                }
                break;
            default:
                if (!prepared) {
                    return true;
                }
                break;
        }
        // The 0 to 2 edge enlarges and the 2 to 4 edge shrinks; animateScale skips the work if
        // scale is already at the target.
        if (state == 2 && lastState == 0) {
            animateScale(true);
        } else if (state == 4 && lastState == 2) {
            animateScale(false);
        }
        lastState = state;
        updateShadow(event);

        return true;
    }

    public interface PressListener {
        void onStateChanged(int state);
    }

    public void setPressListener(PressListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        progressBar.setProgress(progress);
        if (listener != null) {
            // With totalProgress 0 this never fires; otherwise reaching it forces state 8 and
            // reports it even with no finger down.
            if (totalProgress > 0 && progress >= totalProgress) {
                state = 8;
                listener.onStateChanged(8);
            }
        }
    }

    public void setTotalProgress(float totalProgress) {
        this.totalProgress = totalProgress;
        progressBar.setTotalProgress(totalProgress);
    }

    public void setUsable(boolean usable) {
        this.usable = usable;
    }
}
