/*
 * Shows a clear icon as the end compound drawable only while the field holds text, and a text
 * watcher switches it on and off. A touch released over that icon runs clear(), which empties the
 * field and then calls the listener from setOnClearableClickListener, if one is set.
 */
package vchat.contacts.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatEditText
import vchat.contacts.R

/**
 * A text field with a clear button at its end while it holds text.
 */
class ClearableEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {
    private var clearListener: (() -> Unit)? = null

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // This also runs for the setText("") in clear(), which is how clearing hides the
                // icon.
                showClear(!s.isNullOrEmpty())
            }
        })
        showClear(false)
    }

    fun setOnClearableClickListener(listener: () -> Unit) {
        clearListener = listener
    }

    /** Empties the field as a tap on the clear button does. */
    fun clear() {
        setText("")
        clearListener?.invoke()
    }

    private fun showClear(show: Boolean) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (show) R.drawable.contacts_ic_clear else 0, 0)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Slot 2 of the relative drawables is the end one, and it is null while showClear(false)
        // is in effect.
        val icon = compoundDrawablesRelative[2]
        // The hit test counts from the left edge: width 300, paddingEnd 20 and a 24px icon make
        // any x of 256 or more a tap on the icon, and the event is consumed there.
        if (icon != null && event.action == MotionEvent.ACTION_UP && event.x >= width - paddingEnd - icon.intrinsicWidth) {
            clear()
            return true
        }
        return super.onTouchEvent(event)
    }
}
