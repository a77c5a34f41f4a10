/*
 * Shows a description and a 3-2-1 countdown, then calls CallBack.onFinish. Each number animates
 * from triple size and fully transparent to normal size and opaque. show sets count to 3, draws it
 * and posts the first tick. Each later tick, one second apart, decrements and redraws while count
 * is above 1, and otherwise calls onFinish and stops.
 */
package vchat.faceme.message.room.game.adventure

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import vchat.common.manager.ConfigManager
import vchat.faceme.message.R

class AdventureGameCountView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    interface CallBack {
        fun onFinish()
    }

    private var callBack: CallBack? = null
    private var count = 0
    private val countdownHandler = @SuppressLint("HandlerLeak") object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                // Trace: show draws 3; at one second the count drops to 2, at two seconds to 1,
                // and at three seconds count is no longer above 1, so onFinish runs.
                if (count > 1) {
                    // 显示倒计时
                    count--
                    showCountText(count.toString())
                    this.removeCallbacksAndMessages(null)
                    this.sendEmptyMessageDelayed(0, 1000)
                } else {
                    callBack?.onFinish()
                    this.removeCallbacksAndMessages(null)
                }
            }
        }

    private fun showCountText(text: String) {
        findViewById<TextView>(R.id.title_view).text = text
        findViewById<TextView>(R.id.title_view).scaleX = 3f
        findViewById<TextView>(R.id.title_view).scaleY = 3f
        findViewById<TextView>(R.id.title_view).alpha = 0f
        findViewById<TextView>(R.id.title_view).animate().scaleX(1f).scaleY(1f).alpha(1f).start()
    }

    fun show(des: String, callback: CallBack) {
        super.setVisibility(View.VISIBLE)
        count = 3
        countdownHandler.sendEmptyMessageDelayed(0, 1000)
        findViewById<TextView>(R.id.des_view).text = des
        this.callBack = callback
        showCountText(count.toString())
    }

    init {
        super.setVisibility(View.GONE)
        count = 3
        LayoutInflater.from(context).inflate(R.layout.adventure_game_count_view, this)
        // The number typeface comes from the shared ConfigManager instance.
        findViewById<TextView>(R.id.title_view).typeface = ConfigManager.getInstance().numberTypeface
    }

    /**
     * Detaching cancels pending ticks, so onFinish is not called afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countdownHandler.removeCallbacksAndMessages(null)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }
}
