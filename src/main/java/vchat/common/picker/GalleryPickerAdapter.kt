/*
 * Binds gallery entries to grid cells through an AsyncListDiffer. A list given to setData is
 * diffed against the current one, and only the changed cells are rebound. A cell shows a camera
 * icon for either camera entry, a thumbnail with a m:ss length for videos, or the picture at its
 * path. A click reports the entry and its current position to the listener.
 */
package vchat.common.picker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import com.kevin.core.imageloader.FaceImageView
import vchat.common.R

/**
 * Square cells of the gallery grid: a camera tile, a picture, or a video with its length.
 */
class GalleryPickerAdapter : RecyclerView.Adapter<GalleryPickerAdapter.ItemView>() {

    interface OnRecyclerViewItemClickListener {
        fun onItemClick(item: GalleryPickerContract.IGalleryEntry, i: Int)
    }

    private val differ = AsyncListDiffer(this, AsyncListDifferCallback())
    private var listener: OnRecyclerViewItemClickListener? = null

    fun setData(list: List<GalleryPickerContract.IGalleryEntry>) {
        differ.submitList(list)
    }

    fun setOnItemClickListener(listener: OnRecyclerViewItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = differ.currentList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemView {
        return ItemView(LayoutInflater.from(parent.context).inflate(R.layout.gallery_picker_item, parent, false))
    }

    override fun onBindViewHolder(holder: ItemView, position: Int) {
        val item = differ.currentList[position]
        // Cells are recycled, so both overlays are hidden first, and only the matching branch
        // shows one again.
        holder.camera.visibility = View.GONE
        holder.duration.visibility = View.GONE
        // GalleryEntryVideo is also a GalleryPathEntry, as the presenter stores it as one. Its
        // branch must come first, or videos would bind as plain pictures.
        when (item) {
            is GalleryPickerContract.GalleryEntryCameraImage, is GalleryPickerContract.GalleryEntryCameraVideo -> {
                holder.image.reset()
                holder.camera.visibility = View.VISIBLE
            }
            is GalleryEntryVideo -> {
                // Uses the video file's own path when there is no thumbnail.
                holder.image.loadImage(item.thumbnail ?: item.path)
                holder.duration.visibility = View.VISIBLE
                // Duration is in milliseconds: 125000 gives 125 seconds, shown as 2:05.
                val seconds = item.duration / 1000
                holder.duration.text = String.format("%d:%02d", seconds / 60, seconds % 60)
            }
            is GalleryPickerContract.GalleryPathEntry -> holder.image.loadImage(item.path)
        }
        holder.itemView.setOnClickListener {
            // Reads the position at click time, since items can move after binding, and takes the
            // entry from the current list. NO_POSITION means the cell no longer stands for an
            // item, so the click is dropped.
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) {
                listener?.onItemClick(differ.currentList[at], at)
            }
        }
    }

    class ItemView(view: View) : RecyclerView.ViewHolder(view) {
        val image: FaceImageView = view.findViewById(R.id.face_image_view)
        val camera: ImageView = view.findViewById(R.id.camera)
        val duration: TextView = view.findViewById(R.id.duration)
    }
}
