package vchat.faceme.message.provider.base;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.PopupWindow;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import vchat.common.constant.Values;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;

/**
 * A message row of the conversation: the time above a row that comes five minutes or more after the one before,
 * and the side (sent or received) it is drawn on.
 */
public abstract class BaseMessageItemProvider extends BaseItemProvider<DisplayMessage, BaseViewHolder> {
    private static final long TIME_GAP = 5 * 60 * 1000L;

    protected ConversationAdapter adapter;
    protected ConversationAdapter.IMessageHandler dataGet;
    /** The entries of the open long-press menu. */
    protected List<String> menuItems = new ArrayList<>();
    /** The entry every row's menu has: delete the message. */
    protected String defaultAction = StringUtils.getString(R.string.message_action_delete);
    /** The menu entries of voice rows. */
    protected final String ACTION_PLAY = StringUtils.getString(R.string.message_action_play);
    protected final String ACTION_DELETE = defaultAction;
    protected PopupWindow popupWindow;

    public void bindAdapter(ConversationAdapter adapter) {
        this.adapter = adapter;
        dataGet = adapter.getMessageHandler();
    }

    public boolean isReceiveMessage(DisplayMessage message) {
        return message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE;
    }

    public void bindTime(BaseViewHolder helper, DisplayMessage data, int position) {
        View time = helper.getView(R.id.tv_time);
        if (time == null) {
            return;
        }
        DisplayMessage prev = position > 0 ? adapter.getData().get(position - 1) : null;
        boolean show = prev == null || data.getSentTime() - prev.getSentTime() >= TIME_GAP;
        time.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            helper.setText(R.id.tv_time, DateFormat.format("MM-dd HH:mm", data.getSentTime()));
        }
    }

    /** Shows the row on the sender's side: the other side's layout is hidden. */
    public void bindSenderInfo(BaseViewHolder helper, DisplayMessage data, int position) {
        View send = helper.getView(R.id.ll_send);
        View receive = helper.getView(R.id.ll_receive);
        if (send != null && receive != null) {
            send.setVisibility(isReceiveMessage(data) ? View.GONE : View.VISIBLE);
            receive.setVisibility(isReceiveMessage(data) ? View.VISIBLE : View.GONE);
        }
    }

    /** A sent message that failed shows its resend mark; a tap on it sends it again. */
    public void bindContentStatus(BaseViewHolder helper, DisplayMessage data) {
        View state = helper.getView(R.id.send_state);
        if (state == null) {
            return;
        }
        boolean failed = !isReceiveMessage(data) && data.isSendFailed();
        state.setVisibility(failed ? View.VISIBLE : View.GONE);
        state.setOnClickListener(failed ? v -> dataGet.onResendClick(data) : null);
    }

    /** The row's own content is bound by each provider. */
    @Override
    public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
        bindTime(helper, data, position);
    }

    /** A received message on screen counts as read. */
    public void bindReadStatus(BaseViewHolder helper, DisplayMessage data, int position) {
        if (isReceiveMessage(data) && !data.getMessage().getReceivedStatus().isRead()) {
            data.getMessage().getReceivedStatus().setRead();
            RongIMClient.getInstance().setMessageReceivedStatus(data.getMessageId(),
                    data.getMessage().getReceivedStatus(), null);
        }
    }

    /** Shows the layout of the row's side, send or receive. */
    public void bindLayouts(BaseViewHolder helper, View send, View receive, DisplayMessage data, int position) {
        send.setVisibility(isReceiveMessage(data) ? View.GONE : View.VISIBLE);
        receive.setVisibility(isReceiveMessage(data) ? View.VISIBLE : View.GONE);
    }

    /** Closes the row's long-press menu if it is open. */
    public void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** The sender's name over a received row of a group chat. */
    public void bindName(BaseViewHolder helper, DisplayMessage data, int position) {
        View name = helper.getView(R.id.tv_name);
        if (name == null) {
            return;
        }
        boolean show = isReceiveMessage(data) && adapter.getConversationType() == Values.CONVERSATION_TYPE_GROUP;
        name.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            UserBase sender = getMessageUser(data);
            helper.setText(R.id.tv_name, sender != null ? sender.getNickname() : data.getSenderUserId());
        }
    }

    /** The user shown as the row's sender; none by default. */
    protected UserBase getMessageUser(DisplayMessage message) {
        return null;
    }

    /** Runs a menu entry; true when this provider handled it. Delete takes the message out of the IM and the list. */
    public boolean onActionSelected(String action, BaseViewHolder holder, DisplayMessage message, int position, int extra) {
        if (!defaultAction.equals(action)) {
            return false;
        }
        RongIMClient.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
        adapter.getData().remove(message);
        adapter.notifyDataSetChanged();
        return true;
    }

    public void resend(BaseViewHolder holder, DisplayMessage message, int position, Object callback) {
        dataGet.onResendClick(message);
    }

    private static boolean sameSender(DisplayMessage a, DisplayMessage b) {
        return b != null && a.getMessageDirection() == b.getMessageDirection()
                && String.valueOf(a.getSenderUserId()).equals(b.getSenderUserId());
    }

    /** A run is a series of messages from one sender; these place a message in its run. */
    public boolean isSingleInGroup(DisplayMessage message, DisplayMessage prev, DisplayMessage next) {
        return !sameSender(message, prev) && !sameSender(message, next);
    }

    public boolean isGroupStart(DisplayMessage message, DisplayMessage prev, DisplayMessage next) {
        return !sameSender(message, prev) && sameSender(message, next);
    }

    public boolean isGroupMiddle(DisplayMessage message, DisplayMessage prev, DisplayMessage next) {
        return sameSender(message, prev) && sameSender(message, next);
    }

    public boolean isGroupEnd(DisplayMessage message, DisplayMessage prev, DisplayMessage next) {
        return sameSender(message, prev) && !sameSender(message, next);
    }
}
