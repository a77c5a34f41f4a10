/*
 * Multi-type RecyclerView adapter whose items live in an AsyncListDiffer. submitList hands the
 * list to the differ, which compares it with the current one using BaseBindAdapterDiffCallback and
 * then dispatches the updates to this adapter. For each position, the item's class picks a view
 * type, onCreateViewHolder builds a holder for that type, and onBindViewHolder passes the item to
 * the holder's bind.
 */
package vchat.common.recycler

import android.util.ArrayMap
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView

open class BaseBindAdapter : RecyclerView.Adapter<BindViewHolder<Any>>() {

    private val viewTypes = ArrayMap<Class<*>, Int>()

    var itemChildClickListener: OnItemChildClickListener? = null

    private val differ = AsyncListDiffer(this, BaseBindAdapterDiffCallback())

    private val factories = SparseArray<BindViewHolderFactory>()

    private fun createHolder(parent: ViewGroup, viewType: Int): BindViewHolder<Any> {
        // A registered factory comes first, then the subclass default; with neither, no holder can
        // be created and this throws.
        var holder: BindViewHolder<Any>? = factories[viewType]?.create(parent) as? BindViewHolder<Any>
        if (holder == null) {
            holder = createDefaultViewHolder(parent)
        }
        if (holder == null) throw RuntimeException("register this type ？$viewType")
        // Gives the holder the back-reference that addClickableViews needs to reach
        // itemChildClickListener and getItem.
        holder.setAdapter(this)
        return holder
    }

    private fun viewTypeOf(clazz: Class<*>): Int {
        var type = viewTypes[clazz]
        if (type == null) {
            type = resolveViewType(clazz)
        }
        if (type == null) throw RuntimeException("register this type ？$clazz")
        return type
    }

    fun getItem(position: Int): Any {
        // Reads the differ's current list, which changes only after a submitted list has been
        // diffed and applied.
        return differ.currentList[position]
    }

    override fun onBindViewHolder(holder: BindViewHolder<Any>, position: Int) {
        val data = differ.currentList[position]
        holder.bind(data, position)
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun getItemViewType(position: Int): Int {
        return viewTypeOf(differ.currentList[position].javaClass)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindViewHolder<Any> {
        return createHolder(parent, viewType)
    }

    open fun submitList(data: List<Any>) {
        differ.submitList(data)
    }

    protected open fun resolveViewType(clazz: Class<*>): Int? {
        return null
    }

    protected open fun createDefaultViewHolder(parent: ViewGroup): BindViewHolder<Any>? {
        return null
    }

    interface OnItemChildClickListener {
        fun onItemChildClick(item: Any, view: View)
    }
}
