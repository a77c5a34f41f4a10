package vchat.common.call;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.utils.LogUtil;

import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.im.ImCallMessageBean;
import vchat.common.greendao.user.UserBase;
import vchat.common.im.ImMessageUtily;
import vchat.common.im.RongyunUtily;
import vchat.common.im.bean.DisplayConversation;
import vchat.common.im.bean.DisplayMessage;
import vchat.common.manager.VideoConflictManager;
import vchat.common.provider.ProviderFactory;
import vchat.common.video.VideoMatchManager;

/**
 * The one-to-one call of this user: places a call (the invite goes to the other user by IM and the call
 * screen opens), takes an incoming invite (or answers busy), and hears the other side's answer and hang-up.
 * The call screen talks to the call through its CallOperator. Runs on the main thread.
 */
public class CallManager implements RongyunUtily.IReceiveListener {
    private static final String TAG = "chat_call";
    private static final CallManager INSTANCE = new CallManager();
    /** How long an invite rings before it ends unanswered. */
    public static final long RING_TIMEOUT_MS = 60_000;
    private static final String CALL_SCREEN = "/video/face_video_v2";

    private final Handler main = new Handler(Looper.getMainLooper());
    private CallOperator callOperator;
    private int callActivities;

    public static CallManager getInstance() {
        return INSTANCE;
    }

    /** The running call, or null. */
    public CallOperator getCallOperator() {
        return callOperator;
    }

    /** Hears what the other side does. */
    public interface CallListener {
        void onAccepted(CallOperator operator);

        /** The call ended; end is the record the other side sent, or null when it ended here. */
        void onEnded(CallOperator operator, ImCallMessageBean end);
    }

    public class CallOperator {
        private final boolean caller;
        private final UserBase remoteUser;
        private final ImCallMessageBean.CallType callType;
        private final String channel;
        private final ChargeInfo chargeInfo;
        private final long price;
        private boolean accepted;
        private boolean started;
        private long connectedAt;
        private boolean ended;
        private ImCallMessageBean endMessage;
        private CallListener listener;

        CallOperator(boolean caller, UserBase remoteUser, ImCallMessageBean invite, ChargeInfo chargeInfo) {
            this.caller = caller;
            this.remoteUser = remoteUser;
            this.callType = invite.start_call_type;
            this.channel = invite.channelId;
            this.chargeInfo = chargeInfo == null ? new ChargeInfo() : chargeInfo;
            this.price = isAudioOnly() ? this.chargeInfo.getVoice_charge_num() : this.chargeInfo.getVideo_charge_num();
        }

        public UserBase getRemoteUser() {
            return remoteUser;
        }

        public boolean isAudioOnly() {
            return callType != ImCallMessageBean.CallType.CALL_VIDEO;
        }

        public boolean isCaller() {
            return caller;
        }

        /** The callee took the call. */
        public boolean isAccepted() {
            return accepted;
        }

        /** Diamonds a minute this user pays for the call. */
        public long getPrice() {
            return price;
        }

        public ChargeInfo getChargeInfo() {
            return chargeInfo;
        }

        public String getChannel() {
            return channel;
        }

        public boolean isEnded() {
            return ended;
        }

        /** The callee answers: the call is taken, it starts when start() is called (after a charge tip). */
        public void accept() {
            if (!caller && !ended) {
                accepted = true;
            }
        }

        /** The call begins on this side; a callee tells the caller it took the call. */
        public void start() {
            if (started || ended) {
                return;
            }
            started = true;
            if (!caller) {
                accepted = true;
                send(signal(ImCallMessageBean.CallType.CALL_ACCEPT));
            }
        }

        /** Both sides are in the channel: the call's time runs from now. */
        public void onConnected() {
            if (connectedAt == 0) {
                connectedAt = System.currentTimeMillis();
            }
        }

        /** Seconds since both sides were in the channel. */
        public long getDuration() {
            return connectedAt == 0 ? 0 : (System.currentTimeMillis() - connectedAt) / 1000;
        }

        public void setListener(CallListener listener) {
            this.listener = listener;
            if (listener != null && ended) {
                listener.onEnded(this, endMessage);
            }
        }

        /** Ends the call from this side and leaves its record in the conversation. */
        public void hangUp(ImCallMessageBean.HangUpType type) {
            if (ended) {
                return;
            }
            ImCallMessageBean end = record(ImCallMessageBean.CallType.CALL_HANG_UP);
            end.hang_up_type = type;
            end.is_bridge = connectedAt > 0 ? 1 : 0;
            end.contact_time = getDuration();
            send(end);
            finish(null);
        }

        void finish(ImCallMessageBean end) {
            if (ended) {
                return;
            }
            ended = true;
            endMessage = end;
            onCallEnded(this);
            if (listener != null) {
                listener.onEnded(this, end);
            }
        }

        ImCallMessageBean signal(ImCallMessageBean.CallType type) {
            return fill(new ImCallMessageBean.Signal(), type);
        }

        ImCallMessageBean record(ImCallMessageBean.CallType type) {
            return fill(new ImCallMessageBean(), type);
        }

        private ImCallMessageBean fill(ImCallMessageBean message, ImCallMessageBean.CallType type) {
            message.callType = type;
            message.start_call_type = callType;
            message.channelId = channel;
            message.user = ImMessageUtily.getInstance().owner();
            return message;
        }

        void send(ImCallMessageBean message) {
            RongyunUtily.getInstance().sendMessage(DisplayConversation.DisplayConversationType.PRIVATE,
                    remoteUser.getRyId(), message, null);
        }

        @Override
        public String toString() {
            return "CallOperator{caller=" + caller + ", remote=" + remoteUser.getUserId() + ", type=" + callType
                    + ", channel=" + channel + ", price=" + price + ", accepted=" + accepted + ", ended=" + ended + "}";
        }
    }

    /**
     * Places the call the invite describes (its user is the callee): the invite goes out and the call screen
     * opens. Nothing happens while another call runs.
     */
    public void startCall(ChargeInfo chargeInfo, ImCallMessageBean invite, Activity activity) {
        if (callOperator != null) {
            LogUtil.warn(TAG, "a call is running, " + invite + " not placed");
            return;
        }
        UserBase callee = invite.user;
        CallOperator operator = new CallOperator(true, callee, invite, chargeInfo);
        invite.user = ImMessageUtily.getInstance().owner();
        begin(operator);
        operator.send(invite);
        ARouter.getInstance().build(CALL_SCREEN).navigation(activity);
    }

    private void begin(CallOperator operator) {
        callOperator = operator;
        ProviderFactory.getInstance().getCallProvider().setCallStatus(true);
        main.postDelayed(() -> {
            if (!operator.isAccepted() && !operator.ended) {
                LogUtil.info(TAG, "no answer: " + operator);
                if (operator.isCaller()) {
                    operator.hangUp(ImCallMessageBean.HangUpType.TIMEOUT);
                } else {
                    operator.finish(null);
                }
            }
        }, RING_TIMEOUT_MS);
    }

    private void onCallEnded(CallOperator operator) {
        if (callOperator == operator) {
            callOperator = null;
            ProviderFactory.getInstance().getCallProvider().setCallStatus(false);
        }
    }

    public void onCallActivityCreated() {
        callActivities++;
    }

    /** A call screen that goes away with the call still running ends the call. */
    public void onCallActivityDestroyed() {
        callActivities--;
        if (callActivities == 0 && callOperator != null) {
            callOperator.hangUp(ImCallMessageBean.HangUpType.USER_CLOSE);
        }
    }

    /** IM messages arrive off the main thread; the call's ones are handled on it. */
    @Override
    public void onReceived(DisplayMessage message, int left) {
        if (message.getContent() instanceof ImCallMessageBean) {
            ImCallMessageBean content = (ImCallMessageBean) message.getContent();
            String from = message.getSenderUserId();
            main.post(() -> handle(content, from));
        }
    }

    private void handle(ImCallMessageBean message, String from) {
        CallOperator operator = callOperator;
        boolean ofCurrent = operator != null && TextUtils.equals(operator.channel, message.channelId)
                && TextUtils.equals(operator.remoteUser.getRyId(), from);
        if (message.callType == ImCallMessageBean.CallType.CALL_VIDEO || message.callType == ImCallMessageBean.CallType.CALL_VOICE) {
            onInvite(message);
        } else if (!ofCurrent) {
            LogUtil.info(TAG, "not of the running call: " + message);
        } else if (message.callType == ImCallMessageBean.CallType.CALL_ACCEPT) {
            if (operator.isCaller() && !operator.accepted) {
                operator.accepted = true;
                operator.started = true;
                if (operator.listener != null) {
                    operator.listener.onAccepted(operator);
                }
            }
        } else {
            operator.finish(message);
        }
    }

    private void onInvite(ImCallMessageBean invite) {
        if (invite.user == null) {
            return;
        }
        if (callOperator != null || VideoConflictManager.getInstance().isCalling()
                || VideoConflictManager.getInstance().hasConflict() || VideoMatchManager.getInstance().isMatching()) {
            CallOperator busy = new CallOperator(false, invite.user, invite, null);
            busy.send(busy.record(ImCallMessageBean.CallType.CALL_BUSY));
            return;
        }
        // What taking the call costs this user comes from the server before the call screen opens.
        new Thread(() -> {
            ChargeInfo info;
            try {
                info = RestClient.builder().url("/xchat.paycenter/payCenterApi/getChargeInfoAndDiamond")
                        .params("to_user_id", invite.user.getUserId()).build(ChargeInfo.class).execute();
            } catch (Exception e) {
                LogUtil.warn(TAG, "charge info of " + invite.user.getUserId() + ": " + e.getMessage());
                info = null;
            }
            final ChargeInfo chargeInfo = info;
            main.post(() -> {
                if (callOperator != null) {
                    CallOperator busy = new CallOperator(false, invite.user, invite, null);
                    busy.send(busy.record(ImCallMessageBean.CallType.CALL_BUSY));
                    return;
                }
                begin(new CallOperator(false, invite.user, invite, chargeInfo));
                ARouter.getInstance().build(CALL_SCREEN).navigation();
            });
        }, "call-invite").start();
    }
}
