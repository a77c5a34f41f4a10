/*
 * Vertical layout that inflates its own message list and action buttons and keeps the chat as
 * formatted lines. A plain RecyclerView adapter shows each line in a TextView, and stackFromEnd
 * keeps the newest lines at the bottom. addMessage turns one piece of message data into a line,
 * appends it, notifies the insert and scrolls to it, while bindActions wires the three buttons.
 */
package vchat.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vchat.video.R
import vchat.video.v2.FaceVideo2Contract

/**
 * The chat of a call: the messages and gifts both users sent, with the buttons to type a message, to
 * send a gift and to recharge.
 */
class VideoConversationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Backs the adapter; lines are only appended, so existing positions never shift.
     */
    private val messages = ArrayList<CharSequence>()
    private val list: RecyclerView

    init {
        orientation = VERTICAL
        inflate(context, R.layout.video_conversation_view, this)
        list = findViewById(R.id.message_list)
        // stackFromEnd fills the list from the bottom, like a chat.
        list.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Inflated without a parent, so the layout params are set here to wrap content.
                val text = inflate(parent.context, R.layout.video_conversation_item, null) as TextView
                text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return object : RecyclerView.ViewHolder(text) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as TextView).text = messages[position]
            }

            override fun getItemCount() = messages.size
        }
    }

    /** showGift and showCharge show the gift and the recharge button. */
    fun bindActions(onInput: () -> Unit, onGift: () -> Unit, onCharge: () -> Unit, showGift: Boolean, showCharge: Boolean) {
        findViewById<View>(R.id.input_view).setOnClickListener { onInput() }
        findViewById<View>(R.id.gift_view).apply {
            visibility = if (showGift) View.VISIBLE else View.GONE
            setOnClickListener { onGift() }
        }
        findViewById<View>(R.id.charge_view).apply {
            visibility = if (showCharge) View.VISIBLE else View.GONE
            setOnClickListener { onCharge() }
        }
    }

    fun addMessage(data: FaceVideo2Contract.MessageData) {
        // The first non-null part picks the line: incoming text, outgoing text, incoming gift,
        // outgoing gift, then live, which reuses the incoming-gift string; when all are null
        // nothing is added.
        val line = data.msgIn?.let { context.getString(R.string.video_msg_line, it.from.showRemarkName, it.message) }
            ?: data.msgOut?.let { context.getString(R.string.video_msg_mine, it.message) }
            ?: data.giftIn?.let { context.getString(R.string.video_msg_gift_in, it.from.showRemarkName) }
            ?: data.giftOut?.let { context.getString(R.string.video_msg_gift_out, it.to.showRemarkName) }
            ?: data.live?.let { context.getString(R.string.video_msg_gift_in, it.user.showRemarkName) }
            ?: return
        messages.add(line)
        // Notifies the single insert at the last index, then scrolls so it is visible.
        list.adapter?.notifyItemInserted(messages.size - 1)
        list.scrollToPosition(messages.size - 1)
    }
}
