/*
 * Cycles through a list of matched user pairs and plays one intro animation per pair every four
 * seconds. startCycle and stopCycle control a Handler loop. Each message plays the animation for
 * the user at currentIndex, moves the index forward with wraparound and schedules the next message
 * after PLAY_LENGTH. playAnimation resets each child view to its starting offset, then runs an
 * AnimatorSet that fades the root in while avatars and text slide into place, pops the heart, and
 * finally lifts and fades the pair out. lastShownTime links the two: a restart waits out the rest
 * of the current slot instead of cutting an animation short.
 */
package vchat.common.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView
import com.kevin.core.utils.DensityUtil

import vchat.common.R
import vchat.common.entity.LureMatchedUser

class LurePairView : FrameLayout {

  /**
   * Holds its own copy of the list; setData replaces the contents and restarts from index 0.
   */
  private val users = ArrayList<LureMatchedUser>()
  private var running = false
  private var currentIndex = 0

  /**
   * 0 means nothing has been shown yet, which makes startCycle post its first message at once.
   */
  private var lastShownTime = 0L

  /**
   * Kept so the next animation can cancel this one before it starts.
   */
  private var animatorSet: AnimatorSet? = null

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.lure_pair_layout, this)
    resetViews()
  }

  /**
   * Avatars start pushed apart by pairOffset in opposite directions, the text starts shifted right
   * by textOffset, and the heart and root start transparent. Running this in the constructor keeps
   * the view invisible until the first animation.
   */
  private fun resetViews() {
    findViewById<FaceImageView>(R.id.one).translationX = -pairOffset.toFloat()
    findViewById<FaceImageView>(R.id.other).translationX = pairOffset.toFloat()
    findViewById<View>(R.id.heart).alpha = 0f
    findViewById<ConstraintLayout>(R.id.root_view).alpha = 0f
    findViewById<ConstraintLayout>(R.id.root_view).translationY = 0f
    findViewById<LinearLayout>(R.id.text).translationX = textOffset.toFloat()
  }

  private fun playAnimation(user: LureMatchedUser) {
    lastShownTime = System.currentTimeMillis()
    resetViews()

    val set = AnimatorSet()

    // Show Root
    val root = ValueAnimator.ofFloat(0f, 1f)
    root.duration = 400L
    root.addUpdateListener { v ->
      (v.animatedValue as? Float)?.let {
        findViewById<ConstraintLayout>(R.id.root_view).alpha = it
      }
    }

    // Slide avatars and texts into place
    val text = ValueAnimator.ofFloat(1f, 0f)
    text.duration = 600L
    text.interpolator = AccelerateDecelerateInterpolator()
    text.addUpdateListener { v ->
      (v.animatedValue as? Float)?.let {
        findViewById<FaceImageView>(R.id.one).translationX = -it * pairOffset
        findViewById<FaceImageView>(R.id.other).translationX = it * pairOffset
        findViewById<LinearLayout>(R.id.text).translationX = it * textOffset
      }
    }

    // Show Heart
    val heart = ValueAnimator.ofFloat(0f, 1f)
    heart.duration = 400L
    heart.startDelay = 200L
    // The overshoot briefly scales the heart past full size before it settles at 1.
    heart.interpolator = OvershootInterpolator(5f)
    heart.addUpdateListener { v ->
      (v.animatedValue as? Float)?.let {
        findViewById<View>(R.id.heart).scaleX = it
        findViewById<View>(R.id.heart).scaleY = it
        // The heart becomes visible only on the first update, so it stays hidden through the 200
        // ms start delay.
        findViewById<View>(R.id.heart).alpha = 1f
      }
    }

    // Move the pair up and fade it out
    val translate = ValueAnimator.ofFloat(0f, 1f)
    translate.duration = 500L
    translate.startDelay = 1500L
    translate.addUpdateListener { v ->
      (v.animatedValue as? Float)?.let { value ->
        if (width > 0) {
          // Lifts the root by one avatar height.
          findViewById<ConstraintLayout>(R.id.root_view).translationY = -findViewById<FaceImageView>(R.id.one).height * value
          findViewById<ConstraintLayout>(R.id.root_view).alpha = 1f - value
        }
      }
    }

    // Timeline: root and text start at 0 and text ends at 600 ms; the heart waits 200 ms more and
    // runs from 800 to 1200; the lift waits 1500 ms and runs from 2700 to 3200, inside the 4000 ms
    // slot.
    set.playTogether(root, text)
    set.play(heart).after(text)
    set.play(translate).after(heart)

    animatorSet?.cancel()
    animatorSet = set

    set.start()

    findViewById<FaceImageView>(R.id.one).loadImage(user.maleAvatar)
    findViewById<FaceImageView>(R.id.other).loadImage(user.femaleAvatar)
    findViewById<TextView>(R.id.one_text).text = user.maleNickname
    findViewById<TextView>(R.id.other_text).text = user.femaleNickname
  }

  fun setData(users: List<LureMatchedUser>) {
    this.currentIndex = 0
    this.users.clear()
    this.users.addAll(users)
  }

  /**
   * Only removes pending messages; an animation already running plays to its end.
   */
  fun stopCycle() {
    if (!running) return
    running = false
    handler.removeCallbacksAndMessages(null)
  }

  fun release() {
    stopCycle()
  }

  fun startCycle() {
    if (running) return
    handler.removeCallbacksAndMessages(null)
    running = true
    if (lastShownTime == 0L) {
      handler.sendEmptyMessage(0)
    } else {
      val now = System.currentTimeMillis()
      // Waits the time remaining of MIN_PLAY_LENGTH since the last show, clamped to 0..MIN_PLAY_LENGTH:
      // 1500 ms ago waits 2500, 10 s ago waits 0.
      handler.sendEmptyMessageDelayed(0, Math.min(MIN_PLAY_LENGTH, Math.max(MIN_PLAY_LENGTH - (now - lastShownTime), 0L)))
    }
  }

  private val handler = object : Handler() {
    override fun handleMessage(msg: Message?) {
      super.handleMessage(msg)
      // Returns without rescheduling, so an empty list or a stopped cycle ends the loop.
      if (users.isEmpty() || !running) return
      // getOrNull skips the animation if currentIndex is past the end of the list.
      users.getOrNull(currentIndex)?.let {
        playAnimation(it)
      }
      // With 3 users the index runs 0, 1, 2, 0.
      currentIndex = (currentIndex + 1) % users.size
      sendEmptyMessageDelayed(0, PLAY_LENGTH)
    }
  }

  companion object {

    private const val PLAY_LENGTH = 4000L
    /**
     * Caps the wait in startCycle and has the same value as PLAY_LENGTH.
     */
    private const val MIN_PLAY_LENGTH = 4000L
    /**
     * Both offsets are converted from dip to pixels once, using the app-wide context.
     */
    private val pairOffset = DensityUtil.dip2px(KlCore.getContext(), 15f)
    private val textOffset = DensityUtil.dip2px(KlCore.getContext(), 40f)

  }

}
