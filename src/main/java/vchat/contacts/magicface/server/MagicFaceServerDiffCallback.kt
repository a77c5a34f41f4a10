/*
 * Treats two rows as the same item, and as having the same contents, only when they are equal by
 * equals(). Rows with equal values therefore match even when they are different objects.
 */
package vchat.contacts.magicface.server

import androidx.recyclerview.widget.DiffUtil

class MagicFaceServerDiffCallback internal constructor() :
    DiffUtil.ItemCallback<Any>() {
    private fun isSameContent(oldItem: Any?, newItem: Any?): Boolean {
        return oldItem == newItem
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameContent(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return isSameContent(oldItem, newItem)
    }
}
