/*
 * Base holder that either inflates a layout into the given parent or uses the given view as
 * itemView, and caches child views by id so each id that is found is searched for once. The
 * setters return the holder for chaining, and click handlers report the item at the current layout
 * position through the adapter set by setAdapter.
 */
package vchat.common.recycler

import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * With a layout id, view must be a ViewGroup used only as the inflation parent and not attached to
 * it; without one, view itself becomes itemView.
 */
abstract class BindViewHolder<T>(view: View, @LayoutRes layoutId: Int?) : RecyclerView.ViewHolder(if (layoutId != null) {
    if (view is ViewGroup) {
        LayoutInflater.from(view.context).inflate(layoutId, view, false)
    } else {
        throw RuntimeException("?啥情况")
    }
} else {
    view
}) {

    private var adapter: BaseBindAdapter? = null

    fun setAdapter(adapter: BaseBindAdapter) {
        this.adapter = adapter;
    }

    private val views = SparseArray<View>()

    abstract fun bind(item: T, position: Int)

    fun addClickableViews(@IdRes vararg viewIds: Int): BindViewHolder<T> {
        viewIds.forEach {
            val view = getView<View>(it)
            if (!view.isClickable) view.isClickable = true
            // Reads layoutPosition at click time, so the reported item follows moves made after
            // binding; with no adapter set, the click does nothing.
            view.setOnClickListener { v ->
                adapter?.itemChildClickListener?.onItemChildClick(adapter!!.getItem(layoutPosition), v)
            }
        }
        return this
    }

    open fun setImageResource(@IdRes viewId: Int, @DrawableRes resId: Int): BindViewHolder<T> {
        getView<ImageView>(viewId).setImageResource(resId)
        return this
    }

    open fun setText(@IdRes viewId: Int, text: CharSequence?): BindViewHolder<T> {
        getView<TextView>(viewId).text = text
        return this
    }

    open fun <V : View> getView(@IdRes viewId: Int): V {
        var view: View? = views[viewId]
        if (view == null) {
            view = itemView.findViewById(viewId)
            views.put(viewId, view)
        }
        @Suppress("UNCHECKED_CAST")
        return view as V
    }
}
