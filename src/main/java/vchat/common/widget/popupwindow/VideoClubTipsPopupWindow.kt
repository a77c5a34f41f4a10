/*
 * Places a tip just above an anchor view and dismisses it on a tap, after SHOW_MS, or on an
 * outside touch; dismiss always cancels the pending timer first.
 */
package vchat.common.widget.popupwindow

import android.view.Gravity
import android.view.View
import android.widget.PopupWindow

/**
 * A tip above a view of the club screen; a tap on it, or SHOW_MS, puts it away.
 */
class VideoClubTipsPopupWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height) {

    private val autoDismiss = Runnable { dismiss() }

    init {
        isOutsideTouchable = true
        contentView.setOnClickListener { dismiss() }
    }

    fun show(anchor: View) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        // The content is measured first so its height is known: an anchor top at y 900 and a 120
        // px tip give y 780.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - contentView.measuredHeight)
        contentView.postDelayed(autoDismiss, SHOW_MS)
    }

    override fun dismiss() {
        contentView.removeCallbacks(autoDismiss)
        super.dismiss()
    }

    companion object {
        const val SHOW_MS = 5000L
    }
}
