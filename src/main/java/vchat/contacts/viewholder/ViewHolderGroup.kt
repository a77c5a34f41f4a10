/*
 * Holds one group chat row in a RecyclerView list. It inflates its own item layout and binds the
 * views in init, always hiding the remark line. bindData fills in the avatar and name, and
 * updateSelectState swaps only the selection icon, so selection can change without rebinding the
 * row.
 */
package vchat.contacts.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.kevin.core.imageloader.FaceImageView

import vchat.common.model.GroupChatInfo
import vchat.common.util.AvatarGenerator
import vchat.contacts.R

class ViewHolderGroup(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.contacts_item_group_chat, parent, false)) {
    @BindView(R.id.container_contact)
    lateinit var containerContact: ConstraintLayout
    @BindView(R.id.iv_head)
    lateinit var ivHead: FaceImageView
    @BindView(R.id.tv_name)
    lateinit var tvName: TextView
    @BindView(R.id.ivSelect)
    lateinit var ivSelect: AppCompatImageView
    @BindView(R.id.tvRemark)
    lateinit var tvRemark: TextView

    init {
        // Must run before tvRemark is used, because the lateinit fields are set only by this bind
        // call.
        ButterKnife.bind(this, itemView)
        tvRemark.visibility = View.GONE
    }


    fun bindData(group: GroupChatInfo<*>) {
        AvatarGenerator.loadGroupAvatar(itemView.context, ivHead, group)
        tvName.text = group.getName()
    }

    fun updateSelectState(selected: Boolean) {
        if (selected) {
            ivSelect.setImageResource(R.drawable.contact_icon_send_selected)
        } else {
            ivSelect.setImageResource(R.drawable.contact_icon_send_unselect)
        }
    }
}
