/*
 * RecyclerView adapter for forward-search results that mixes contact rows, group rows and section
 * titles. Lists given to submitList are diffed by an AsyncListDiffer, which then updates this
 * adapter, and every read of items goes through differ.getCurrentList(). Each bean's source field
 * is its view type, which chooses the holder. Contact and group rows forward taps to the
 * registered SearchItemClickListener with the tapped bean.
 */
package vchat.contacts.search.transmit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;
import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.contacts.R;
import vchat.contacts.viewholder.ViewHolderGroup;

public class SearchTransmitAdapter extends RecyclerView.Adapter {

    private static class DiffCallback extends DiffUtil.ItemCallback<SearchTransmitBean> {

        private DiffCallback() {
            new ArrayList<>();
            new ArrayList<>();
        }

        /**
         * Both checks use sameContent, so two beans count as the same item only when their content
         * matches. A bean whose content changed is then handled as one removal and one insertion,
         * not as a changed row.
         */
        @Override
        public boolean areItemsTheSame(@NonNull SearchTransmitBean oldItem, @NonNull SearchTransmitBean newItem) {
            return oldItem.sameContent(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull SearchTransmitBean oldItem, @NonNull SearchTransmitBean newItem) {
            return oldItem.sameContent(newItem);
        }
    }

    public interface SearchItemClickListener {
        void onItemClick(SearchTransmitBean searchBean);
    }

    private AsyncListDiffer<SearchTransmitBean> differ;

    public SearchTransmitAdapter(Context context) {
        differ = new AsyncListDiffer<>(this, new DiffCallback());
    }

    /**
     * The differ compares against the current list off the main thread and applies updates when
     * done, so getCurrentList() may still return the old list right after this call.
     */
    public void submitList(List<SearchTransmitBean> searchBeans) {
        differ.submitList(searchBeans);
    }

    private SearchItemClickListener itemClickListener;

    public void setItemClickListener(SearchItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    /**
     * The bean's source value doubles as the view type, so SOURCE_CONTACT gives a contact row, and
     * onCreateViewHolder maps any value other than contact or group to a title row.
     */
    @Override
    public int getItemViewType(int position) {
        return differ.getCurrentList().get(position).source;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchTransmitBean bean = differ.getCurrentList().get(position);
        // A contact row shows a circular avatar with a default placeholder, the display name, a
        // remark line that is filled but always hidden, and a selected or unselected icon chosen
        // by the bean's select flag.
        if (holder instanceof ViewHolderContact) {
            SearchTransmitBean item = differ.getCurrentList().get(position);
            ViewHolderContact contact = (ViewHolderContact) holder;
            FaceImageView view = contact.avatarView;
            view.setPlaceholder(R.drawable.default_avatar);
            view.asCircle();
            view.loadImage(item.contactBean.getThumbnailAvatar());
            contact.nameView.setText(item.contactBean.getShowRemarkName());
            contact.remarkView.setText(item.contactBean.getContactItemBottomShow());
            contact.remarkView.setVisibility(View.GONE);
            // 处理选择状态
            if (item.select) {
                contact.selectView.setImageResource(R.drawable.contact_icon_send_selected);
            } else {
                contact.selectView.setImageResource(R.drawable.contact_icon_send_unselect);
            }
            // The listener is looked up at click time, so a listener set after binding still
            // receives taps, and the bean passed is the one captured at this bind.
            holder.itemView.setOnClickListener(view1 -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(bean);
                }
            });
        } else if (holder instanceof ViewHolderTitle) {
            // Title rows show the bean's value text and get no click handler.
            ViewHolderTitle viewHolderTitle = (ViewHolderTitle) holder;
            viewHolderTitle.titleView.setText(differ.getCurrentList().get(position).value);
        } else if (holder instanceof ViewHolderGroup) {
            // Group rows hand drawing and the selection mark to ViewHolderGroup.
            SearchTransmitBean item = differ.getCurrentList().get(position);
            ViewHolderGroup viewHolderGroup = (ViewHolderGroup) holder;
            viewHolderGroup.bindData(item.group);
            viewHolderGroup.updateSelectState(item.select);
            holder.itemView.setOnClickListener(view1 -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(bean);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 1：联系人，3：群组，其余为标题
        if (viewType == SearchTransmitBean.SOURCE_CONTACT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item_select, parent, false);
            return new ViewHolderContact(view);
        } else if (viewType == SearchTransmitBean.SOURCE_GROUP) {
                return new ViewHolderGroup(parent);
        } else  {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item_search_transmit_title, parent, false);
            return new ViewHolderTitle(view);
        }
    }

    /**
     * Holds the views of contacts_item_select, looked up once per holder.
     */
    private static class ViewHolderContact extends RecyclerView.ViewHolder {

        private ConstraintLayout container;
        private FaceImageView avatarView;
        private TextView nameView;
        private TextView remarkView;
        private AppCompatImageView selectView;

        ViewHolderContact(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_head);
            nameView = itemView.findViewById(R.id.tv_name);
            remarkView = itemView.findViewById(R.id.tv_remark);
            selectView = itemView.findViewById(R.id.iv_select);
            container = itemView.findViewById(R.id.container_contact);
        }
    }

    private static class ViewHolderTitle extends RecyclerView.ViewHolder {
        private TextView titleView;

        ViewHolderTitle(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            ButterKnife.bind(this, itemView);
        }
    }
}
