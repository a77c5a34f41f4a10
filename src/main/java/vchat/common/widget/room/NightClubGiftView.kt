/*
 * Inflates its layout once and, on each setGiftBean call, writes only the gift's name into
 * gift_name.
 */
package vchat.common.widget.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import vchat.common.R
import vchat.common.entity.GiftBean

/**
 * One of the club's top gifts: its name.
 */
class NightClubGiftView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.night_club_gift_view, this)
    }

    fun setGiftBean(gift: GiftBean) {
        // The view is looked up on every call rather than kept in a field.
        findViewById<TextView>(R.id.gift_name).text = gift.name
    }
}
