/*
 * Draws a ring-shaped progress indicator: a stroked arc that starts at the top and sweeps
 * clockwise by the fraction in progress, with a filled dot at each end of the arc. Setting
 * progress normalizes the value and asks for a redraw. onDraw then passes it to drawProgress,
 * which works out the radius, end point and arc bounds from the current view size. Both paints
 * share one color, read from a styled attribute at construction and replaceable with setTheme.
 */
package vchat.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.annotation.FloatRange

import com.kevin.core.app.KlCore
import com.kevin.core.utils.DensityUtil

import vchat.common.R

class CircleProgressView : View {

    var progress: Float = 0f
        set(value) {
            // Wraps into [0, 1] by taking the fraction and dropping the sign: 1.25 gives 0.25,
            // -0.25 gives 0.25, and a whole value above 0 gives 1, a full ring.
            field = if (value > 0f && value % 1f == 0f) 1f else Math.abs(value % 1f)
            invalidate()
        }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * One dip in pixels. It is the dot radius, half the stroke width and the inset that keeps dots
     * and stroke inside the view.
     */
    private val dotRadius = DensityUtil.dip2px(KlCore.getContext(), 1f).toFloat()
    private val arcBounds = RectF()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // With a null context the typed array and color are null, so both paints keep their
        // default color; otherwise the attribute color, or a fixed default, goes to both.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.CircleProgressView, 0, 0)
        val color = typedArray?.getColor(R.styleable.CircleProgressView_progress_color, 0xffffc1c1.toInt())
        typedArray?.recycle()

        color?.let {
            fillPaint.color = it
            strokePaint.color = it
        }

        fillPaint.style = Paint.Style.FILL

        strokePaint.strokeWidth = dotRadius * 2
        strokePaint.style = Paint.Style.STROKE
    }

    private fun drawProgress(canvas: Canvas, @FloatRange(from = 0.0, to = 1.0) progress: Float) {
        // 0.0 -> PI * 2
        // Offset
        val angle = Math.PI * 2.0 * progress - Math.PI / 2.0

        val centerX = width / 2f
        val centerY = height / 2f

        // Inset by dotRadius so the dots and stroke are not clipped: a 100 by 80 px view with a 3
        // px dot radius gives a radius of 37.
        val radius = Math.min(width, height) / 2f - dotRadius

        // Screen y grows downward, so the angle runs clockwise: progress 0 gives the top point,
        // and 0.25 gives angle 0, the rightmost point.
        val y = Math.sin(angle)
        val x = Math.cos(angle)

        // draw the dots at the start and the end of the arc
        canvas.drawCircle(centerX, centerY - radius, dotRadius, fillPaint)
        canvas.drawCircle((x * radius).toFloat() + centerX, (y * radius).toFloat() + centerY,
            dotRadius, fillPaint)

        arcBounds.left = centerX - radius
        arcBounds.right = centerX + radius
        arcBounds.top = centerY - radius
        arcBounds.bottom = centerY + radius

        // -90 degrees is the top, matching the first dot; the sweep of 360 * progress runs
        // clockwise and ends at the second dot.
        canvas.drawArc(arcBounds, -90f, 360 * progress, false, strokePaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (canvas != null) {
            if (isInEditMode) {
                // Gives the layout preview a half ring instead of the empty ring that progress 0
                // would draw.
                drawProgress(canvas, 0.5f)
            } else {
                // draw the real circle
                drawProgress(canvas, progress)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Replaces the attribute color on both paints, so the dots and the arc stay the same color.
     */
    fun setTheme(color: Int) {
        fillPaint.color = color
        strokePaint.color = color
        invalidate()
    }
}
