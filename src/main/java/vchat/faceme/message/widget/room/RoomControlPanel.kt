/*
 * Inflates the bar's layout into itself and routes its clicks and the keyboard's send action to
 * one Listener, which may be null. The mic starts hidden and setOnSeat shows it. setMicEnabled
 * swaps the mic's icon and sets its selected state, which isMicEnabled reads back.
 */
package vchat.faceme.message.widget.room

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import vchat.faceme.message.R

/**
 * The room's bottom bar: the own mic (shown while on a seat), the chat input, gifts and games.
 */
class RoomControlPanel(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun onMicClick()

        /** The text to send; true when it was taken (the input is cleared). */
        fun onSendText(text: String): Boolean

        fun onGiftClick()

        fun onGameClick()
    }

    var listener: Listener? = null
    private val mic: ImageView
    private val input: EditText

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundResource(R.drawable.room_panel_bg)
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        // Inflated before the findViewById calls below, which look inside this view.
        LayoutInflater.from(context).inflate(R.layout.room_control_panel, this)
        mic = findViewById(R.id.room_mic)
        input = findViewById(R.id.room_input)
        mic.setOnClickListener { listener?.onMicClick() }
        findViewById<View>(R.id.room_send).setOnClickListener { send() }
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // True consumes the send action; other actions return false and keep their default
                // handling.
                send()
                true
            } else {
                false
            }
        }
        findViewById<View>(R.id.room_gift).setOnClickListener { listener?.onGiftClick() }
        findViewById<View>(R.id.room_game).setOnClickListener { listener?.onGameClick() }
        setOnSeat(false)
    }

    private fun send() {
        // Trimmed first, so "  hi  " is sent as "hi" and blank input sends nothing.
        val text = input.text.toString().trim()
        // The input is cleared only when a listener exists and returns true; otherwise the text
        // stays for another try.
        if (text.isNotEmpty() && listener?.onSendText(text) == true) {
            input.setText("")
        }
    }

    /** The mic button is there only for a user on a seat. */
    fun setOnSeat(onSeat: Boolean) {
        mic.visibility = if (onSeat) View.VISIBLE else View.GONE
    }

    fun setMicEnabled(enabled: Boolean) {
        mic.setImageResource(if (enabled) R.drawable.room_mic_on else R.drawable.room_mic_off)
        // Before any call, isSelected is false, so isMicEnabled reports false.
        mic.isSelected = enabled
    }

    fun isMicEnabled(): Boolean = mic.isSelected
}
