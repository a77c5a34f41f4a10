/*
 * Treats two items as the same item, and as having the same contents, only when equals is true, so
 * an edited item is replaced rather than updated in place.
 */
package vchat.common.recycler

import androidx.recyclerview.widget.DiffUtil

internal class BaseBindAdapterDiffCallback : DiffUtil.ItemCallback<Any>() {
    private fun isEqual(left: Any, right: Any): Boolean {
        return left == right
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isEqual(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isEqual(oldItem, newItem)
    }
}
