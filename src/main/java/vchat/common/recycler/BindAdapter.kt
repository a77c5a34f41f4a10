/*
 * Single-layout adapter: every item class resolves to view type -1, and each holder inflates
 * getLayoutId() into the parent and forwards bind to bindItem with the item cast to T.
 */
package vchat.common.recycler

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

abstract class BindAdapter<T> : BaseBindAdapter() {
    override fun resolveViewType(clazz: Class<*>): Int? {
        return -1
    }

    override fun createDefaultViewHolder(parent: ViewGroup): BindViewHolder<Any>? {
        return DefaultViewHolder(parent)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun bindItem(holder: BindViewHolder<T>, item: T, position: Int)

    private inner class DefaultViewHolder(view: View) : BindViewHolder<Any>(view, getLayoutId()) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(item: Any, position: Int) {
            bindItem(this as BindViewHolder<T>, item as T, position)
        }

    }

}
