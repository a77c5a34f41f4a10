/*
 * Renders shared group cards. convert runs the base binding, then time, sender and read status,
 * then bindGroupShare, and finally content status. bindGroupShare shows the receive or send card
 * and wires a long-press action popup, plus a retry tap for sent cards. It then picks the card's
 * flags from the neighbouring messages in mData and forwards card taps to dataGet. The popups
 * reuse the inherited menuItems and popupWindow state.
 */
package vchat.faceme.message.provider;

import android.view.Gravity;
import android.view.View;

import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.LogUtil;

import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;
import vchat.faceme.message.view.widget.GroupShareCardView;
import vchat.faceme.message.widget.ConversationActionPopupWindow;

public class GroupShareItemProvider extends BaseMessageItemProvider {

    public GroupShareItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        bindAdapter(adapter);
    }

    private void bindGroupShare(BaseViewHolder holder, DisplayMessage message, int position) {
        GroupShareCardView shareCardView;
        ImCardInfoBean card = (ImCardInfoBean) message.getContent();
        bindTime(holder, message, position);
        if (isReceiveMessage(message)) {
            holder.setGone(R.id.layout_sender, false);
            holder.setVisible(R.id.iv_send, false);
            shareCardView = holder.getView(R.id.iv_receive);
            holder.setGone(R.id.layout_receiver, true);
            holder.setVisible(R.id.iv_receive, true);
            // Long press notifies dataGet, rebuilds menuItems with only the default action and
            // anchors a START-gravity popup to the receive card. Returning true consumes the
            // press.
            shareCardView.setOnLongClickListener(view -> {
                if (dataGet != null) {
                    dataGet.onMessageLongClick();
                }
                menuItems.clear();
                menuItems.add(defaultAction);
                ConversationActionPopupWindow popupWindow = new ConversationActionPopupWindow(mContext, menuItems, Gravity.START);
                popupWindow.show(holder.getView(R.id.iv_receive), 0, (position1) -> onActionSelected(menuItems.get(position1), holder, message, position, 4));
                GroupShareItemProvider.this.popupWindow = popupWindow;
                // The stored popup reference lives until dismissal clears it.
                popupWindow.setOnDismissListener(() -> GroupShareItemProvider.this.popupWindow = null);
                return true;
            });
        } else {
            holder.setGone(R.id.layout_sender, true);
            holder.setVisible(R.id.iv_send, true);
            holder.setGone(R.id.layout_receiver, false);
            holder.setVisible(R.id.iv_receive, false);

            shareCardView = holder.getView(R.id.iv_send);

            shareCardView.setOnLongClickListener(view -> {
                if (dataGet != null) {
                    dataGet.onMessageLongClick();
                }
                menuItems.clear();
                menuItems.add(defaultAction);
                // Sent cards use END gravity, with the send card as the anchor.
                ConversationActionPopupWindow popupWindow = new ConversationActionPopupWindow(mContext, menuItems, Gravity.END);
                popupWindow.show(holder.getView(R.id.iv_send), 0, (position1) -> onActionSelected(menuItems.get(position1), holder, message, position, 4));
                GroupShareItemProvider.this.popupWindow = popupWindow;
                popupWindow.setOnDismissListener(() -> GroupShareItemProvider.this.popupWindow = null);
                return true;
            });
            // Retry is offered only on sent cards and is ignored while offline.
            holder.setOnClickListener(R.id.send_state, view -> {
                if (!NetworkUtils.isConnected()) return;
                resend(holder, message, position, null);
            });
        }

        // Neighbours are null at the list edges: position 0 has no previous message, and the last
        // position has no next one.
        DisplayMessage previousDisplayMessage = null;
        if (position > 0) {
            previousDisplayMessage = mData.get(position - 1);
        }
        DisplayMessage nextDisplayMessage = null;
        if (mData.size() > (position + 1)) {
            nextDisplayMessage = mData.get(position + 1);
        }
        // Card corners depend on the message's place in a run of consecutive messages
        int flag = 0;
        // Checks run in a fixed order and the first match wins. If none matches, flag stays 0 and
        // the card gets no flags.
        if (isSingleInGroup(message, previousDisplayMessage, nextDisplayMessage)) {
            flag = GroupShareCardView.FLAG_TOP | GroupShareCardView.FLAG_END | GroupShareCardView.FLAG_START | GroupShareCardView.FLAG_BOTTOM;
        } else if (isGroupStart(message, previousDisplayMessage, nextDisplayMessage)) {
            // Example: a received card that starts a run gets TOP, START and BOTTOM but not END. A
            // sent card that starts a run gets TOP, END and START but not BOTTOM.
            if (isReceiveMessage(message)) {
                flag = GroupShareCardView.FLAG_TOP | GroupShareCardView.FLAG_START | GroupShareCardView.FLAG_BOTTOM;
            } else {
                flag = GroupShareCardView.FLAG_TOP | GroupShareCardView.FLAG_END | GroupShareCardView.FLAG_START;
            }
        } else if (isGroupMiddle(message, previousDisplayMessage, nextDisplayMessage)) {
            // Middle cards carry only two flags, and the received and sent sets mirror each other.
            if (isReceiveMessage(message)) {
                flag = GroupShareCardView.FLAG_START | GroupShareCardView.FLAG_BOTTOM;
            } else {
                flag = GroupShareCardView.FLAG_TOP | GroupShareCardView.FLAG_END;
            }
        } else if (isGroupEnd(message, previousDisplayMessage, nextDisplayMessage)) {
            // Run ends get three flags: received cards drop TOP and sent cards drop START.
            if (isReceiveMessage(message)) {
                flag = GroupShareCardView.FLAG_END | GroupShareCardView.FLAG_START | GroupShareCardView.FLAG_BOTTOM;
            } else {
                flag = GroupShareCardView.FLAG_TOP | GroupShareCardView.FLAG_END | GroupShareCardView.FLAG_BOTTOM;
            }
        }
        // Card data and flags are set together on every bind, so a recycled card view takes the
        // shape for its new position.
        shareCardView.setCardData(card, flag);
        // Card taps are forwarded only when dataGet is attached.
        shareCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != dataGet) {
                    dataGet.onCardClick(card);
                }
            }
        });
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
        // Base binding runs first, then the group-share binders, with content status last.
        super.convert(helper, data, position);
        LogUtil.debug("kevin_conversation", "text item convert");
        bindTime(helper, data, position);
        bindSenderInfo(helper, data, position);
        bindReadStatus(helper, data, position);
        bindGroupShare(helper, data, position);
        bindContentStatus(helper, data);
    }

    @Override
    public int viewType() {
        return ConversationAdapter.TYPE_GROUP_SHARE;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_group_share;
    }
}
