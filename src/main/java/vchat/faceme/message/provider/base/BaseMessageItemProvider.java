package vchat.faceme.message.provider.base;

import android.text.format.DateFormat;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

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
}
