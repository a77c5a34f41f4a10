/*
 * A focusable popup whose content is a white vertical list with one text row per item. Builder
 * collects the items, and tapping a row passes the menu to that item's listener, which can dismiss
 * it.
 */
package vchat.common.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A small popup menu: one row per item; a tap hands the menu to the item's listener.
 */
class ListMenu private constructor(context: Context, items: List<Item>) :
    PopupWindow(LinearLayout(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    fun interface OnClickListener {
        fun onClick(menu: ListMenu)
    }

    class Item(val textRes: Int, val listener: OnClickListener)

    class Builder {
        private val items = ArrayList<Item>()

        fun addItem(item: Item): Builder {
            items.add(item)
            return this
        }

        /**
         * The builder's own list is passed, but rows are made at construction, so later addItem
         * calls do not change a built menu.
         */
        fun build(context: Context): ListMenu = ListMenu(context, items)
    }

    init {
        // contentView is the LinearLayout handed to the PopupWindow constructor.
        val list = contentView as LinearLayout
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.resources.displayMetrics).toInt()
        for (item in items) {
            val row = TextView(context)
            row.setText(item.textRes)
            row.setTextColor(Color.BLACK)
            row.gravity = Gravity.CENTER_VERTICAL
            // From the 12dp value, rows get 24dp side padding and 12dp top and bottom.
            row.setPadding(padding * 2, padding, padding * 2, padding)
            row.setOnClickListener { item.listener.onClick(this) }
            list.addView(row)
        }
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
