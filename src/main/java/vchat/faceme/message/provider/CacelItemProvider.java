/*
 * Renders a recalled-message row in a conversation list. The provider registers with the
 * conversation adapter and reports the recall view type and layout. On each bind it picks a notice
 * text from the user's role and the message direction, then fills in the time and sender info.
 */
package vchat.faceme.message.provider;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.LogUtil;

import io.rong.message.RecallNotificationMessage;

import vchat.common.constant.Values;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class CacelItemProvider extends BaseMessageItemProvider {
    public CacelItemProvider(ConversationAdapter adapter) {
        this.adapter = adapter;
        // The adapter is stored in the field and also passed to bindAdapter, both before any
        // convert call.
        bindAdapter(adapter);
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
        LogUtil.debug("kevin_conversation", "cancel item convert");

        // Under the default role the notice depends only on direction: received messages get the
        // other-party text and all others get the own-recall text.
        if (dataGet.getUserRole() == Values.ROLE_DEFAULT) {
            if (data.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
                helper.setText(R.id.tv_content, StringUtils.getString(R.string.message_other_recall_message));
            } else {
                helper.setText(R.id.tv_content, StringUtils.getString(R.string.message_youself_recall_message));
            }
        } else {
            // Outside the default role, sent messages still get the own-recall text.
            if (data.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
                RecallNotificationMessage content = (RecallNotificationMessage) data.getContent();
            } else {
                helper.setText(R.id.tv_content, StringUtils.getString(R.string.message_youself_recall_message));
            }
        }

        // Time and sender binding run after the text on every path.
        bindTime(helper, data, position);
        bindSenderInfo(helper, data, position);
    }

    @Override
    public int viewType() {
        return ConversationAdapter.TYPE_RECALL;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_cancel;
    }
}
