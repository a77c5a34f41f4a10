/*
 * Renders call-record rows. convert first shows the send or receive half by message direction,
 * then binds the shared layout pieces, time, sender and read status. bindCallInfo then fills the
 * visible half with an icon and status text from the ImCallMessageBean content. Tapping either
 * half calls back through dataGet to start a new call of the same media type to the contact user.
 * getMessageUser makes that contact the user shown for the row.
 */
package vchat.faceme.message.provider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseViewHolder;

import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.im.ImCallMessageBean.CallType;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.util.TimeFormatUtil;
import vchat.faceme.message.R;
import vchat.faceme.message.provider.base.BaseMessageItemProvider;
import vchat.faceme.message.view.adapter.ConversationAdapter;

public class CallItemProvider extends BaseMessageItemProvider {
    public CallItemProvider(ConversationAdapter adapter) {
        bindAdapter(adapter);
    }

    /**
     * Chooses the half by isReceiveMessage rather than by raw direction and sets visibility again
     * with BRVAH's setGone, where true means VISIBLE and false means GONE.
     */
    private void bindCallInfo(BaseViewHolder helper, DisplayMessage message) {
        ImCallMessageBean content = (ImCallMessageBean) message.getContent();
        if (isReceiveMessage(message)) {
            helper.setGone(R.id.ll_receive, true);
            // The listener captures this row's content, so a tap redials with its start_call_type:
            // video stays video, and anything else becomes a voice call.
            helper.getView(R.id.ll_receive).setOnClickListener(view -> {
                if (content.start_call_type == CallType.CALL_VIDEO)
                    callUser(CallType.CALL_VIDEO, dataGet.getContactUserBase());
                else
                    callUser(CallType.CALL_VOICE, dataGet.getContactUserBase());
            });
            helper.setGone(R.id.ll_send, false);
            AppCompatImageView imgView = helper.getView(R.id.iv_receive_state);
            if (content.start_call_type == CallType.CALL_VIDEO) {
                imgView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.common_icon_message_item_video_receive));
            } else {
                imgView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.common_icon_message_item_call_receive));
            }
            String time = mContext.getString(R.string.common_conmunication_time);

            // is_bridge above zero marks a connected call, and its duration (contact_time cast to
            // int) is formatted into the communication-time string. Otherwise the text is chosen
            // from the busy, user-close and other hang-up cases.
            if (content.is_bridge > 0) {
                helper.setText(R.id.tv_content_receive, String.format(time, TimeFormatUtil.formatDuration((int) content.contact_time)));
            } else {
                // Order of checks matters: a busy call type wins over the hang-up type, and a
                // USER_CLOSE hang-up is split by message direction. Any other hang-up type falls
                // to the timeout text.
                if (content.callType == CallType.CALL_BUSY) {
                    helper.setText(R.id.tv_content_receive, mContext.getString(R.string.common_call_refuse_busy_i));
                } else {
                    if (content.hang_up_type == ImCallMessageBean.HangUpType.USER_CLOSE) {
                        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.SEND) {
                            helper.setText(R.id.tv_content_receive, mContext.getString(R.string.common_call_refuse_by_me));
                        } else {
                            helper.setText(R.id.tv_content_receive, mContext.getString(R.string.common_call_refuse_callended));
                        }
                    } else {
                        helper.setText(R.id.tv_content_receive, mContext.getString(R.string.common_call_refuse_timeout_me));
                    }
                }
            }
        } else {
            // The sent half mirrors the received half, using its own views and the send-side
            // string for each case.
            helper.setGone(R.id.ll_receive, false);
            helper.setGone(R.id.ll_send, true);
            helper.getView(R.id.ll_send).setOnClickListener(view -> {
                if (content.start_call_type == CallType.CALL_VIDEO)
                    callUser(CallType.CALL_VIDEO, dataGet.getContactUserBase());
                else
                    callUser(CallType.CALL_VOICE, dataGet.getContactUserBase());
            });
            AppCompatImageView imgView = helper.getView(R.id.iv_send_state);
            if (content.start_call_type == CallType.CALL_VIDEO) {
                imgView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.common_icon_message_item_video_send));
            } else {
                imgView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.common_icon_message_item_call_send));
            }
            String time = mContext.getString(R.string.common_conmunication_time);
            if (content.is_bridge > 0) {
                helper.setText(R.id.tv_content_send, String.format(time, TimeFormatUtil.formatDuration((int) content.contact_time)));
            } else {
                if (content.callType == CallType.CALL_BUSY) {
                    helper.setText(R.id.tv_content_send, mContext.getString(R.string.common_call_refuse_busy_other));
                } else {
                    if (content.hang_up_type == ImCallMessageBean.HangUpType.USER_CLOSE) {
                        if (message.getMessageDirection() == DisplayMessage.DisplayMessageDirection.SEND) {
                            helper.setText(R.id.tv_content_send, mContext.getString(R.string.common_call_refuse_by_me_send));
                        } else {
                            helper.setText(R.id.tv_content_send, mContext.getString(R.string.common_call_refuse_by_other_send));
                        }
                    } else {
                        helper.setText(R.id.tv_content_send, mContext.getString(R.string.common_call_refuse_timeout_me_send));
                    }
                }
            }
        }
    }

    /**
     * Call requests go through dataGet; the provider does not start a call itself.
     */
    private void callUser(CallType type, UserBase user) {
        dataGet.onCallRequested(user, type);
    }

    @Override
    public void convert(BaseViewHolder helper, DisplayMessage data, int position) {
        // This direction-based visibility is set before bindLayouts, and bindCallInfo, which runs
        // last, may override it.
        if (data.getMessageDirection() == DisplayMessage.DisplayMessageDirection.RECEIVE) {
            helper.setGone(R.id.ll_receive, true);
            helper.setGone(R.id.ll_send, false);
        } else {
            helper.setGone(R.id.ll_receive, false);
            helper.setGone(R.id.ll_send, true);
        }

        bindLayouts(helper, helper.getView(R.id.ll_send), helper.getView(R.id.ll_receive), data, position);

        bindTime(helper, data, position);

        bindSenderInfo(helper, data, position);

        bindReadStatus(helper, data, position);
        // Runs after the base binders, so its visibility and text are the final state of the row.
        bindCallInfo(helper, data);
    }

    @Override
    public int viewType() {
        return ConversationAdapter.TYPE_CALL;
    }

    @Override
    public int layout() {
        return R.layout.message_item_message_detail_call;
    }

    @Override
    protected UserBase getMessageUser(DisplayMessage message) {
        // Every call row is attributed to the conversation contact rather than the message sender.
        // With no dataGet the result is null.
        if (dataGet != null) {
            return dataGet.getContactUserBase();
        }
        return null;
    }
}
