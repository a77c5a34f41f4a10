/*
 * Arranges user avatars evenly around a circle over a pie-slice background, and spins the whole
 * view so a chosen user lands at the top. setData matches the number of FaceImageView children to
 * the user list and binds each avatar. When the count changes, it also resizes the pie and flags a
 * half-slice rotation that onLayout applies on the next pass. onLayout puts child i and pie slice
 * i at the same angle, clockwise from twelve o'clock, so rotating the view turns both together.
 * animateToUser spins from the stored rotation to the user's angle plus whole turns, and reports
 * through a callback whether the spin finished without being cancelled.
 */
package vchat.faceme.message.room.game.heart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import vchat.common.greendao.user.UserBase
import vchat.faceme.message.R

class HeartWheelView(
    context: Context?,
    attrs: AttributeSet?
) :
    ViewGroup(context, attrs) {

    companion object {
        /**
         * Pixel sizes are converted once from dp through the application context: each avatar is
         * 40dp square, and avatar centres sit 34dp inside the edge of the wheel.
         */
        private val childSize: Int = DensityUtil.dip2px(KlCore.getContext(), 40f)
        private val radiusInset: Int = DensityUtil.dip2px(KlCore.getContext(), 34f)
    }

    /**
     * Users in display order; updateChildren binds index i to child i.
     */
    private val users = mutableListOf<UserBase>()
    /**
     * Set when the slice count changes and cleared by the next onLayout, which then applies the
     * starting half-slice rotation.
     */
    private var pendingRotation = false
    /**
     * Last rotation seen by setRotation, kept between -360 and 360 exclusive, and used as the
     * start value of the next spin.
     */
    private var currentRotation = 0f
    private var rotationAnimator: Animator? = null
    private val pieDrawable = PieDrawable()

    init {
        background = pieDrawable
    }

    /**
     * New avatars are appended at the end as round FaceImageViews; the addView override below
     * refuses any other child type.
     */
    private fun addAvatarView() {
        val imageView = FaceImageView(context)
        imageView.asCircle()
        imageView.setPlaceholder(R.drawable.default_avatar)
        addView(imageView)
    }

    /**
     * Finds the child whose tag is this exact user object (identity, not equals) and returns the
     * rotation that brings that child to the top: for 4 children and index 1 that is 1/4 * -360 =
     * -90 degrees. An unknown user gives 0, the first slot.
     */
    private fun angleForUser(user: UserBase): Float {
        var angle = 0f
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.tag === user) {
                angle = i.toFloat() / childCount * -360
                break
            }
        }
        return angle
    }

    /**
     * Binds user i to child i, hides children without a user, and stores the user (or null) as the
     * tag that angleForUser matches. Only when the child count changed does it resize the pie and
     * request a layout that reapplies the starting rotation.
     */
    private fun updateChildren(refreshRotation: Boolean) {
        val n = childCount
        for (i in 0 until n) {
            val imageView = getChildAt(i) as FaceImageView
            val user: UserBase? = users.getOrNull(i)
            if (user != null) {
                imageView.loadImage(user.thumbnailAvatar)
                imageView.visibility = VISIBLE
            } else {
                imageView.visibility = GONE
            }
            imageView.tag = user
        }

        if (refreshRotation) {
            pieDrawable.setSliceCount(n)
            pendingRotation = true
            requestLayout()
        }
    }

    /**
     * updateChildren casts every child to FaceImageView, so any other child type is refused here
     * with an exception.
     */
    override fun addView(child: View?, index: Int, params: LayoutParams?) {
        if (child !is FaceImageView) {
            throw RuntimeException("不要插其他view")
        }
        super.addView(child, index, params)
    }

    @SuppressLint("Recycle")
    fun animateToUser(user: UserBase, rounds: Int, duration: Long, block: (Boolean) -> Unit) {
        // Cancelling the running spin makes its listener call the old block with false before the
        // new spin begins.
        rotationAnimator?.cancel()
        rotationAnimator =
            ObjectAnimator.ofFloat(this, "rotation", currentRotation, angleForUser(user) + 360 * rounds).apply {
                try {
                    // Divides by the system animator duration scale, which the framework
                    // multiplies back in, so the spin lasts about the requested time; if reading
                    // the setting throws, the raw duration is used.
                    this.duration = (duration / Settings.Global.getFloat(
                        context.contentResolver,
                        Settings.Global.ANIMATOR_DURATION_SCALE,
                        1f
                    )).toLong()
                } catch (e: Exception) {
                    this.duration = duration
                }
                interpolator = AccelerateDecelerateInterpolator()
                start()
                // On cancel the framework calls onAnimationCancel and then onAnimationEnd, so
                // block gets false after a cancel and true after a normal finish.
                addListener(object : AnimatorListenerAdapter() {
                    private var cancelled = false

                    override fun onAnimationCancel(animation: Animator) {
                        cancelled = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        block(!cancelled)
                    }
                })
            }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val n = childCount
        // Slice angle in radians; with n = 0 it is infinite, but the loop below does not run.
        val sliceAngle = 2.0 * PI / n
        val x0 = measuredWidth / 2
        val y0 = measuredHeight / 2
        val radius = min(x0, y0) - radiusInset

        for (i in 0 until n) {
            // Subtracting PI/2 puts child 0 at twelve o'clock and continues clockwise, because
            // screen y grows downward; for n = 4 the children land at top, right, bottom and left.
            val arc = sliceAngle * i - PI / 2.0
            val x = (x0 + radius * cos(arc)).roundToInt()
            val y = (y0 + radius * sin(arc)).roundToInt()
            val child = getChildAt(i)
            child.layout(
                x - child.measuredWidth / 2,
                y - child.measuredHeight / 2,
                x + child.measuredWidth / 2,
                y + child.measuredHeight / 2
            )
            // Each avatar is turned by its own slot angle in degrees (i * 360 / n), so every
            // avatar faces the centre the same way the top one does.
            child.rotation = (i * 180.0 * sliceAngle / Math.PI).toFloat()
        }
        if (pendingRotation) {
            // Offsets the wheel by half a slice, for example 45 degrees for 4 users.
            if (n > 0) rotation = 180f / n
            pendingRotation = false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The view is a square whose side is the width size; the height spec is not read.
        val d = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(d, d)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // An unspecified width gives no size to use, so only exact or at-most widths are accepted.
        if (widthMode == MeasureSpec.UNSPECIFIED) throw RuntimeException("固定大小，或者matchparent")
        // Every avatar is measured exactly childSize by childSize.
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) {
            getChildAt(i).measure(widthMeasureSpec, widthMeasureSpec)
        }
    }

    fun setData(users: Iterable<UserBase>) {
        rotationAnimator?.cancel()
        this.users.clear()
        this.users.addAll(users)

        // d is how many avatars to add (positive) or drop from the end (negative); for example, 5
        // children and 3 users give d = -2, which removes indexes 3 and 4.
        val d = this.users.size - childCount
        var mustRearrange = false
        if (d > 0) {
            repeat(d) { addAvatarView() }
            mustRearrange = true
        } else if (d < 0) {
            removeViews(childCount + d, -d)
            mustRearrange = true
        }
        updateChildren(mustRearrange)
    }

    override fun setRotation(rotation: Float) {
        super.setRotation(rotation)
        // ObjectAnimator drives the rotation property through this setter, so each frame updates
        // currentRotation; Kotlin's % keeps the sign, so -450 becomes -90.
        currentRotation = rotation % 360f
    }

    /**
     * Draws one filled wedge per slice, each centred on the matching avatar position from
     * onLayout.
     */
    private class PieDrawable : Drawable() {

        companion object {
            private val colorCenter = 0xfff2eafe.toInt()
            private val colorBase = 0xffe2cefd.toInt()
            private val colorAlt = 0xffebddfe.toInt()
        }

        private var sliceCount = 0
        private var sliceColors = Array(sliceCount) { colorBase }
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val arcRect = RectF()

        /**
         * Even counts alternate colorBase and colorCenter. Odd counts give the middle index
         * colorCenter and alternate colorAlt and colorBase around it, so for n = 5 the colours are
         * alt, base, center, alt, base.
         */
        private fun buildColors(n: Int) {
            val newSet = Array(n) { colorBase }
            sliceColors = newSet
            if (n.rem(2) == 0) {
                for (i in 0 until n) {
                    sliceColors[i] = if (i.rem(2) == 0) colorBase else colorCenter
                }
            } else {
                for (i in 0 until n) {
                    val mid = n / 2
                    if (i > mid) {
                        sliceColors[i] = if (i.rem(2) == 0) colorBase else colorAlt
                    } else if (i < mid) {
                        sliceColors[i] = if (i.rem(2) == 0) colorAlt else colorBase
                    } else if (i >= mid) {
                        sliceColors[i] = colorCenter
                    }
                }
            }
        }

        fun setSliceCount(n: Int) {
            // Skips the rebuild and redraw when the count is unchanged.
            if (n == sliceCount) return
            buildColors(n)
            sliceCount = n
            invalidateSelf()
        }

        override fun draw(canvas: Canvas) {
            val n = sliceCount
            if (n > 0) {
                val sweepAngle = 360f / n
                for (i in 0 until n) {
                    paint.color = sliceColors[i]
                    // Canvas angle 0 points right, so subtracting 90 and half a sweep centres
                    // slice 0 on the top; for n = 4, slice 0 spans -135 to -45 degrees.
                    val startAngle = i * sweepAngle - 90 - sweepAngle / 2
                    canvas.drawArc(arcRect, startAngle, sweepAngle, true, paint)
                }
            }
        }

        override fun onBoundsChange(bounds: Rect?) {
            super.onBoundsChange(bounds)
            // Keeps the wedge oval equal to the drawable bounds, which the view sets to its own
            // size as background; null bounds give an empty rect.
            arcRect.set(
                (bounds?.left ?: 0).toFloat(),
                (bounds?.top ?: 0).toFloat(),
                (bounds?.right ?: 0).toFloat(),
                (bounds?.bottom ?: 0).toFloat()
            )
        }

        override fun setAlpha(alpha: Int) {
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
        }

        override fun getOpacity(): Int {
            return PixelFormat.OPAQUE
        }

    }

}
