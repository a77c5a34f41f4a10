/*
 * Draws a grey track, the span between the thumbs and the two thumbs, mapping progress 0..1 to x
 * inside the padding with a thumb radius kept free at each end. A touch picks a thumb on down,
 * moves it on move and up, and reports both values to the listener after each step. The setters
 * and touches clamp so left never passes right.
 */
package vchat.contacts.main.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * A bar with two thumbs, each at a progress from 0 to 1, the left one never past the right one.
 */
class RangeSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val thumbRadius = 12 * density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFE0E0E0.toInt(); strokeWidth = 4 * density }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFD4109.toInt(); strokeWidth = 4 * density }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFD4109.toInt() }
    private var left = 0f
    private var right = 1f
    private var dragging = 0 // -1 left thumb, 1 right thumb
    private var listener: OnRangeChangedListener? = null

    interface OnRangeChangedListener {
        fun onRangeChanged(leftProgress: Float, rightProgress: Float)
    }

    fun setOnRangeChangedListener(listener: OnRangeChangedListener) {
        this.listener = listener
    }

    fun setLeftProgress(progress: Float) {
        // Clamped to the current right: with right 0.5, setLeftProgress(0.7) gives 0.5, so the
        // order of the two setters matters when both move.
        left = progress.coerceIn(0f, right)
        invalidate()
    }

    fun setRightProgress(progress: Float) {
        right = progress.coerceIn(left, 1f)
        invalidate()
    }

    /**
     * Distance between the thumb centres at 0 and 1; zero or negative on a narrow view.
     */
    private fun trackWidth() = width - paddingLeft - paddingRight - 2 * thumbRadius

    /**
     * E.g. width 300, no padding, radius 24 gives a track of 252; progress 0.5 maps to 24 + 126 =
     * 150.
     */
    private fun xOf(progress: Float) = paddingLeft + thumbRadius + progress * trackWidth()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Just fits a thumb plus vertical padding, unless the parent's spec forces another height.
        val height = (2 * thumbRadius).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        canvas.drawLine(xOf(0f), y, xOf(1f), y, linePaint)
        canvas.drawLine(xOf(left), y, xOf(right), y, rangePaint)
        canvas.drawCircle(xOf(left), y, thumbRadius, thumbPaint)
        canvas.drawCircle(xOf(right), y, thumbRadius, thumbPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no usable track, touches go unhandled and nothing divides by zero or a negative
        // width.
        if (trackWidth() <= 0) {
            return false
        }
        val progress = ((event.x - paddingLeft - thumbRadius) / trackWidth()).coerceIn(0f, 1f)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The nearer thumb wins; on a tie the right one, unless the touch lies left of the
                // left thumb. E.g. both at 0.5: touching 0.3 picks left, 0.7 picks right.
                dragging = if (abs(progress - left) < abs(progress - right) || progress < left) -1 else 1
                // Keeps a scrolling parent from taking the drag away.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                if (dragging == -1) {
                    // A thumb stops where it meets the other instead of crossing.
                    left = progress.coerceAtMost(right)
                } else if (dragging == 1) {
                    right = progress.coerceAtLeast(left)
                }
                invalidate()
                listener?.onRangeChanged(left, right)
                if (event.actionMasked == MotionEvent.ACTION_UP) {
                    dragging = 0
                }
            }
            // A cancelled gesture ends the drag without reporting.
            MotionEvent.ACTION_CANCEL -> dragging = 0
        }
        return true
    }
}
