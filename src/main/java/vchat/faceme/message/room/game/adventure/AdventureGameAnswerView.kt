/*
 * Shows an adventure question with the players' avatars in a horizontal list, and counts down to a
 * deadline, reporting the outcome to a CallBack. A Handler reschedules itself each second,
 * comparing the deadline with elapsedRealtime. It displays the seconds left only once they reach
 * 15 or fewer, and calls onResult(true) when time is up. The close button opens a confirmation
 * dialog whose OK button calls onResult(false). Both paths clear callBack after calling it, so
 * each show reports at most once.
 */
package vchat.faceme.message.room.game.adventure

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.kevin.core.imageloader.FaceImageView
import vchat.common.voice.Adventure
import vchat.common.voice.AdventurePlayer
import vchat.common.widget.dialog.TipsDialog
import vchat.faceme.message.R

class AdventureGameAnswerView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var callBack: CallBack? = null
    /**
     * Absolute end time on the elapsedRealtime clock, set by show. Wall-clock changes do not
     * affect this clock.
     */
    private var deadline = 0L
    /**
     * Remaining time is recomputed from the deadline on each tick rather than decremented, so late
     * messages don't add up drift. For example, 4500 ms left shows 4 and schedules the next tick
     * in one second.
     */
    private val countdownHandler = @SuppressLint("HandlerLeak")
    object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                val time = deadline - SystemClock.elapsedRealtime()
                if (time > 0) {
                    // 显示倒计时
                    showCountdown(time / 1000)
                    // Dropping pending messages before posting keeps a single tick chain running,
                    // even though show also posts one.
                    this.removeCallbacksAndMessages(null)
                    this.sendEmptyMessageDelayed(0, 1000)
                } else {
                    callBack?.onResult(true)
                    callBack = null
                }
            }
        }

    /**
     * The dialog is created lazily on first use. Cancel only dismisses it, while OK reports
     * onResult(false) and clears callBack before dismissing.
     */
    private val tipDialog: TipsDialog by lazy {
        TipsDialog.builder().apply {
            setTitleRes(R.string.adventure_game_answers_exit_dialog_title)
            setCancelListener { d, _ ->
                d.dismiss()
                true
            }
            setOkListener { d, _ ->
                callBack?.onResult(false)
                callBack = null
                d.dismiss()
                true
            }
            setOkTextRes(R.string.adventure_game_answers_exit_dialog_later)
            setCancelTextRes(R.string.adventure_game_answers_exit_dialog_yes)
        }.build(context)
    }

    /**
     * `time` is in milliseconds from now. A value of zero or less reports a timeout at once,
     * without scheduling any tick.
     */
    fun show(time: Long, adventure: Adventure, canClose: Boolean, callback: CallBack) {
        deadline = SystemClock.elapsedRealtime() + time
        super.setVisibility(View.VISIBLE)
        adapter.setNewData(adventure.players)

        findViewById<TextView>(R.id.title).text = adventure.question.title
        this.callBack = callback
        // 显示关闭按钮
        findViewById<ImageView>(R.id.iv_close).visibility = if (canClose) View.VISIBLE else View.INVISIBLE
        if (time > 0) {
            // 显示倒计时
            showCountdown(time / 1000)
            countdownHandler.removeCallbacksAndMessages(null)
            countdownHandler.sendEmptyMessageDelayed(0, 1000)
        } else {
            this.callBack?.onResult(true)
            this.callBack = null
        }
    }

    /**
     * `time` is in whole seconds: 20 hides the counter and 15 shows it. INVISIBLE keeps the
     * counter's layout space.
     */
    private fun showCountdown(time: Long) {
        if (time <= 15) {
            findViewById<TextView>(R.id.count)?.text = resources.getString(R.string.adventure_game_answers_count, time)
            findViewById<TextView>(R.id.count)?.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.count)?.visibility = View.INVISIBLE
        }
    }

    /**
     * This must be declared before the init block, because property initializers and init blocks
     * run in textual order and init assigns this adapter to the list.
     */
    private val adapter = Adapter()
    private class Adapter : BaseQuickAdapter<AdventurePlayer, BaseViewHolder>(R.layout.adventure_game_answer_view_item) {

        override fun convert(helper: BaseViewHolder, item: AdventurePlayer) {
            helper.setText(R.id.number, item.number.toString())
            val faceImageView = helper.getView<FaceImageView>(R.id.face_image_view)
            val checkBox = helper.getView<ImageView>(R.id.checkbox)
            faceImageView.loadImage(item.user.thumbnailAvatar)
            // Only status 1 shows the checkbox. Any other value removes it with GONE.
            checkBox.visibility = if (item.status == 1) View.VISIBLE else View.GONE
        }
    }

    init {
        // The view stays hidden until show is called.
        super.setVisibility(View.GONE)
        LayoutInflater.from(context).inflate(R.layout.adventure_game_answer_view, this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = adapter
        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            tipDialog.show()
        }

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Detaching stops the ticks and closes the dialog without calling the callback.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        countdownHandler.removeCallbacksAndMessages(null)
        tipDialog.dismiss()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * isTimeUp is true when the deadline passes and false when the user confirms the exit dialog.
     */
    interface CallBack {
        fun onResult(isTimeUp: Boolean)
    }
}
