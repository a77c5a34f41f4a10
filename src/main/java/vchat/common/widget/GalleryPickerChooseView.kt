/*
 * Shows a horizontal strip of photo slots in which the user fills a fixed number of slots, picks
 * one as selected, and can press a send button once any slot holds a path. paths holds one entry
 * per slot, and index is the selected slot. The nested Adapter reads both directly, so each change
 * goes through updateUi, which refreshes the button, the title count and every list item.
 * setSlotCount has to run before photos are added, since until then the array is empty and
 * addPhoto does nothing. The view starts out GONE.
 */
package vchat.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.kevin.core.app.KlCore
import com.kevin.core.imageloader.FaceImageView

import vchat.common.R

class GalleryPickerChooseView : FrameLayout {

    /**
     * One entry per slot; null or empty means the slot is unfilled.
     */
    private var paths = arrayOfNulls<String>(0)
    private var index = 0
    private val adapter = Adapter(this)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        LayoutInflater.from(context).inflate(R.layout.gallery_picker_choose_view, this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false)
        visibility = View.GONE
    }

    /**
     * Counts filled slots only: ["a", null, "", "b"] gives 2.
     */
    private fun getSize(): Int {
        var result = 0
        for (path in paths) {
            result += if (path.isNullOrEmpty()) {
                0
            } else {
                1
            }
        }
        return result
    }

    private fun updateUi() {
        val size = getSize()
        findViewById<TextView>(R.id.btn).isEnabled = size != 0
        findViewById<TextView>(R.id.btn).alpha = if (findViewById<TextView>(R.id.btn).isEnabled) 1.0f else 0.5f

        // Shows the filled count, then the slot count, for example "2 - 4".
        findViewById<TextView>(R.id.title).text = "${KlCore.getContext().getString(R.string.choose_your_photos)} $size - ${paths.size}"
        // Rebinds every item so the selection marker, close buttons and click positions follow
        // paths and index.
        adapter.notifyDataSetChanged()
    }

    /**
     * Sets how many slots there are, all unfilled, with the first selected.
     */
    fun setSlotCount(count: Int) {
        // With count 0, setIndex clamps min(0, -1) back up to index 0 over an empty array.
        paths = arrayOfNulls(count)
        setIndex(0)
    }

    /**
     * auto update index
     */
    fun addPhoto(path: String, scroll: Boolean) {
        // Returns early while no slots exist, which keeps paths[index] in range.
        if (paths.isEmpty()) {
            return
        }
        // Overwrites whatever path the selected slot already held.
        paths[index] = path
        if (scroll) {
            // Moves to the next slot but stops at the last one: with 3 slots, index 2 stays 2, so
            // the next add replaces the last slot again.
            index = Math.max(Math.min(index + 1, paths.size - 1), 0)
            findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(index)
        }
        updateUi()
    }

    /**
     * Takes a slot position, which has to lie within the slot count; the selected slot stays the
     * same.
     */
    fun removePhotoAt(index: Int) {
        paths[index] = null
        updateUi()
    }

    fun selectIndex(index: Int) {
        // Picking the slot that is already selected does nothing. Unlike setIndex, the value is
        // not clamped.
        if (this.index != index) {
            this.index = index
            updateUi()
            findViewById<RecyclerView>(R.id.recycler_view).smoothScrollToPosition(index)
        }
    }

    fun getSendBtn(): View = findViewById<TextView>(R.id.btn)

    fun setIndex(index: Int) {
        // Clamps into the slot range: 5 with 3 slots gives 2, and -1 gives 0.
        this.index = Math.max(Math.min(index, paths.size - 1), 0)
        updateUi()
    }

    private class Adapter(val owner: GalleryPickerChooseView) : RecyclerView.Adapter<Adapter.ItemView>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView {
            return ItemView(parent)
        }

        override fun getItemCount(): Int {
            return owner.paths.size
        }

        override fun onBindViewHolder(holder: ItemView, position: Int) {
            holder.avatar.loadImage(owner.paths[position])
            // Only the selected slot shows its outline view.
            holder.outView.visibility = if (owner.index == position) View.VISIBLE else View.GONE
            // Empty slots hide the close button, so only filled slots can be cleared.
            holder.closeButton.visibility = if (owner.paths[position].isNullOrEmpty()) View.GONE else View.VISIBLE

            // Captures the bound position; notifyDataSetChanged after each change rebinds, so
            // these stay current.
            holder.itemView.setOnClickListener { owner.selectIndex(position) }
            holder.closeButton.setOnClickListener {
                owner.removePhotoAt(position)
            }
        }

        private class ItemView(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.choose_view_item, parent, false)) {

            val avatar: FaceImageView = itemView.findViewById(R.id.face_image_view)
            val closeButton: View = itemView.findViewById(R.id.choose_close)
            val outView: View = itemView.findViewById(R.id.choose_out)
        }
    }
}
