/*
 * Binds each GiftBean to the shared gift item layout: its image URL loads into the FaceImageView,
 * and its name and price go to text, the price as plain decimal text. No list is passed in, so the
 * data is supplied afterwards.
 */
package vchat.faceme.message.view.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;

import vchat.common.entity.GiftBean;
import vchat.faceme.message.R;

/**
 * The suggested gifts of the conversation's gift strip: picture and price.
 */
public class GuideGiftAdapter extends BaseQuickAdapter<GiftBean, BaseViewHolder> {

    public GuideGiftAdapter() {
        super(R.layout.message_item_gift);
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftBean item) {
        ((FaceImageView) helper.getView(R.id.gift_image)).loadImage(item.getGiftUrl());
        helper.setText(R.id.gift_name, item.getName());
        helper.setText(R.id.gift_price, String.valueOf(item.getGiftPrice()));
    }
}
