/*
 * Plays a one-off banner for a user coming in. The text is filled with the user's name, then the
 * view slides in from off-screen left, stays, and fades out. The caller's CallBack is told only
 * when a run ends on its own. One AnimatorSet is kept so isAnimating and cancel act on the current
 * run, and a new showJoin cancels any run still going.
 */
package vchat.faceme.message.widget.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import vchat.common.greendao.user.UserBase
import vchat.faceme.message.R

/**
 * The banner of a VIP user coming into the room: slides in from the left, stays, then fades.
 */
class UserJoinAnimationItem(context: Context, attrs: AttributeSet?) : AbsRoomAnimationItem(context, attrs) {

    private var animatorSet: AnimatorSet? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.user_join_animation_item, this)
    }

    /**
     * True from start() until the set ends or is cancelled; false before the first showJoin.
     */
    override fun isAnimating(): Boolean = animatorSet?.isStarted ?: false

    override fun cancel() {
        super.cancel()
        animatorSet?.cancel()
    }

    fun showJoin(user: UserBase, callback: CallBack) {
        findViewById<TextView>(R.id.join_text).text =
            resources.getString(R.string.room_user_join, user.showRemarkName)
        animatorSet?.cancel()
        val slide = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, -resources.displayMetrics.widthPixels.toFloat(), 0f)
            .setDuration(300)
        // Alpha from 1 to 1 changes nothing: it holds the banner for 1500 ms between slide and
        // fade, which makes 2000 ms in all.
        val hold = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 1f).setDuration(1500)
        val fade = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f).setDuration(200)
        val set = AnimatorSet()
        set.playSequentially(slide, hold, fade)
        set.addListener(object : AnimatorListenerAdapter() {
            // Each run has its own flag, so cancelling an old run keeps its callback from firing
            // when its end event follows the cancel.
            var cancelled = false

            override fun onAnimationStart(animation: Animator) {
                // The previous run's fade leaves alpha at 0, so it is reset before the banner
                // shows.
                alpha = 1f
                visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!cancelled) {
                    visibility = View.INVISIBLE
                    callback.onFinish()
                }
            }
        })
        animatorSet = set
        set.start()
    }
}
