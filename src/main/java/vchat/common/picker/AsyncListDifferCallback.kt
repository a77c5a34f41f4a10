/*
 * Tells DiffUtil when gallery entries changed, treating two entries as the same item, and as
 * having the same content, exactly when equals holds. An unequal entry is therefore replaced
 * rather than updated in place.
 */
package vchat.common.picker

import androidx.recyclerview.widget.DiffUtil

class AsyncListDifferCallback internal constructor() : DiffUtil.ItemCallback<GalleryPickerContract.IGalleryEntry>() {
    private fun isSameObject(l: Any?, r: Any?): Boolean = l == r

    override fun areContentsTheSame(oldItem: GalleryPickerContract.IGalleryEntry, newItem: GalleryPickerContract.IGalleryEntry): Boolean =
        isSameObject(oldItem, newItem)

    override fun areItemsTheSame(oldItem: GalleryPickerContract.IGalleryEntry, newItem: GalleryPickerContract.IGalleryEntry): Boolean =
        isSameObject(oldItem, newItem)
}
