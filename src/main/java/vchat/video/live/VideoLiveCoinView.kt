/*
 * Builds its two text views in code, white for the total and yellow for the last gain, with 12 px
 * between them, and starts at zero coins. setAddNum shows "+5" for 5 and an empty text for zero or
 * less.
 */
package vchat.video.live

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import vchat.video.R

/**
 * The live room's coins: the total the host has and what came in last.
 */
class VideoLiveCoinView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val coinView = TextView(context)
    private val addedView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.live_coin_bg)
        coinView.setTextColor(Color.WHITE)
        addedView.setTextColor(Color.YELLOW)
        addedView.setPadding(12, 0, 0, 0)
        addView(coinView)
        addView(addedView)
        setCoinNum(0)
    }

    fun setCoinNum(coins: Long) {
        coinView.text = context.getString(R.string.live_show_coins, coins)
    }

    fun setAddNum(added: Long) {
        addedView.text = if (added > 0) "+$added" else ""
    }
}
