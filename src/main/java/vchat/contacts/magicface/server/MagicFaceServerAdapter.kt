/*
 * Shows a mixed list in which each MagicFaceTemplate gets a template cell (type 1) and every other
 * entry gets a title cell (type 0). Lists arrive through ListAdapter's submitList and are diffed
 * by MagicFaceServerDiffCallback; data exposes the list now shown.
 */
package vchat.contacts.magicface.server

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.kevin.core.imageloader.FaceImageView
import vchat.contacts.R
import vchat.contacts.magicface.MagicFaceTemplate

/**
 * The title row ("" in the list) followed by the template cells.
 */
class MagicFaceServerAdapter : ListAdapter<Any, RecyclerView.ViewHolder>(MagicFaceServerDiffCallback()) {

    val data: List<Any>
        get() = currentList

    /**
     * Any item that is not a template, such as the title entry, is type 0.
     */
    override fun getItemViewType(position: Int): Int = if (getItem(position) is MagicFaceTemplate) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            TemplateHolder(inflater.inflate(R.layout.magic_face_server_item, parent, false))
        } else {
            ViewHolderTitle(inflater.inflate(R.layout.magic_face_server_title, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Only template cells are bound; a title cell keeps what its layout inflated.
        if (holder is TemplateHolder && item is MagicFaceTemplate) {
            holder.image.loadImage(item.image)
            holder.name.text = item.name
        }
    }

    private class TemplateHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: FaceImageView = itemView.findViewById(R.id.face_image_view)
        val name: TextView = itemView.findViewById(R.id.name)
    }
}
