/*
 * Maps each DisplayMessage to a view type from the class of its content and draws it with the
 * provider registered for that type. TextItemProvider is registered twice: once for plain text and
 * once for content of any unlisted class. Voice messages split into two types by whether tips
 * parse from their extra. The adapter also holds what providers read back from it: the screen's
 * IMessageHandler, the target info and conversation type, and a long-click flag that a text row
 * sets and resetStatus clears.
 */
package vchat.faceme.message.view.adapter;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import java.util.List;

import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import vchat.common.constant.Values;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.greendao.im.ImGiftBean;
import vchat.common.greendao.im.ImGroupNtfMessageBean;
import vchat.common.greendao.im.base.BaseVoiceMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.model.GroupChatMember;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.CacelItemProvider;
import vchat.faceme.message.provider.CallItemProvider;
import vchat.faceme.message.provider.GiftItemProvider;
import vchat.faceme.message.provider.GroupItemProvider;
import vchat.faceme.message.provider.GroupShareItemProvider;
import vchat.faceme.message.provider.VoiceItemProvider;
import vchat.faceme.message.provider.VoiceRemindProvider;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;

/**
 * The rows of a conversation, one provider per kind of message.
 */
public class ConversationAdapter extends MultipleItemRvAdapter<DisplayMessage, BaseViewHolder> {
    /**
     * Each value is matched against the viewType() of the registered providers, so the numbers
     * only need to be distinct from one another.
     */
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_RECALL = 15;
    public static final int TYPE_CALL = 0;
    public static final int TYPE_VOICE = 1;
    /** A voice message whose extra carries tips: it offers an automatic reply. */
    public static final int TYPE_VOICE_REMIND = 5;
    public static final int TYPE_GROUP = 31;
    public static final int TYPE_GROUP_SHARE = 130;
    public static final int TYPE_GIFT = 131;
    /** Any other message: its kind is shown as text. */
    public static final int TYPE_OTHER = 99;

    /** What the rows ask of the screen. */
    public interface IMessageHandler {
        void onCardClick(ImCardInfoBean info);

        void onMemberClick(GroupChatMember member);

        void onResendClick(DisplayMessage message);

        void onMessageLongClick();

        /** The other side of a private chat; none in a group. */
        UserBase getContactUserBase();

        /** A call row asks to call its user again; a group chat makes no calls. */
        default void onCallRequested(UserBase user, ImCallMessageBean.CallType type) {
        }

        /**
         * Returns Values.ROLE_DEFAULT unless the screen overrides it.
         */
        default int getUserRole() {
            return Values.ROLE_DEFAULT;
        }
    }

    /**
     * The screen's callbacks. They are fixed for the adapter's life, and providers reach them
     * through getMessageHandler.
     */
    private final IMessageHandler handler;
    /**
     * The adapter only stores this value; providers read it back through getTargetInfo.
     */
    private Object targetInfo;
    private int conversationType;
    private String targetId;
    /**
     * Set by a text row's long press and cleared by resetStatus. isLongClicking exposes it.
     */
    private boolean longClicking;
    private int unreadCount;
    private long tagId;

    public ConversationAdapter(List<DisplayMessage> data, Object targetInfo, int conversationType, IMessageHandler handler) {
        super(data);
        this.handler = handler;
        this.targetInfo = targetInfo;
        this.conversationType = conversationType;
        // Calls registerItemProvider, so the providers exist only once this has run. The handler
        // and target fields are assigned before it.
        finishInitialize();
    }

    @Override
    protected int getViewType(DisplayMessage message) {
        // The checks run in order and the first matching class wins. Content of none of these
        // classes, including null content, falls to TYPE_OTHER.
        if (message.getContent() instanceof TextMessage) {
            return TYPE_TEXT;
        } else if (message.getContent() instanceof RecallNotificationMessage) {
            return TYPE_RECALL;
        } else if (message.getContent() instanceof BaseVoiceMessageBean) {
            // Tips are parsed from the extra every time the type is asked for. An empty result
            // means a plain voice row.
            return VoiceRemindProvider.parseTips(((BaseVoiceMessageBean) message.getContent()).extra).isEmpty()
                    ? TYPE_VOICE : TYPE_VOICE_REMIND;
        } else if (message.getContent() instanceof ImCallMessageBean) {
            return TYPE_CALL;
        } else if (message.getContent() instanceof ImGroupNtfMessageBean) {
            return TYPE_GROUP;
        } else if (message.getContent() instanceof ImCardInfoBean) {
            return TYPE_GROUP_SHARE;
        } else if (message.getContent() instanceof ImGiftBean) {
            return TYPE_GIFT;
        }
        return TYPE_OTHER;
    }

    @Override
    public void registerItemProvider() {
        // The same provider class serves two types; the viewType passed in keeps the two instances
        // apart.
        mProviderDelegate.registerProvider(new TextItemProvider(this, TYPE_TEXT));
        mProviderDelegate.registerProvider(new TextItemProvider(this, TYPE_OTHER));
        mProviderDelegate.registerProvider(new CacelItemProvider(this));
        mProviderDelegate.registerProvider(new CallItemProvider(this));
        mProviderDelegate.registerProvider(new VoiceItemProvider(this));
        mProviderDelegate.registerProvider(new VoiceRemindProvider(this));
        mProviderDelegate.registerProvider(new GroupItemProvider(this));
        mProviderDelegate.registerProvider(new GroupShareItemProvider(this));
        mProviderDelegate.registerProvider(new GiftItemProvider(this));
    }

    public IMessageHandler getMessageHandler() {
        return handler;
    }

    /**
     * Only stores the values. Rows already drawn keep what they showed until they are bound again.
     */
    public void setTargetInfo(Object targetInfo, int conversationType) {
        this.targetInfo = targetInfo;
        this.conversationType = conversationType;
    }

    public Object getTargetInfo() {
        return targetInfo;
    }

    public int getConversationType() {
        return conversationType;
    }

    /** The unread messages the chat opened with. */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /** The chat tag the chat was opened for; no route passes one, so none (0). */
    public long getTagId() {
        return tagId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /** Closes what a row left open (its menu) before the rows change. */
    public void resetStatus() {
        longClicking = false;
    }

    public void setLongClicking(boolean longClicking) {
        this.longClicking = longClicking;
    }

    public boolean isLongClicking() {
        return longClicking;
    }

    /** A text message, or the kind of a message no other row shows; a long press is noted. */
    static class TextItemProvider extends BaseMessageItemProvider {
        /**
         * Either TYPE_TEXT or TYPE_OTHER, whichever this instance was registered for.
         */
        private final int viewType;

        TextItemProvider(ConversationAdapter adapter, int viewType) {
            this.viewType = viewType;
            // The long-press listener below uses the inherited adapter field, so the adapter is
            // bound here when the provider is built.
            bindAdapter(adapter);
        }

        @Override
        public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
            // Non-text content reaches here only as TYPE_OTHER. It is shown as a formatted line
            // that names its object name.
            String text = data.getContent() instanceof TextMessage ? ((TextMessage) data.getContent()).getContent()
                    : mContext.getString(R.string.chat_unknown_message, data.getObjectName());
            // Received and sent messages use different text views in the same layout.
            // isReceiveMessage picks which one gets the text and the listener.
            helper.setText(isReceiveMessage(data) ? R.id.tv_content_receive : R.id.tv_content_send, text);
            helper.getView(isReceiveMessage(data) ? R.id.tv_content_receive : R.id.tv_content_send)
                    .setOnLongClickListener(v -> {
                        adapter.setLongClicking(true);
                        // Returning false does not consume the event; the press is only noted in
                        // the adapter's flag.
                        return false;
                    });
            bindTime(helper, data, position);
            bindSenderInfo(helper, data, position);
            bindContentStatus(helper, data);
        }

        @Override
        public int viewType() {
            return viewType;
        }

        @Override
        public int layout() {
            return R.layout.message_item_message_detail_text;
        }
    }
}
