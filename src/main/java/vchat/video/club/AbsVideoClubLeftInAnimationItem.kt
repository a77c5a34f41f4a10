/*
 * Slides the view in from the left edge, holds it, then slides it back out; a subclass starts this
 * with startAnimation. The position comes from a progress value between -1 and 0, applied as
 * translationX = progress × width. The timeline is a 200 ms delay, a 300 ms decelerating entry, a
 * 1500 ms hold and a 200 ms exit. The view stays invisible except while a run is playing. The
 * callback hears about the start and the end of each run.
 */
package vchat.video.club

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

open class AbsVideoClubLeftInAnimationItem(context: Context, attrs : AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Called on every run's start and end, including a run ended by cancel, since cancelling also
     * fires onAnimationEnd.
     */
    internal var callback : AnimationCallBack? = null

    /**
     * At -1 the view sits one full width to the left, off its slot; at 0 it is in place.
     */
    private var progress : Float

    init {
        visibility = View.INVISIBLE
        progress = -1f

    }

    private var animatorSet : AnimatorSet? = null

    /**
     * Cancelling the previous set fires its end callback with its cancelled flag set, so the old
     * run neither hides the view nor resets it.
     */
    protected fun startAnimation() {
        animatorSet?.cancel()
        // 开始动画
        animatorSet = AnimatorSet()

        // Resets to off-screen so a restart mid-slide begins from the left edge, not from the
        // current offset.
        updateProgress(-1f)

        // 进入动画
        val enterAnimation = ObjectAnimator.ofFloat(-1f, 0f)
        enterAnimation.duration = 300
        enterAnimation.interpolator = DecelerateInterpolator()
        enterAnimation.addUpdateListener { animation ->
            (animation?.animatedValue as? Float)?.let {
                updateProgress(it)
            }
        }

        // 离开动画
        val leaveAnimation = ObjectAnimator.ofFloat(0f, -1f)
        leaveAnimation.duration = 200
        // Inside the sequence, this delay is the 1500 ms hold at progress 0 before the exit slide.
        leaveAnimation.startDelay = 1500
        leaveAnimation.addUpdateListener { animation ->
            (animation?.animatedValue as? Float)?.let {
                updateProgress(it)
            }
        }

        // 播放动画 , 并且监听动画回调
        animatorSet?.playSequentially(
                enterAnimation,
                leaveAnimation
        )
        animatorSet?.addListener(object  : AnimatorListenerAdapter() {
            // Each run's listener has its own flag, so cancelling one run does not affect the next
            // one.
            private var cancelled = false
            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                cancelled = true
            }
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                callback?.onAnimationEnd()
                if (!cancelled) {
                    visibility = View.INVISIBLE
                    updateProgress(-1f)
                }
            }
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                callback?.onAnimationStart()
                // Visibility changes only once the set's 200 ms start delay has passed.
                visibility = View.VISIBLE
            }
        })
        animatorSet?.startDelay = 200
        animatorSet?.start()

    }

    /**
     * Example: progress -0.5 with width 400 gives translationX -200. Before layout, width can be
     * 0, and onMeasure corrects the offset then.
     */
    private fun updateProgress(progress : Float) {
        if (progress != this.progress) {
            this.progress = progress
            translationX = progress * width
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet?.cancel()
    }

    /**
     * Reapplies the stored progress with the new measured width, so a resize keeps the same
     * relative offset.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 直接赋值
        translationX = measuredWidth * progress
    }
}
