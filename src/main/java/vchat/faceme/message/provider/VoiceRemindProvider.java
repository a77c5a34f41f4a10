/*
 * Renders a voice-message row in the conversation list, captioned by a JSON "tips" field read from
 * the voice content's extra string and showing the duration beside it. An accept button shows
 * until the message's extra type is 1. Tapping it logs an analytics event, posts a random
 * auto-reply over EventBus, hides the button, and stores type 1 on the display message and the
 * Rong IM record, so a rebind keeps the row accepted.
 */
package vchat.faceme.message.provider;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.kevin.core.utils.GsonUtil;

import io.rong.imlib.RongIMClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.analytics.Analytics;
import vchat.common.entity.ChatTag;
import vchat.common.event.ConversationMsgEvent;
import vchat.common.greendao.im.MessageExtra;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.ConfigManager;
import vchat.common.util.StringUtil;
import vchat.faceme.message.R;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class VoiceRemindProvider extends VoiceItemProvider {

    public VoiceRemindProvider(ConversationAdapter adapter) {
        super(adapter);
    }

    /**
     * Returns "" for empty content, invalid JSON or a missing "tips" key, because getString throws
     * JSONException there and it is caught; {"tips":"hi"} gives "hi".
     */
    public static String parseTips(String content) {
        String tips = "";
        if (!TextUtils.isEmpty(content)) {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(content);
                tips = jsonObj.getString("tips");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tips;
    }

    private void setAcceptVisible(BaseViewHolder helper, boolean isAccept) {
        helper.getView(R.id.tv_accept).setVisibility(isAccept ? View.GONE : View.VISIBLE);
    }

    /**
     * A null extra counts as not yet accepted.
     */
    private boolean isRemindMessage(DisplayMessage displayMessage) {
        if (displayMessage.getMessageExtra() != null && displayMessage.getMessageExtra().getType() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Posts one event for each chat tag whose id equals the adapter's tag id, picking the reply
     * from that tag's auto list by an index from StringUtil.randomInt.
     */
    private void sendRandomAutoReply() {
        ConversationMsgEvent tag = new ConversationMsgEvent();
        List<ChatTag> chatTags = ConfigManager.getInstance().getConfig().chatTags;
        if (chatTags != null) {
            for (int i = 0; i < chatTags.size(); i++) {
                if (chatTags.get(i).getId() == adapter.getTagId()) {
                    int size = chatTags.get(i).getAuto_list().size();
                    int messageIndex = StringUtil.randomInt(size);
                    tag.setMessage(chatTags.get(i).getAuto_list().get(messageIndex));
                    EventBus.getDefault().post(tag);
                }
            }
        }
    }

    @Override
    public void convert(BaseViewHolder holder, DisplayMessage data, int position) {
        super.convert(holder, data, position);
        BaseVoiceMessageBean voiceContent = (BaseVoiceMessageBean) data.getContent();

        String tips = parseTips(voiceContent.extra);

        holder.setText(R.id.tv_content, tips);

        // A duration of 5 shows as 5''.
        holder.setText(R.id.tv_content_receive, voiceContent.duration + "''");


        setAcceptVisible(holder, isRemindMessage(data));
        // Set again on every bind so the click acts on this row's current data.
        holder.getView(R.id.tv_accept).setOnClickListener(v -> {
            Analytics.getInstance().logEvent("311");
            this.sendRandomAutoReply();
            setAcceptVisible(holder, true);
            // Type 1 is the value isRemindMessage checks.
            MessageExtra messageExtra = new MessageExtra(1, "");
            data.setMessageExtra(messageExtra);
            RongIMClient.getInstance().setMessageExtra(data.getMessageId(), GsonUtil.toJson(messageExtra), null);
        });

    }

    @Override
    public int layout() {
        return R.layout.item_message_voice_remind;
    }

    @Override
    public int viewType() {
        return ConversationAdapter.TYPE_VOICE_REMIND;
    }
}
