/*
 * Binds each suggested conversation's user name and avatar. When the user is not loaded, the
 * target id is shown and the image loads null. The close button is registered as a child click, so
 * taps on it reach the adapter's item-child-click listener with the row's position.
 */
package vchat.faceme.message.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.faceme.message.R;

/**
 * Suggested chats: the other user's picture and name, with a close button.
 */
public class FriendAdapter extends BaseQuickAdapter<DisplayConversation, BaseViewHolder> {

    public FriendAdapter(List<DisplayConversation> conversations) {
        super(R.layout.item_footer_friend, conversations);
    }

    @Override
    protected void convert(BaseViewHolder helper, DisplayConversation item) {
        UserBase user = item.getConversationUser();
        helper.setText(R.id.friend_name, user != null ? user.getShowRemarkName() : item.getTargetId());
        ((FaceImageView) helper.getView(R.id.friend_avatar)).loadImage(user != null ? user.getAvatar() : null);
        helper.addOnClickListener(R.id.close);
    }
}
