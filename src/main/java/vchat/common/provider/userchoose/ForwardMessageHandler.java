/*
 * Forwards one resource to several chosen chats. handle builds the message content through
 * RxTools2Kt.exec: a text message from the local text, or a card made from the group info loaded
 * by its id. send then delivers that same content to each selected user or group. The send
 * callbacks share a remaining count and a failed flag, so the success event is posted once, only
 * when every send succeeded, and the failure toast shows at most once.
 */
package vchat.common.provider.userchoose;

import android.app.Activity;

import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vchat.common.R;
import vchat.common.entity.SearchTransmitBean;
import vchat.common.entity.TransmitResourceBean;
import vchat.common.event.MessageSendSuccessEvent;
import vchat.common.greendao.im.ImCardInfoBean;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.model.GroupChatInfo;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.widget.CommonToast;

/**
 * Sends the text, or the card of the group, to each chosen user and group as an IM message; when all are
 * sent it posts MessageSendSuccessEvent, when one fails it tells the user.
 */
class ForwardMessageHandler implements IUserChooseHandler {
    /**
     * Only returned by getMaxSelectCount; send itself never checks the size of the list.
     */
    private static final int MAX_SELECT = 5;

    @Override
    public int getMaxSelectCount() {
        return MAX_SELECT;
    }

    @Override
    public void handle(Activity activity, List<SearchTransmitBean> selected, TransmitResourceBean resource) {
        RxTools2Kt.exec(new IExec<MessageContent>() {
            @Override
            public MessageContent doInBackground() throws Exception {
                // Text wins when both are set, so a resource with text never loads a group.
                TransmitResourceBean.LocalResource local = resource.localResource;
                if (local.textLocal != null) {
                    return TextMessage.obtain(local.textLocal.text);
                }
                // ChooseUserHandlerFactory hands this handler a resource without text only when
                // its groupId is above 0.
                GroupChatInfo<?> group = ProviderFactory.getInstance().getGroupChatProvider().loadGroupInfo(local.groupId);
                // The card carries the group's Rongyun id, name and avatar, not the local groupId
                // it was looked up by.
                return new ImCardInfoBean(group.getRongyunGroupId(), group.getName(), group.getAvatar());
            }

            @Override
            public void onSuccess(MessageContent content) {
                // Content is built before any target is touched, so a failure while building it
                // sends nothing.
                send(selected, content);
            }

            @Override
            public void onError(LocaleException e) {
                // A failure while building the content only shows its message; no target gets
                // anything.
                CommonToast.show(e.getMessage());
            }
        });
    }

    private void send(List<SearchTransmitBean> selected, MessageContent content) {
        // One-element arrays let the anonymous callbacks change counters they all share. With an
        // empty list left starts at 0 and no callback ever runs, so neither the event nor the
        // toast appears.
        int[] left = {selected.size()};
        boolean[] failed = {false};
        for (SearchTransmitBean bean : selected) {
            // Any source other than SOURCE_GROUP is sent as a private chat to the contact's
            // Rongyun id.
            boolean group = bean.source == SearchTransmitBean.SOURCE_GROUP;
            String targetId = group ? bean.group.getRongyunGroupId() : bean.contactBean.getRyId();
            RongyunUtily.getInstance().sendMessage(group ? DisplayConversation.DisplayConversationType.GROUP
                    : DisplayConversation.DisplayConversationType.PRIVATE, targetId, content,
                    new RongyunUtily.RongMessageCallback() {
                        @Override
                        public void onAttached(Object message) {
                        }

                        @Override
                        public void onSuccess(Object message) {
                            // Error callbacks count down too. With 3 targets where 2 succeed and 1
                            // fails, left goes from 3 to 0, but failed is set, so no event is
                            // posted.
                            left[0]--;
                            if (left[0] == 0 && !failed[0]) {
                                EventBus.getDefault().post(new MessageSendSuccessEvent());
                            }
                        }

                        @Override
                        public void onError(Object message, Object errorCode) {
                            left[0]--;
                            // The flag keeps a batch with several failures down to one toast.
                            if (!failed[0]) {
                                failed[0] = true;
                                CommonToast.showRes(R.string.forward_send_failed);
                            }
                        }
                    });
        }
    }
}
