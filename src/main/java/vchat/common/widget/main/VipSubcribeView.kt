/*
 * Subscribe button that pulses its tv_action label by animating scaleX and scaleY between 1 and
 * 0.8. The animator is kept in actionAnimator so that window attach and detach can restart and
 * cancel it. The layout is inflated inside startAnimation, before the animator first looks up
 * tv_action.
 */
package vchat.common.widget.main

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView

import vchat.common.R

class VipSubcribeView @JvmOverloads constructor(context: Context, attr: AttributeSet?, defStyleRes: Int = 0) : FrameLayout(context, attr, defStyleRes) {

    /**
     * Created once in init. Canceling it on detach sets isStarted back to false, and
     * onAttachedToWindow checks that to start it again.
     */
    private var actionAnimator: ValueAnimator? = null

    init {
        startAnimation()
    }

    private fun startAnimation() {
        View.inflate(context, R.layout.view_vip_subcribe_layout, this)
        val animator: ValueAnimator = ObjectAnimator.ofFloat(1f, 0.8f)
        animator.addUpdateListener { valueAnimator ->
            valueAnimator.duration = 300
            valueAnimator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            // The same value is written to both axes, so the label shrinks evenly; for example, at
            // 0.9 it is nine tenths of its size in each direction.
            if (valueAnimator.animatedValue is Float) {
                findViewById<AppCompatTextView>(R.id.tv_action)?.scaleX = valueAnimator.animatedValue as Float
                findViewById<AppCompatTextView>(R.id.tv_action)?.scaleY = valueAnimator.animatedValue as Float
            }
        }
        animator.start()
        actionAnimator = animator
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a stopped animator is started, so reattaching while it is running does not restart
        // it from 1.
        if (actionAnimator?.isStarted == false) {
            actionAnimator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        actionAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    fun setText(text: String) {
        // The ?. makes this do nothing if tv_action is not in the inflated layout.
        findViewById<AppCompatTextView>(R.id.tv_action)?.text = text
    }

}
