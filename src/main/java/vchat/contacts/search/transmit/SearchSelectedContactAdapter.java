/*
 * Binds each chosen recipient to a round avatar, using the contacts_item_selected_contact layout
 * and the data list given at construction, with the default avatar as placeholder.
 */
package vchat.contacts.search.transmit;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.entity.SearchTransmitBean;
import vchat.common.util.AvatarGenerator;
import vchat.contacts.R;

/**
 * The strip of chosen recipients: one avatar each.
 */
class SearchSelectedContactAdapter extends BaseQuickAdapter<SearchTransmitBean, BaseViewHolder> {

    SearchSelectedContactAdapter(List<SearchTransmitBean> data) {
        super(R.layout.contacts_item_selected_contact, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SearchTransmitBean item) {
        FaceImageView avatar = helper.getView(R.id.iv_head);
        avatar.setPlaceholder(R.drawable.default_avatar);
        avatar.asCircle();
        // A group recipient gets an avatar generated from its group. Any other source loads the
        // contact bean's thumbnail, so those items need contactBean set.
        if (item.source == SearchTransmitBean.SOURCE_GROUP) {
            AvatarGenerator.loadGroupAvatar(mContext, avatar, item.group);
        } else {
            avatar.loadImage(item.contactBean.getThumbnailAvatar());
        }
    }
}
