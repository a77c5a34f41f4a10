/*
 * Renders gift messages. convert runs the base binding, then time, sender, read status, the gift
 * body and content status, in that order. bindGiftContent shows either the receiver or the sender
 * layout, fills in the gift price and image, and wires a long press that opens an action popup
 * through showReceivePopup or showSendPopup. Both popups share the inherited menuItems list and
 * popupWindow field, which holds the open popup until it is dismissed.
 */
package vchat.faceme.message.provider;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;

import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImGiftBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.widget.ProcessImageView;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class GiftItemProvider extends BaseMessageItemProvider {

    public GiftItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        bindAdapter(adapter);
    }

    protected void bindGiftContent(BaseViewHolder holder, DisplayMessage message, int position) {
        ImGiftBean content = (ImGiftBean) message.getContent();

        // Received gifts hide the sender layout with GONE but hide the send image only with
        // INVISIBLE, following BRVAH's setGone and setVisible semantics.
        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            holder.setGone(R.id.layout_sender, false);
            holder.setVisible(R.id.iv_send, false);

            ProcessImageView iv_receive = holder.getView(R.id.iv_receive);
            holder.setGone(R.id.layout_receiver, true);
            holder.setVisible(R.id.iv_receive, true);
            // Price is shown in its plain String.valueOf form, with no currency or grouping.
            holder.setText(R.id.receive_gift_price, String.valueOf(content.price));
            holder.setOnClickListener(R.id.iv_receive, view -> {
            });

            // Long press notifies dataGet first, when one is attached, and returns true so the
            // press is consumed and no click follows.
            iv_receive.setOnLongClickListener(view -> {
                if (dataGet != null) {
                    dataGet.onMessageLongClick();
                }
                showReceivePopup(holder, message, position);
                return true;
            });

            // With a null uri no image or placeholder is set. Otherwise the placeholder color
            // shows until the image at the uri's path loads.
            if (content.uri != null) {
                FaceImageView ivContent = iv_receive.getIvContent();
                ivContent.setPlaceholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)));
                ivContent.loadImage(content.uri.getPath());
            }
        } else {
            holder.setGone(R.id.layout_sender, true);
            holder.setVisible(R.id.iv_send, true);
            holder.setGone(R.id.layout_receiver, false);
            holder.setVisible(R.id.iv_receive, false);
            ProcessImageView iv_send = holder.getView(R.id.iv_send);
            holder.setText(R.id.send_gift_price, String.valueOf(content.price));
            holder.setOnClickListener(R.id.iv_send, view -> {
            });
            if (content.uri != null) {
                FaceImageView ivContent = iv_send.getIvContent();
                ivContent.setPlaceholder(new ColorDrawable(mContext.getResources().getColor(R.color.common_color_bg_light)));
                ivContent.loadImage(content.uri.getPath());
            }
            iv_send.setOnLongClickListener(view -> {
                if (dataGet != null) {
                    dataGet.onMessageLongClick();
                }
                showSendPopup(holder, message, position);
                return true;
            });
            // Retry on the send-state view does nothing while the device is offline, so a tap then
            // is ignored rather than queued.
            holder.setOnClickListener(R.id.send_state, view -> {
                if (!NetworkUtils.isConnected()) return;
                resend(holder, message, position, null);
            });
        }
    }

    protected void showReceivePopup(BaseViewHolder holder, DisplayMessage message, int position) {
        // menuItems is cleared and refilled with the single default action on every open, so the
        // index the popup reports always maps to that action.
        menuItems.clear();
        menuItems.add(defaultAction);
        ConversationActionPopupWindow popupWindow = new ConversationActionPopupWindow(mContext, menuItems, Gravity.START);
        popupWindow.show(holder.getView(R.id.iv_receive), 0, (position1) -> onActionSelected(menuItems.get(position1), holder, message, position, 1));
        GiftItemProvider.this.popupWindow = popupWindow;
        // The dismiss listener clears the stored reference, so popupWindow is non-null only while
        // a popup is showing.
        popupWindow.setOnDismissListener(() -> GiftItemProvider.this.popupWindow = null);
    }

    protected void showSendPopup(BaseViewHolder holder, DisplayMessage message, int position) {
        menuItems.clear();
        menuItems.add(defaultAction);
        // Same flow as the received popup, but anchored to the send image with END gravity.
        ConversationActionPopupWindow popupWindow = new ConversationActionPopupWindow(mContext, menuItems, Gravity.END);
        popupWindow.show(holder.getView(R.id.iv_send), 0, (position1) -> onActionSelected(menuItems.get(position1), holder, message, position, 1));
        GiftItemProvider.this.popupWindow = popupWindow;
        popupWindow.setOnDismissListener(() -> GiftItemProvider.this.popupWindow = null);
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
        // super.convert runs before the gift-specific binders, so they are applied after whatever
        // it sets.
        super.convert(helper, data, position);
        LogUtil.debug("kevin_conversation", "gift item convert");
        bindTime(helper, data, position);
        bindSenderInfo(helper, data, position);
        bindReadStatus(helper, data, position);
        bindGiftContent(helper, data, position);
        bindContentStatus(helper, data);
    }

    @Override
    public int viewType() {
        return ConversationAdapter.TYPE_GIFT;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_gift;
    }
}
