/*
 * Picks a name, preview line and avatar for each conversation by its kind. The visitors and lounge
 * entries use fixed strings and a fixed picture. A group with loaded info uses the group's name
 * and avatar. Any other row uses the conversation user, or the target id when there is none. Every
 * row then shows the message's time and an unread badge. Previews show the text content, a recall
 * line worded by direction, or a generic line naming the message's object name.
 */
package vchat.faceme.message.view.adapter;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.imageloader.FaceImageView;
import com.kevin.core.utils.DateUtil;

import java.util.ArrayList;

import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.im.bean.LoungeConversation;
import vchat.common.im.bean.VisitorsConversation;
import vchat.common.model.GroupChatInfo;
import vchat.faceme.message.R;

/**
 * The conversation rows: who, the latest message, its time and the unread count.
 */
public class ConversationListAdapter extends BaseQuickAdapter<DisplayConversation, BaseViewHolder> {
    private final Context context;

    public ConversationListAdapter(Context context, ArrayList<DisplayConversation> conversations) {
        super(R.layout.item_conversation, conversations);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, DisplayConversation item) {
        FaceImageView avatar = helper.getView(R.id.conversation_avatar);
        // Taken from the conversation by default; the visitors row replaces it with its own unread
        // total.
        int unread = item.getUnreadMessageCount();
        String name;
        String content;
        if (item instanceof VisitorsConversation) {
            VisitorsConversation visitors = (VisitorsConversation) item;
            unread = visitors.getUnReadMsgCount().intValue();
            name = context.getString(R.string.msgs_visitors);
            // Formatted with the unread visitor count first and the total second.
            content = context.getString(R.string.msgs_visitors_count, visitors.getUnReadMsgCount().intValue(),
                    visitors.getTotalMsgCount().intValue());
            avatar.loadImageRes(R.mipmap.contacts_detail_mis_profile);
        } else if (item instanceof LoungeConversation) {
            name = context.getString(R.string.lounge);
            content = context.getString(R.string.msgs_lounge_count, ((LoungeConversation) item).getCount());
            avatar.loadImageRes(R.mipmap.contacts_detail_mis_profile);
        } else if (item.getConversationType() == DisplayConversation.DisplayConversationType.GROUP && item.getGroup() != null) {
            GroupChatInfo group = item.getGroup();
            name = group.getName();
            content = preview(item.getMessage());
            avatar.loadImage(group.getAvatar());
        } else {
            UserBase user = item.getConversationUser();
            // Without a loaded user, the raw target id is shown and the avatar loads null.
            name = user != null ? user.getShowRemarkName() : item.getTargetId();
            content = preview(item.getMessage());
            avatar.loadImage(user != null ? user.getAvatar() : null);
        }
        helper.setText(R.id.conversation_name, name);
        helper.setText(R.id.conversation_content, content);
        DisplayMessage message = item.getMessage();
        // With no message the time is blank. Otherwise the sent time is formatted as hours and
        // minutes, e.g. 14:05.
        helper.setText(R.id.conversation_time, message == null ? "" : DateUtil.formatTime(message.getSentTime(), "HH:mm"));
        // Counts above 99 are capped: 120 unread shows "99+", while 7 shows "7".
        helper.setText(R.id.conversation_unread, unread > 99 ? "99+" : String.valueOf(unread));
        // The badge is hidden at zero or below, so the text set above is seen only for positive
        // counts.
        helper.getView(R.id.conversation_unread).setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    private String preview(DisplayMessage message) {
        // A null message or null content gives an empty preview instead of the generic line.
        if (message == null || message.getContent() == null) {
            return "";
        }
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        }
        if (message.getContent() instanceof RecallNotificationMessage) {
            // A received recall gets the wording for the other side; any other direction gets the
            // wording for oneself.
            return context.getString(message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE
                    ? R.string.message_other_recall_message : R.string.message_youself_recall_message);
        }
        return context.getString(R.string.msgs_message, message.getObjectName());
    }
}
