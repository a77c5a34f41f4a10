/*
 * Shows a list of seats as a vertical stack of horizontal rows with four items per row. Each
 * item's avatar, name, mic icon and speaking ring are bound from its SeatInfo. setSeats keeps the
 * seat list and the item views in step by index, and both updateSeat overloads and bind read the
 * two lists at the same position, so setSeats must run before any update. Taps go to the listener
 * with the seat that was bound last.
 */
package vchat.faceme.message.widget.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.kevin.core.imageloader.FaceImageView
import vchat.common.voice.SeatInfo
import vchat.faceme.message.R

/**
 * The seats of the voice room, four a row: who sits (avatar and name), an empty or locked seat, the seat's mic
 * and a ring while its user speaks.
 */
class SeatPanelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface Listener {
        fun onSeatClick(seat: SeatInfo)
    }

    var listener: Listener? = null
    private var seats: List<SeatInfo> = emptyList()
    /**
     * Item views in the same order as seats; bind(i) pairs seats[i] with seatViews[i].
     */
    private val seatViews = ArrayList<View>()

    init {
        orientation = VERTICAL
    }

    /** Lays out the room's seats (in list order) and draws them. */
    fun setSeats(seats: List<SeatInfo>) {
        this.seats = seats
        // Views are rebuilt only when the seat count changes; with the same count the existing
        // items are rebound in place. Example: 9 seats give rows of 4, 4 and 1.
        if (seatViews.size != seats.size) {
            removeAllViews()
            seatViews.clear()
            var row: LinearLayout? = null
            for (i in seats.indices) {
                if (i % SEATS_PER_ROW == 0) {
                    row = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
                }
                val item = LayoutInflater.from(context).inflate(R.layout.room_seat_item, row, false)
                // row is never null here because index 0 always starts a new row.
                row!!.addView(item)
                seatViews.add(item)
            }
        }
        for (i in seats.indices) {
            bind(i)
        }
    }

    /** Redraws the seat at this list position. */
    fun updateSeat(position: Int) {
        // This also drops -1, which the id overload passes when no seat has that id.
        if (position in seats.indices && position < seatViews.size) {
            bind(position)
        }
    }

    /** Redraws the seat with this id. */
    fun updateSeat(seat: SeatInfo) {
        updateSeat(seats.indexOfFirst { it.seatId == seat.seatId })
    }

    fun getSeatView(position: Int): View = seatViews[position]

    private fun bind(position: Int) {
        val seat = seats[position]
        val item = seatViews[position]
        val avatar = item.findViewById<FaceImageView>(R.id.seat_avatar)
        val name = item.findViewById<TextView>(R.id.seat_name)
        val mic = item.findViewById<ImageView>(R.id.seat_mic)
        val speaking = item.findViewById<View>(R.id.seat_speaking)
        val user = seat.user
        avatar.asCircle()
        // A user whose id is 0 counts as no user, so the seat is drawn empty or locked.
        if (user != null && user.userId != 0L) {
            avatar.loadImage(user.thumbnailAvatar)
            name.text = user.showRemarkName
            speaking.visibility = if (user.isSpeaking && seat.micStatus == 1) View.VISIBLE else View.INVISIBLE
        } else {
            avatar.reset()
            avatar.setImageResource(if (seat.openStatus == 0) R.drawable.room_seat_locked else R.drawable.room_seat_empty)
            // openStatus 0 means locked. Any other value shows the empty label with the seat
            // number counted from 1, so seatId 0 reads as 1.
            name.text = if (seat.openStatus == 0) resources.getString(R.string.room_seat_locked)
            else resources.getString(R.string.room_seat_empty, seat.seatId + 1)
            speaking.visibility = View.INVISIBLE
        }
        mic.setImageResource(if (seat.micStatus == 1) R.drawable.room_mic_on else R.drawable.room_mic_off)
        item.isSelected = seat.openStatus == 1
        // The listener gets the SeatInfo bound at this moment, so a later setSeats has to rebind
        // the clicks too, which it does for every seat.
        item.setOnClickListener { listener?.onSeatClick(seat) }
    }

    companion object {
        private const val SEATS_PER_ROW = 4
    }
}
