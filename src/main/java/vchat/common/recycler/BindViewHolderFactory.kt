package vchat.common.recycler

import android.view.ViewGroup

/**
 * Makes the view holder of one view type of a [BaseBindAdapter].
 */
interface BindViewHolderFactory {
    fun create(parent: ViewGroup): BindViewHolder<*>?
}
