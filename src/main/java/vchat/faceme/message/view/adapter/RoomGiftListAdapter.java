/*
 * Binds the given GiftBean list to the shared gift item layout: each gift's image URL loads into
 * the FaceImageView, and its name and price go to text, the price as plain decimal text. The list
 * is handed to the base adapter at construction.
 */
package vchat.faceme.message.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import java.util.ArrayList;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;

/**
 * One page of the room gift grid: picture, name and price of each gift.
 */
public class RoomGiftListAdapter extends BaseQuickAdapter<GiftBean, BaseViewHolder> {
    public RoomGiftListAdapter(ArrayList<GiftBean> gifts, int page) {
        super(R.layout.message_item_gift, gifts);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftBean item) {
        ((FaceImageView) helper.getView(R.id.gift_image)).loadImage(item.getGiftUrl());
        helper.setText(R.id.gift_name, item.getName());
        helper.setText(R.id.gift_price, String.valueOf(item.getGiftPrice()));
    }
}
