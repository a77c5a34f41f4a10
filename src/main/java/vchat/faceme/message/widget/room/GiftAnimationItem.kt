/*
 * Animates one gift banner in a room. showGift fills in the sender, the "sent to" line, the gift
 * image and the count. It then starts a slide-in when the banner is idle, or a pop of the count
 * when a set is already running. Both animations keep their set in one field and cancel the
 * previous set before starting, and a cancelled set never calls back. A set that ends uncancelled
 * hides the banner and calls the CallBack's onFinish. keyOf lets the container find a running
 * banner for the same sender, receiver and gift.
 */
package vchat.faceme.message.widget.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator

import com.kevin.core.utils.LogUtil

import kotlinx.android.synthetic.main.gift_animation_item.view.*

import vchat.common.entity.RoomGift
import vchat.common.greendao.user.UserBase
import vchat.faceme.message.R

class GiftAnimationItem : AbsRoomAnimationItem {

    /**
     * Set currently playing. isAnimating reads its isStarted flag, and each new animation replaces
     * it.
     */
    private var animatorSet: AnimatorSet? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.gift_animation_item, this)
    }

    @SuppressLint("MissingPermission")
    private fun playPopAnimation(callback: AbsRoomAnimationItem.CallBack) {
        // Cancelling first sets the old listener's cancelled flag, so the earlier run ends without
        // hiding the view or calling onFinish.
        animatorSet?.cancel()
        LogUtil.debug("zhangsan", "")
        alpha = 1.0f
        translationX = 0.0f
        translationY = 0.0f
        count_view.scaleX = 0.4f
        count_view.scaleY = 0.4f
        visibility = View.VISIBLE

        val set = AnimatorSet()
        val scaleAnimation = ObjectAnimator.ofFloat(0.4f, 1.2f, 1.0f).also {
            it.duration = 150
            it.interpolator = AnticipateInterpolator()
            it.addUpdateListener { animation: ValueAnimator ->
                val value = animation.animatedValue as? Float ?: return@addUpdateListener
                if (width <= 0) {
                    return@addUpdateListener
                }
                // The pivot at the bottom-left corner makes the count grow up and to the right.
                count_view.pivotX = 0.0f
                count_view.pivotY = count_view.height.toFloat()
                count_view.scaleX = value
                count_view.scaleY = value
            }
        }

        // Animates 0 to 0 only to take up 1500 ms, which holds the banner on screen.
        val iconHoleTime = ObjectAnimator.ofFloat(0f, 0.0f).apply {
            duration = 1500
        }

        ObjectAnimator.ofFloat(0f, 1f).also {

            it.duration = 200
            it.addUpdateListener { animation: ValueAnimator ->
                val value = animation.animatedValue as? Float ?: return@addUpdateListener
                // At value 0.5 the banner has risen half of moveDistance and has alpha 0.5; at 1
                // it is fully transparent.
                translationY = -value * AnimationConfig.moveDistance()
                alpha = 1 - value
            }
        }.also {
            // The scale and the hold start together, and the fade-up starts once the hold ends,
            // because before() is tied to the hold node.
            set.play(iconHoleTime).with(scaleAnimation)
                .before(it)
        }

        set.addListener(object : AnimatorListenerAdapter() {

            // Each set has its own flag, so cancelling one run never blocks the callback of the
            // set that replaced it.
            var cancelled = false
            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                if (!cancelled) {
                    setVisibility(View.INVISIBLE)
                    callback.onFinish()
                }
            }
        })
        animatorSet = set
        set.start()
    }

    @SuppressLint("MissingPermission")
    private fun playSlideAnimation(callback: AbsRoomAnimationItem.CallBack) {
        LogUtil.debug("zhangsan", "")
        alpha = 0.0f
        count_view.scaleX = 1.0f
        count_view.scaleY = 1.0f
        val set = AnimatorSet()
        val before =
            ObjectAnimator.ofFloat(0f, 0f).apply {

                duration = 100
                addUpdateListener { animation: ValueAnimator ->
                    val value = animation.animatedValue as? Float ?: return@addUpdateListener
                    if (width <= 0) {
                        return@addUpdateListener
                    }
                    LogUtil.debug("zhangsan", value.toString())
                    translationX = -width.toFloat()

                }
            }

        //移动动画
        val moveAnimation = ObjectAnimator.ofFloat(0f, 1f).also {

            it.duration = 300
            it.interpolator = AnticipateOvershootInterpolator()
            it.addUpdateListener { animation: ValueAnimator ->
                val value = animation.animatedValue as? Float ?: return@addUpdateListener
                LogUtil.debug("zhangsan", value.toString())
                // Without a width the offset can't be computed, so the banner stays transparent
                // for that frame.
                if (width <= 0) {
                    alpha = 0.0f
                    return@addUpdateListener
                }
                // For a width of 300 and a value of 0.5 this gives -150. Overshoot values above 1
                // push the banner briefly past 0 to the right.
                translationX = -width + value * width
                alpha = 1.0f
            }
        }

        val iconHoleTime = ObjectAnimator.ofFloat(0f, 0.0f).apply {

            duration = 1500
        }


        //透明渐变，并且向上移动动画
        val endAnimation = ObjectAnimator.ofFloat(0f, 1f).also {

            it.duration = 200
            it.addUpdateListener { animation: ValueAnimator ->
                val value = animation.animatedValue as? Float ?: return@addUpdateListener
                translationY = -value * AnimationConfig.moveDistance()
                LogUtil.debug("zhangsan", value.toString())
                alpha = 1 - value
            }
        }

        //添加依次执行的动画到动画集合中
        set.playSequentially(moveAnimation, iconHoleTime, endAnimation)

        //动画结束监听，如果动画没有被cancel，刚隐藏自己并通知容器显示下一个动画，否则则不用管。
        set.addListener(object : AnimatorListenerAdapter() {
            var cancelled = false
            override fun onAnimationCancel(animation: Animator?) {
                super.onAnimationCancel(animation)
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                if (!cancelled) {
                    setVisibility(View.INVISIBLE)
                    callback.onFinish()
                }
                LogUtil.debug("zhangsan", cancelled.toString())
            }

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                alpha = 1f
                visibility = View.VISIBLE
                translationY = 0f
                // Starts one full width to the left, matching moveAnimation's value 0, with the
                // translationY from a previous fade-up reset.
                translationX = -width.toFloat()
            }
        })
        animatorSet?.cancel()
        animatorSet = set
        //开启动画
        set.start()
    }

    /**
     * Returns false once the set has ended or been cancelled; showGift and the container both read
     * that as free.
     */
    override fun isAnimating(): Boolean {
        return animatorSet?.isStarted ?: false
    }

    /**
     * Cancelling marks the listener as cancelled, so no onFinish follows.
     */
    override fun cancel() {
        super.cancel()
        animatorSet?.cancel()
    }

    fun getItemKey(): Int {
        return keyOf(from, to, info)
    }

    private var from: UserBase? = null
    private var to: UserBase? = null
    private var info: RoomGift? = null


    companion object {

        /**
         * Computes ((fromHash*31)+toHash)*31+giftId, using 0 for any null. For hashes 1 and 2 and
         * gift id 3 the key is 1026. The Int math wraps on overflow, and the key is only compared
         * for equality.
         */
        fun keyOf(from: UserBase?, to: UserBase?, info: RoomGift?): Int {
            return (((from?.userId?.hashCode() ?: 0) * 31 + (to?.userId?.hashCode() ?: 0) ) * 31 + (info?.id ?: 0))
        }
    }

    fun showGift(
        from: UserBase,
        to: UserBase,
        info: RoomGift,
        count: Int,
        callback: AbsRoomAnimationItem.CallBack
    ) {
        this.from = from
        this.to = to
        this.info = info
        face_image_view.loadImage(from.thumbnailAvatar)
        title.text = from.showRemarkName
        count_view.typeface = AnimationConfig.countTypeface()
        des.text = resources.getString(R.string.room_animation_send_to,to.showRemarkName)
        gift_image.loadImage(info.giftUrl)
        count_view.text = resources.getString(R.string.room_animation_count,count)


        // A running set means this banner is being reused for the same gift, so only the count
        // pops.
        if (!isAnimating()) {
            playSlideAnimation(callback)
        } else {
            playPopAnimation(callback)
        }
    }
}
