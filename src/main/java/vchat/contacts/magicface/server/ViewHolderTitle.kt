/*
 * Holds a row view and looks up its R.id.title text view once, when the holder is created.
 */
package vchat.contacts.magicface.server

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import vchat.contacts.R

class ViewHolderTitle internal constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
}
