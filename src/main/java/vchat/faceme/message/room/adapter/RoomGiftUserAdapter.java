/*
 * Lists the users who can receive a room gift, one avatar and name per row. The selection is not
 * stored here: convert compares each row's index with the selected position held by
 * RoomGiftUserManager.
 */
package vchat.faceme.message.room.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.List;

import vchat.common.entity.GiftsUserBean;
import vchat.faceme.message.R;
import vchat.faceme.message.utily.RoomGiftUserManager;

/**
 * The seated users a room gift can go to; the picked one is marked.
 */
public class RoomGiftUserAdapter extends BaseQuickAdapter<GiftsUserBean, BaseViewHolder> {

    public RoomGiftUserAdapter(List<GiftsUserBean> data) {
        super(R.layout.room_gift_user_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftsUserBean item) {
        ((FaceImageView) helper.getView(R.id.avatar)).loadImage(item.getImageUrl());
        helper.setText(R.id.name, item.getText());
        // If position 2 is selected, the third row's avatar is marked. Rows only redraw when the
        // adapter is notified of a change.
        helper.getView(R.id.avatar).setSelected(
                getData().indexOf(item) == RoomGiftUserManager.getInstance().getSelectedPosition());
    }
}
