/*
 * Draws four filled corner pieces in one color that cover the area outside a rounded rectangle. A
 * view that uses it as foreground therefore appears to have rounded corners against a background
 * of that color. Paths are rebuilt in onBoundsChange and only painted in draw, so the shapes
 * follow every size change. Left and top edges are taken at 0, while right and bottom come from
 * the bounds.
 */
package vchat.common.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

class MaskRoundRectDrawable(color: Int, radius: Float) : Drawable() {
    /**
     * Each corner arc is inscribed in a square whose side is diameter, so the circle's radius
     * equals radius. Example: radius 12 gives a 24-pixel square and a 12 by 12 corner piece.
     */
    private val diameter: Float = radius * 2
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val paths = arrayOf(Path(), Path(), Path(), Path())
    private val rect = RectF()

    init {
        paint.color = color
    }

    override fun draw(canvas: Canvas) {
        for (path in paths) {
            canvas.drawPath(path, paint)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        paths[0].apply {
            reset()
            lineTo(0f, diameter)
            rect.set(0f, 0f, diameter, diameter)
            // forceMoveTo starts a new contour at the arc's start (radius, 0) and sweeps
            // counterclockwise to (0, radius). The lineTo to the origin and close then enclose the
            // top-left area outside the curve.
            arcTo(rect, -90f, -90f, true)
            lineTo(0f, 0f)
            close()
        }

        paths[1].apply {
            reset()
            moveTo(bounds.right.toFloat(), 0f)
            lineTo(bounds.right.toFloat(), diameter)
            rect.set(bounds.right.toFloat() - diameter, 0f, bounds.right.toFloat(), diameter)
            // The same shape, mirrored: the arc runs from (right, radius) to (right - radius, 0),
            // and the piece closes at the top-right corner.
            arcTo(rect, 0f, -90f, true)
            lineTo(bounds.right.toFloat(), 0f)
            close()
        }

        paths[2].apply {
            reset()
            moveTo(0f, bounds.bottom.toFloat())
            lineTo(0f, bounds.bottom.toFloat() - diameter)
            rect.set(0f, bounds.bottom.toFloat() - diameter, diameter, bounds.bottom.toFloat())
            arcTo(rect, 90f, 90f, true)
            lineTo(0f, bounds.bottom.toFloat())
            close()
        }

        paths[3].apply {
            reset()
            moveTo(bounds.right.toFloat(), bounds.bottom.toFloat())
            lineTo(bounds.right.toFloat(), bounds.bottom.toFloat() - diameter)
            rect.set(
                bounds.right.toFloat() - diameter,
                bounds.bottom.toFloat() - diameter,
                bounds.right.toFloat(),
                bounds.bottom.toFloat()
            )
            arcTo(rect, 0f, 90f, true)
            lineTo(bounds.right.toFloat(), bounds.bottom.toFloat())
            close()
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
