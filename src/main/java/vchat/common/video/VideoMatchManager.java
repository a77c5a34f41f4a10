/*
 * Runs a single shared video-match session: a matching request, a voice call with per-second
 * billing, and every way the call can end. The expected order is startMatch, then setMatchInfo and
 * startVoiceEngine, then enterVideoPage, whose startInCall starts the one-second timer that drives
 * both billing paths. Each hang-up path leaves the voice channel, waits for in-flight charges in
 * waitForCharging, and then sends handler message 1 so that onVideoCallEnd and cleanupCall run on
 * the main thread. The boolean flags, matchInfo and voiceStatus are shared between those
 * main-thread steps, the timer ticks and the background IExec tasks, and cleanupCall is the single
 * place where they all return to idle.
 */
package vchat.common.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.launcher.ARouter;
import com.innotech.deercommon.bean.base.BaseResponse;
import com.kevin.core.app.KlCore;
import com.kevin.core.http.net.RestClient;
import com.kevin.core.http.net.RestClientBuilder;
import com.kevin.core.rxtools.RxTools;
import com.kevin.core.utils.LogUtil;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

import vchat.common.R;
import vchat.common.agora.AbsEngineRoomInfo;
import vchat.common.agora.VoiceEngineManager;
import vchat.common.entity.VideoMatchHangup;
import vchat.common.entity.matchvideo.MatchConfig;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.entity.response.VideoChargeResponse;
import vchat.common.event.MatchCountChangeEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.event.McnVideoChargeEvent;
import vchat.common.event.VideoCallEndEvent;
import vchat.common.greendao.user.UserBase;
import vchat.common.manager.UserManager;
import vchat.common.manager.VipManager;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.util.LogMonitor;
import vchat.common.util.LogMonitorTag;
import vchat.common.widget.CommonToast;

public class VideoMatchManager implements AbsEngineRoomInfo.EngineRoomListener {
    public UserBase userBase;
    public boolean ready = false;
    @Nullable
    MatchInfo matchInfo;
    /**
     * Copy-on-write, so a listener can add or remove listeners from inside onActionChanged while
     * notifyActionListeners is iterating; being a set, it also ignores a second add of the same
     * listener.
     */
    private Set<IMatchActionListener> actionListeners = new CopyOnWriteArraySet<>();
    long lastMatchTime;
    /**
     * Set only by chargeVideoSync after a normal charge, and only while the call is still live. It
     * stops chargeIfInCall from charging again and makes cleanupCall refresh VIP info.
     */
    boolean videoCharged = false;
    /**
     * While true, cancelMatch skips the server cancel request.
     */
    boolean downloadingVideo = false;
    /**
     * True while a normal charge request is in flight. chargeVideo uses it to block overlap, and
     * waitForCharging polls it.
     */
    boolean charging = false;
    /**
     * Holds only the latest action. Listeners read it on the main thread once setAction's message
     * 0 arrives.
     */
    VideoMatchActionEnum lastAction;
    /**
     * Filled by loadMatchConfig. isNormalMatch and checkMcnCharge return false or bail out while
     * it is null.
     */
    MatchConfig matchConfig;
    boolean matching = false;


    /**
     * True from enterVideoPage until cleanupCall. Charging requires it, and chargeVideoSync sets
     * videoCharged only while it holds.
     */
    boolean inVideoCall = false;
    /**
     * When this reports VIP, hasMatchQuota requires a sex filter, and onVideoCallEnd may post the
     * end event outside a billed call.
     */
    VipManager.VipInfo vipInfo;
    /**
     * True while an mcn charge request is in flight. chargeMcn skips ticks while it is set, and
     * waitForCharging polls it.
     */
    boolean mcnCharging = false;
    /**
     * Subscription for the one-second tick. stopTimer unsubscribes it but leaves the reference in
     * place.
     */
    Subscriber timer;
    /**
     * Incremented once per tick, and only for mcn matches. It is the clock that checkMcnCharge
     * compares with the billing begin time.
     */
    int elapsedSeconds = 0;
    long callTime = 0L;
    public VoiceStatus voiceStatus = null;
    /**
     * The duration in seconds last passed to waitForCharging, exposed through getCallDuration.
     */
    long callDuration;
    /**
     * Sum of getChargeCost over successful mcn charges. cleanupCall leaves it untouched, so only
     * setTotalCharged resets it.
     */
    int totalCharged;
    /**
     * Makes notifyCallEndIfNeeded consider posting an end event even when nothing is charging or
     * charged.
     */
    boolean pendingHangup = false;
    boolean mcnCharged = false;
    boolean hasCharged;
    private int freeMatchCount;

    /**
     * 匹配时的性别过滤，0：没过滤性别
     */
    int filterSex = 0;

    /**
     * Lazy holder: the JVM builds the instance once, on the first getInstance call, without any
     * explicit locking.
     */
    private static final class HOLDER {
        public static final VideoMatchManager instance = new VideoMatchManager();
    }

    boolean videoLoaded = false;
    /**
     * Set from a hangup response or a peer hangup, copied into VideoCallEndEvent as "ended", and
     * reset by startInCall and cleanupCall.
     */
    boolean validMatch = false;
    boolean inMatchingPage = false;

    /**
     * Engine room of the current call, with this manager registered as its listener. cleanupCall
     * unregisters it so a finished call stops delivering callbacks.
     */
    AbsEngineRoomInfo engineRoom = null;

    public static VideoMatchManager getInstance() {
        return VideoMatchManager.HOLDER.instance;
    }


    /**
     * Sends the match request on the calling thread before any local state changes, so an
     * exception from execute leaves matching false. The stored filterSex then feeds hasMatchQuota
     * for VIP users. The method returns true whenever it returns at all.
     */
    public boolean startMatch(int filterSex) {
        LogUtil.info("app_videomatch", "开始匹配：filter_sex:" + filterSex);
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("开始匹配：filter_sex:" + filterSex);
        RestClientBuilder builder = RestClient.builder();
        builder.params("filter_sex", filterSex);
        builder.url("/xchat/user/userApi/GetVideoMatchUsers");
        builder.build(BaseResponse.class).execute();
        markMatching();
        setAction(VideoMatchActionEnum.START_MATCHING);
        this.filterSex = filterSex;
        return true;
    }

    public void addActionListener(IMatchActionListener listener) {
        if (actionListeners != null) {
            actionListeners.add(listener);
        }
    }


    public void setFreeMatchCount(int remainingCount) {
        this.freeMatchCount = remainingCount;
    }

    public void setVipInfo(VipManager.VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }


    /**
     * Bound to the main looper, so listener callbacks, end-of-call cleanup and peer-drop handling
     * all run on the main thread whatever thread sent the message. Code 0 notifies listeners, 1
     * ends the call, and 2 handles a dropped peer.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LogUtil.debug("app_videomatch", "事件通知");
                notifyActionListeners();
            } else if (msg.what == 1) {
                LogUtil.debug("app_videomatch", "视频结束回收");
                onVideoCallEnd();
            } else if (msg.what == 2) {
                LogUtil.debug("app_videomatch", "对方掉线了");
                handlePeerHangUp(true, false, true);
            }
        }
    };

    private void notifyActionListeners() {
        if (actionListeners != null) {
            for (IMatchActionListener listener : actionListeners) {
                listener.onActionChanged(lastAction);
            }
        }
    }

    // 重置匹配状态
    private void resetMatchState() {
        matching = false;
        // Zero means no sex filter, which also makes a VIP user fail hasMatchQuota until a new
        // filter is set.
        filterSex = 0;
        downloadingVideo = false;
    }

    // 标记为正在匹配
    private void markMatching() {
        matching = true;
    }

    /**
     * Runs from message 1. Inside a billed call it delegates to notifyCallEndIfNeeded. Otherwise a
     * VIP with a live voice status gets the end event when the call lasted at least one whole
     * second: a start at 10,000 ms and a current time of 12,500 ms gives callTime 2, while
     * anything under 1,000 ms divides down to 0 and posts nothing.
     */
    private void onVideoCallEnd() {
        if (isInCall()) {
            LogUtil.info("app_videomatch", "afterCheckCharge");
            notifyCallEndIfNeeded();
        } else {
            LogUtil.info("app_videomatch", "onVideoCallEnd else");
            if (vipInfo != null && vipInfo.isVip() && voiceStatus != null) {
                callTime = (SystemClock.elapsedRealtime() - voiceStatus.getStartTime()) / 1000;
                LogUtil.debug("app_videomatch", "calltime:" + callTime);
                if (callTime > 0) {
                    LogUtil.debug("app_videomatch", "这是vip达到时间了，需要通知弹窗");
                    VideoCallEndEvent event = new VideoCallEndEvent();
                    event.setMatchInfo(matchInfo);
                    event.setEnded(validMatch);
                    EventBus.getDefault().post(event);
                }
            }
        }

        // Cleanup runs on both branches, so every message 1 returns the manager to idle.
        cleanupCall();
    }

    /**
     * refreshVip is checked first because videoCharged is cleared further down. The timer is
     * stopped before voiceStatus and matchInfo are nulled, so a late tick does not find
     * half-cleared state. The method finishes by posting LEAVE_VIDEO_PAGE to listeners.
     */
    private void cleanupCall() {
        if (videoCharged) {
            refreshVip();
        }
        stopTimer();
        voiceStatus = null;
        inVideoCall = false;
        matchInfo = null;
        videoCharged = false;
        charging = false;
        downloadingVideo = false;
        mcnCharging = false;
        mcnCharged = false;
        elapsedSeconds = 0;
        validMatch = false;
        callTime = 0L;
        filterSex = 0;
        if (engineRoom != null) {
            engineRoom.removeListener(this);
            engineRoom = null;
        }
        setAction(VideoMatchActionEnum.LEAVE_VIDEO_PAGE);
    }

    /**
     * The timer starts only if isInCall already holds. setMatchInfo, and for normal matches a
     * loaded config and quota, must come before this call, or the call runs with no billing timer.
     */
    private void startInCall() {
        inVideoCall = true;
        matching = false;
        downloadingVideo = false;
        validMatch = false;
        if (isInCall()) {
            startTimer();
        }
    }

    /**
     * anchorUid is only logged. The returned VoiceStatus stamps its start time at construction,
     * and every later call duration is measured from that stamp.
     */
    private VoiceStatus createVoiceStatus(long anchorUid, String voiceToken, String channelId) {
        LogUtil.debug("app_voice", "[" + anchorUid + "] [" + voiceToken + "][" + channelId + "]");
        boolean isMcn = UserManager.getInstance().getUserInfo().isMcnUser();
        return new VoiceStatus(VoiceEngineManager.getInstance().joinMatchChannel(channelId, voiceToken, false, isMcn));
    }

    /**
     * Posts the end event when at least one of the outer flags holds and, in addition, either a
     * normal or an mcn charge completed or the peer is an mcn user. If only charging or
     * pendingHangup is set and nothing was charged on a normal match, no event is posted.
     */
    private void notifyCallEndIfNeeded() {
        if (charging || videoCharged || pendingHangup || isMcnMatch()) {
            if (videoCharged || mcnCharged) {
                VideoCallEndEvent event = new VideoCallEndEvent();
                event.setMatchInfo(matchInfo);
                event.setEnded(validMatch);
                EventBus.getDefault().post(event);
            } else {
                if (isMcnMatch()) {
                    VideoCallEndEvent event = new VideoCallEndEvent();
                    event.setMatchInfo(matchInfo);
                    event.setEnded(validMatch);
                    EventBus.getDefault().post(event);
                }
            }

        }
    }

    /**
     * Called on every tick of a normal match. videoCharged limits it to one successful charge per
     * call, and because a failure only resets charging, the next tick tries again.
     */
    private void chargeIfInCall() {
        if (isInCall() && !videoCharged && !charging && inVideoCall) {
            chargeVideo();
        }
    }

    /**
     * charging is set on the calling thread before the background work starts, which closes the
     * window for a second tick to start another request. On success the server's free-match count
     * is broadcast through MatchCountChangeEvent.
     */
    private void chargeVideo() {
        if (charging) {
            return;
        }
        charging = true;
        LogUtil.info("app_videomatch", "开始扣费");
        RxTools2Kt.exec(new IExec<VideoChargeResponse>() {
            @Override
            public void onError(@NotNull LocaleException e) {
                charging = false;
            }

            @Override
            public VideoChargeResponse doInBackground() throws Exception {
                if (matchInfo != null) {
                    return chargeVideoSync(matchInfo.getChannelId());
                }
                return null;
            }

            @Override
            public void onSuccess(VideoChargeResponse response) {
                charging = false;
                if (response != null) {
                    MatchCountChangeEvent event = new MatchCountChangeEvent(response.getToday_free_match());
                    EventBus.getDefault().post(event);
                }
            }
        }, VideoMatchManager.class);
    }

    /**
     * Blocks the calling thread, polling every 200 ms for at most 10 rounds. If a charge is still
     * pending after roughly two seconds, it gives up and lets the caller continue. An interrupt is
     * printed and still counts as one round.
     */
    private void waitForCharging(long callDuration) {
        this.callDuration = callDuration;
        if (charging || mcnCharging) {
            LogUtil.info("app_videomatch", "等待扣费完成: mIsCharging:" + charging + " mIsMcnCharging:" + mcnCharging);
        }
        int count = 0;
        while (charging || mcnCharging) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            if (count >= 10) {
                break;
            }
        }
        LogUtil.info("app_videomatch", "扣费完成");
    }

    private void checkMcnCharge() {
        // Any failed precondition ends the check with no charge. When the peer is simply not an
        // mcn user, nothing is logged.
        if (matchInfo == null || matchInfo.getUserBase() == null || !matchInfo.getUserBase().isMcnUser() || matchConfig == null || getChargeCost() <= 0 || voiceStatus == null || !inVideoCall) {
            if (matchInfo == null) {
                LogUtil.info("app_videomatch", "match info null");
            } else if (matchInfo.getUserBase() == null) {
                LogUtil.info("app_videomatch", "match user base info null");
            } else if (matchConfig == null) {
                LogUtil.info("app_videomatch", "match config null");
            } else if (getChargeCost() <= 0) {
                LogUtil.info("app_videomatch", "mcn cost <= 0");
            } else if (voiceStatus == null) {
                LogUtil.info("app_videomatch", "curStatus null");
            } else if (!inVideoCall) {
                LogUtil.info("app_videomatch", "isInVideoCall false");
            }
            return;
        }

        // The first charge falls exactly at the begin time and then every 60 seconds after it.
        // With a begin time of 30, charges fire at ticks 30, 90 and 150. Because the tick
        // increments elapsedSeconds before this check, the count is never 0 here, so a begin time
        // of 0 first charges at tick 60.
        long startChargeTime = matchConfig.getMcnBillingBeginTime();
        LogUtil.info("app_videomatch", "check " + elapsedSeconds);
        if (elapsedSeconds == startChargeTime) {
            LogUtil.info("app_videomatch", "时间到了，第一次扣费");
            chargeMcn();
        } else if (elapsedSeconds > startChargeTime) {
            // 从第一次扣费开始已经过了n秒，如果能被60整除，那么就是扣费的时间点
            if ((elapsedSeconds - startChargeTime) % 60 == 0) {
                LogUtil.info("app_videomatch", "过了一分钟，再次扣费");
                chargeMcn();
            }
        }
    }

    /**
     * stopTimer runs first so a repeated call never leaves two intervals ticking. The normal and
     * mcn checks are independent, so one tick can run both when both match types hold. A tick's
     * exception is logged rather than thrown out of onTick.
     */
    private void startTimer() {
        LogUtil.info("app_videomatch", "start timer");
        stopTimer();
        timer = RxTools.interval(1, new RxTools.IRxInterval() {

            @Override
            public void onTick() {
                try {
                    if (isNormalMatch()) {
                        chargeIfInCall();
                    }
                    if (isMcnMatch()) {
                        ++elapsedSeconds;
                        checkMcnCharge();
                    }
                } catch (Exception e) {
                    LogUtil.info("app_videomatch", "onError :" + e.getMessage());
                }
            }

            @Override
            public void onError() {
                LogUtil.debug("app_videomatch", "onError");
            }

            @Override
            public void onComplete() {
            }
        });
    }


    public long getCallDuration() {
        return callDuration;
    }

    public int getTotalCharged() {
        return totalCharged;
    }


    private void stopTimer() {
        if (timer != null) {
            timer.unsubscribe();
        }
    }


    /**
     * Blocking request. Its result replaces matchConfig wholesale, and true is returned whenever
     * execute returns.
     */
    public boolean loadMatchConfig() {
        LogUtil.info("app_videomatch", "获取匹配配置信息");
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/user/userApi/GetVideoMatchConfig");
        this.matchConfig = builder.build(MatchConfig.class).execute();
        return true;
    }


    public VipManager.VipInfo getVipInfo() {
        return this.vipInfo;
    }

    public long getLastMatchTime() {
        return lastMatchTime;
    }

    public MatchConfig getMatchConfig() {
        return this.matchConfig;
    }

    @Nullable
    public MatchInfo getMatchInfo() {
        return matchInfo;
    }

    //挂断请求只执行网络接口，不清理其余的状态
    public void hangUpSilently(final String channelId, final long targetUserId, final int hangUpType) {
        try {
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("挂断（只调网络接口）");
            long callTime = 0;
            if (voiceStatus != null) {
                long callTime0 = (SystemClock.elapsedRealtime() - voiceStatus.getStartTime()) / 1000;
                callTime = callTime0;
            }
            RestClientBuilder builder = RestClient.builder();
            builder.url("/xchat/user/userApi/VideoMatchHangup");
            builder.params("channel_id", channelId);
            builder.params("target_user_id", targetUserId);
            builder.params("duration", callTime);
            builder.params("hang_up_type", hangUpType);
            VideoMatchHangup response = builder.build(VideoMatchHangup.class).execute();
            validMatch = response.isValidMatch();
        } catch (Exception ignore) {

        }

    }

    /**
     * Local teardown with no network request: it stops the timer, clears the flags and posts
     * LEAVE_VIDEO_PAGE.
     */
    public void resetCall() {
        matchInfo = null;
        cleanupCall();
    }

    //挂断请求，清空对应状态
    public boolean hangUpVideoCallSync(final String channelId, final long targetUserId) {
        LogUtil.info("app_videomatch", "准备调挂断接口");
        long callTime = 0;
        if (voiceStatus != null) {
            long callTime0 = (SystemClock.elapsedRealtime() - voiceStatus.getStartTime()) / 1000;
            callTime = callTime0;
        }
        if (matchInfo != null) {
            LogUtil.info("app_videomatch", "挂断视频,时长：" + callTime);
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("hangUpVideoCallSync 挂断视频,时长：" + callTime);
            try {
                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat/user/userApi/VideoMatchHangup");
                builder.params("channel_id", channelId);
                builder.params("target_user_id", targetUserId);
                builder.params("duration", callTime);
                builder.params("hang_up_type", 1);
                VideoMatchHangup response = builder.build(VideoMatchHangup.class).execute();
                validMatch = response.isValidMatch();
            } catch (Exception e) {
                LogUtil.info("app_videomatch", "handup error:" + e.getMessage());
            }
        }
        leaveVoiceChannel();
        waitForCharging(callTime);
        handler.sendEmptyMessage(1);
        return true;
    }

    public boolean getInVideoCall() {
        return this.inVideoCall;
    }

    /**
     * True for a normal or an mcn match. Both the timer start and the choice of end-of-call event
     * depend on it.
     */
    public boolean isInCall() {
        return isNormalMatch() || isMcnMatch();
    }

    private boolean isMcnMatch() {
        return this.matchInfo != null && matchInfo.getUserBase() != null && matchInfo.getUserBase().isMcnUser();
    }

    /**
     * A match is normal only when matchInfo and matchConfig exist, the scene is 0 and
     * hasMatchQuota holds. For example, a VIP with filterSex 0 fails here, so no normal charge
     * runs for that call.
     */
    public boolean isNormalMatch() {
        return this.matchInfo != null && matchConfig != null
                && this.hasMatchQuota() && this.matchInfo.getScene() == 0;
    }

    public boolean getVideoLoaded() {
        return videoLoaded;
    }


    public boolean getHasCharged() {
        return this.hasCharged;
    }

    public boolean isMatching() {
        return this.matching;
    }

    /**
     * Must run before enterVideoPage so that durations and setVoiceEnabled have a voice status. It
     * registers this manager for engine callbacks but does not start the timer.
     */
    public VoiceStatus startVoiceEngine(long anchorUid, String voiceToken, String channelId) {
        voiceStatus = createVoiceStatus(anchorUid, voiceToken, channelId);
        engineRoom = voiceStatus.getEngineRoom();
        engineRoom.addListener(this);
        return this.voiceStatus;
    }

    public void leaveVoiceChannel() {
        VoiceEngineManager.getInstance().leaveChannel();
    }


    /**
     * synchronized on the manager, like chargeVideoSync, so at most one of the two blocking charge
     * requests runs at a time. random_key takes the current wall-clock millis, giving each request
     * a new value. matchInfo and its user base must be non-null.
     */
    public synchronized BaseResponse chargeMcnSync(String channelId) {
        LogUtil.info("app_videomatch", "mcnVideoChargeSync 开始mcn扣费 channelId:" + channelId);
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("扣费");
        RestClientBuilder builder = RestClient.builder();
        builder.params("channel_id", channelId);
        builder.params("to_user_id", this.matchInfo.getUserBase().getUserId());
        builder.params("random_key", String.valueOf(System.currentTimeMillis()));
        builder.params("is_video", 1);
        builder.url("/xchat.paycenter/payCenterApi/costByTime");
        return builder.build(BaseResponse.class).execute();
    }

    /**
     * Only a dropped peer reacts. Message 2 leads to handlePeerHangUp, which reports the hangup
     * with type 2.
     */
    @Override
    public void onUserOffline(long uid, boolean dropped) {
        if (dropped) {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onUserJoined(long uid) {

    }

    @Override
    public void onJoinSuccess(long uid) {

    }

    @Override
    public void onConnectionLost(int reason) {
        onConnectionLost();
    }

    /**
     * Follows the same sequence as hangUpVideoCallSync: hangup type 1 when a match exists, then
     * leave, wait and message 1. The difference is that request errors are swallowed without a log
     * line.
     */
    public boolean hangUpWithoutClosing(final String channelId, final long targetUserId) {
        LogUtil.info("app_videomatch", "准备调停止画面挂断接口，不需要关闭页面");
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("准备调停止画面挂断接口，不需要关闭页面");
        long callDuration = 0;
        if (voiceStatus == null) {
            callDuration = 0;
        } else {
            callDuration = (SystemClock.elapsedRealtime() - voiceStatus.getStartTime()) / 1000;
        }
        if (this.matchInfo != null) {
            LogUtil.info("app_videomatch", "挂断视频,时长：" + callDuration);
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("挂断视频,时长：" + callDuration);
            try {
                RestClientBuilder builder = RestClient.builder();
                builder.url("/xchat/user/userApi/VideoMatchHangup");
                builder.params("channel_id", channelId);
                builder.params("target_user_id", targetUserId);
                builder.params("duration", callDuration);
                builder.params("hang_up_type", 1);
                VideoMatchHangup response = builder.build(VideoMatchHangup.class).execute();
                validMatch = response.isValidMatch();
            } catch (Exception ignore) {

            }
        }
        leaveVoiceChannel();
        waitForCharging(callDuration);
        handler.sendEmptyMessage(1);
        return true;
    }

    /**
     * Blocking refusal request. It changes no local state.
     */
    public void refuseMatch(final String channelId, final long targetUserId) {
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("拒绝（只调网络接口）");
        RestClientBuilder builder = RestClient.builder();
        builder.url("/xchat/user/userApi/VideoMatchRefuse");
        builder.params("channel_id", channelId);
        builder.params("target_user_id", targetUserId);
        builder.build(BaseResponse.class).execute();
    }

    /**
     * Requires a current match with a user base, since both are dereferenced. Unlike the hangup
     * paths, it does not wait for charges before sending message 1.
     */
    public void refuseCurrentMatch() {
        refuseMatch(this.matchInfo.getChannelId(), this.matchInfo.getUserBase().getUserId());
        leaveVoiceChannel();
        handler.sendEmptyMessage(1);
    }

    public void onPeerHangUp(boolean isValidMatch) {
        LogUtil.info("app_videomatch", "对方挂断了,isValidMatch:" + isValidMatch);
        handlePeerHangUp(false, isValidMatch, false);
    }

    /**
     * With hangupRemote true this side sends the hangup, with type 2 when hangUpType is true and 1
     * otherwise. With it false, validMatch comes from the caller instead. Success and error both
     * post MatchVideoHangupEvent and message 1, so the call is torn down either way.
     */
    public void handlePeerHangUp(final boolean hangupRemote, final boolean isValidMatch, final boolean hangUpType) {
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("对方挂断了");
        RxTools2Kt.exec(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                if (!hangupRemote) {
                    validMatch = isValidMatch;
                }
                if (matchInfo != null && hangupRemote) {
                    // matchInfo is checked for null, but its user base is dereferenced without a
                    // check.
                    hangUpSilently(matchInfo.getChannelId(), matchInfo.getUserBase().getUserId(), hangUpType ? 2 : 1);
                }
                leaveVoiceChannel();
                long callTime = 0;
                if (voiceStatus != null) {
                    long callTime0 = (SystemClock.elapsedRealtime() - voiceStatus.getStartTime()) / 1000;
                    callTime = callTime0;
                }
                waitForCharging(callTime);
                return null;
            }

            @Override
            public void onSuccess(Object response) {
                LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("对方挂断了,退出");
                MatchVideoHangupEvent event = new MatchVideoHangupEvent();
                EventBus.getDefault().post(event);
                handler.sendEmptyMessage(1);
            }

            public void onError(@NotNull LocaleException e) {
                MatchVideoHangupEvent event = new MatchVideoHangupEvent();
                EventBus.getDefault().post(event);
                handler.sendEmptyMessage(1);
            }
        }, VideoMatchManager.class);
    }

    public void removeActionListener(IMatchActionListener actionListener) {
        if (actionListeners != null) {
            actionListeners.remove(actionListener);
        }
    }

    public void setDownloadingVideo(boolean isDownloading) {
        this.downloadingVideo = isDownloading;
    }

    public void setPendingHangup(boolean pendingHangup) {
        this.pendingHangup = pendingHangup;
    }

    public void setVideoLoaded(boolean loaded) {
        this.videoLoaded = loaded;
    }

    public void setInMatchingPage(boolean inMatchingPage) {
        this.inMatchingPage = inMatchingPage;
    }

    public boolean isInMatchingPage() {
        return inMatchingPage;
    }


    /**
     * Because lastAction is a single field, two setAction calls made before the handler runs both
     * deliver the later action, and listeners never see the earlier one.
     */
    public void setAction(VideoMatchActionEnum action) {
        this.lastAction = action;
        handler.sendEmptyMessage(0);
    }

    public void setMatchInfo(MatchInfo matchInfo) {
        this.matchInfo = matchInfo;
    }

    /**
     * A server cancel is sent only when no video download is under way. Local reset and
     * CANCEL_MATCHINTG follow regardless, and the method always returns true.
     */
    public boolean cancelMatch() {
        LogUtil.info("app_videomatch", "取消匹配 是否在下载视频中：" + downloadingVideo);
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("取消匹配 是否在下载视频中：" + downloadingVideo);
        if (!downloadingVideo) {
            RestClientBuilder builder = RestClient.builder();
            builder.url("/xchat/user/userApi/VideoMatchCancel");
            builder.build(BaseResponse.class).execute();
        }
        resetMatchState();
        setAction(VideoMatchActionEnum.CANCEL_MATCHINTG);
        return true;
    }

    public void setHasCharged(boolean hasCharged) {
        this.hasCharged = hasCharged;
    }


    public void setTotalCharged(int totalCharged) {
        this.totalCharged = totalCharged;
    }

    /**
     * Acts only while matching. The toast shows on the calling thread, and cancelMatch runs in
     * background work because its request blocks.
     */
    public void onHomeBackground() {
        LogUtil.debug("app_videomatch", "home去后台了");
        if (isMatching()) {
            LogUtil.debug("app_videomatch", "home去后台了取消匹配");
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("home去后台了取消匹配");
            CommonToast.show(KlCore.getContext().getString(R.string.you_left_videomatch));
            RxTools2Kt.exec(new IExec<Object>() {
                @Override
                public Object doInBackground() throws Exception {
                    cancelMatch();
                    return null;
                }

                @Override
                public void onSuccess(Object response) {

                }

                public void onError(@NotNull LocaleException e) {
                }
            }, VideoMatchManager.class);
        }
    }

    public interface IMatchActionListener {
        void onActionChanged(VideoMatchActionEnum action);
    }

    public void setLastMatchTime(long userBaserTime) {
        this.lastMatchTime = userBaserTime;
    }


    /**
     * Per-call voice state. startTime comes from elapsedRealtime, a monotonic clock, so dividing
     * the difference by 1000 gives whole seconds that a wall-clock change cannot skew.
     */
    public static final class VoiceStatus {

        private final AbsEngineRoomInfo engineRoom;
        private final long startTime;
        @Nonnull
        private MutableLiveData<Boolean> mutedLive = new MutableLiveData<>(false);

        /** Whether an earphone is plugged in; null until known. */
        private final MutableLiveData<Boolean> earphone = new MutableLiveData<>();

        public MutableLiveData<Boolean> getEarphone() {
            return this.earphone;
        }

        public LiveData<Boolean> getMutedLive() {
            return this.mutedLive;
        }

        public AbsEngineRoomInfo getEngineRoom() {
            return this.engineRoom;
        }

        public long getStartTime() {
            return this.startTime;
        }

        /**
         * postValue applies the value on the main thread later, so getValue called right
         * afterwards can still return the old state.
         */
        public void setMuted(boolean muted) {
            mutedLive.postValue(muted);
        }

        private VoiceStatus(AbsEngineRoomInfo engineRoom) {
            this.startTime = SystemClock.elapsedRealtime();
            this.mutedLive = new MutableLiveData<>(false);
            this.engineRoom = engineRoom;
        }

    }


    public void setVoiceEnabled(boolean enabled) {
        // Needs a started voice engine, since voiceStatus is dereferenced. mutedLive stores the
        // opposite of the enabled flag.
        if (this.voiceStatus.getMutedLive().getValue() == !enabled) {
            return;
        }
        VoiceEngineManager.getInstance().muteLocalAudio(!enabled);
        this.voiceStatus.setMuted(!enabled);
    }


    /**
     * Opens the video route first, then marks the call active, which starts the timer when a match
     * is set. Listeners receive ENTER_VIDEO_PAGE last.
     */
    public void enterVideoPage(Context context) {
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("去视频页面了");
        ARouter.getInstance().build("/video/data").navigation(context);
        startInCall();
        setAction(VideoMatchActionEnum.ENTER_VIDEO_PAGE);
    }

    /**
     * Posts the hangup event immediately on the calling thread. forceLeave blocks in
     * waitForCharging, so it runs in background work.
     */
    public void onConnectionLost() {
        LogUtil.info("app_videomatch", "连接丢失挂断");
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("连接丢失挂断");
        MatchVideoHangupEvent event = new MatchVideoHangupEvent();
        EventBus.getDefault().post(event);
        RxTools2Kt.exec(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                forceLeave();
                return null;
            }

            @Override
            public void onSuccess(Object response) {

            }

            public void onError(@NotNull LocaleException e) {

            }
        }, VideoMatchManager.class);
    }

    /**
     * Always sends the hangup with type 3, even without a match, using the call length in seconds.
     * It then calls cleanupCall directly on the calling thread instead of sending message 1, so
     * onVideoCallEnd and its end events are skipped on this path.
     */
    public boolean forceHangUp(String channelId, long targetUserId) {
        long callTime = 0;
        if (voiceStatus != null) {
            callTime = (SystemClock.elapsedRealtime() - voiceStatus.getStartTime()) / 1000;
        }
        LogUtil.info("app_videomatch", "挂断视频");
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("forceHangUpVideoCallSync 挂断视频，时长：" + callTime);
        try {
            RestClientBuilder builder = RestClient.builder();
            builder.url("/xchat/user/userApi/VideoMatchHangup");
            builder.params("channel_id", channelId);
            builder.params("target_user_id", targetUserId);
            builder.params("duration", callTime);
            builder.params("hang_up_type", 3);
            VideoMatchHangup response = builder.build(VideoMatchHangup.class).execute();
            validMatch = response.isValidMatch();
        } catch (Exception ignore) {
        }
        leaveVoiceChannel();
        waitForCharging(callTime);
        cleanupCall();
        return true;
    }

    /**
     * Skips the hangup request entirely. Passing 0 to waitForCharging also sets callDuration to 0.
     */
    public void forceLeave() {
        LogUtil.info("app_videomatch", "强制离开");
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("强制离开");
        leaveVoiceChannel();
        waitForCharging(0);
        handler.sendEmptyMessage(1);
    }

    /**
     * Per-charge cost taken from the peer's videoChargeNum. It is 0 without a match or user base,
     * and checkMcnCharge treats 0 as no mcn billing.
     */
    public int getChargeCost() {
        if (this.matchInfo == null || matchInfo.getUserBase() == null) {
            return 0;
        } else {
            return this.matchInfo.getUserBase().getVideoChargeNum();
        }
    }


    public int getFreeMatchCount() {
        return freeMatchCount;
    }

    /**
     * Returns null without a request once the call is already charged. videoCharged is set only if
     * the call is still live with a match when the response returns, so if the call ended during
     * the request the flag stays false.
     */
    public synchronized VideoChargeResponse chargeVideoSync(final String channelId) {
        if (!videoCharged) {
            LogUtil.info("app_videomatch", "开始扣费 channelId:" + channelId);
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("videoMatchChargeSync 开始扣费 channelId:" + channelId);
            RestClientBuilder builder = RestClient.builder();
            builder.params("channel_id", channelId);
            builder.url("/xchat/user/userApi/VideoMatchCharge");
            VideoChargeResponse response = builder.build(VideoChargeResponse.class).execute();
            if (this.inVideoCall && this.matchInfo != null) {
                videoCharged = true;
            }
            return response;
        }
        return null;
    }

    /**
     * The mcnCharging guard allows one mcn charge at a time; a tick arriving while it is set is
     * logged and skipped.
     */
    private void chargeMcn() {
        if (mcnCharging) {
            LogUtil.info("app_videomatch", "is mcn charging:" + mcnCharging);
            return;
        }
        mcnCharging = true;
        RxTools2Kt.exec(new IExec<BaseResponse>() {
            @Override
            public void onError(@NotNull LocaleException e) {
                LogUtil.info("app_videomatch", "mcn 匹配扣费失败：" + e.getMessage() + " code:" + e.getCode());
                mcnCharging = false;
                // Codes 6024 and 6000 post McnVideoChargeEvent and keep the call, 6011 is only
                // logged, and any other code ends the call through handleChargeFailure.
                if (e.getCode() == 6024 || e.getCode() == 6000) {
                    McnVideoChargeEvent event = new McnVideoChargeEvent();
                    EventBus.getDefault().post(event);
                } else if (e.getCode() != 6011) {
                    handleChargeFailure();
                }
            }

            @Override
            public BaseResponse doInBackground() throws Exception {
                if (matchInfo != null) {
                    return chargeMcnSync(matchInfo.getChannelId());
                }
                return null;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                LogUtil.info("app_videomatch", "mcn 匹配扣费完成");
                mcnCharging = false;
                mcnCharged = true;
                // Reads the cost at success time. With a cost of 20, three successful charges
                // raise the total by 60.
                totalCharged += getChargeCost();
                VideoMatchManager.getInstance().setHasCharged(true);
            }
        });
    }

    /**
     * matchInfo is checked again inside the background work because the call may have been cleaned
     * up in the meantime. The hangup goes out with type 1, and MatchVideoHangupEvent is posted on
     * both success and error.
     */
    private void handleChargeFailure() {
        LogUtil.info("app_videomatch", "扣费失败了，关闭");
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("扣费失败了，关闭");
        if (matchInfo != null && matchInfo.getUserBase() != null) {
            RxTools2Kt.exec(new IExec<Object>() {
                @Override
                public Object doInBackground() throws Exception {
                    if (matchInfo != null && matchInfo.getUserBase() != null) {
                        hangUpVideoCallSync(matchInfo.getChannelId(), matchInfo.getUserBase().getUserId());
                    }
                    return null;
                }

                @Override
                public void onSuccess(Object response) {
                    LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("扣费失败了，关闭退出");
                    MatchVideoHangupEvent event = new MatchVideoHangupEvent();
                    EventBus.getDefault().post(event);
                }

                public void onError(@NotNull LocaleException e) {
                    MatchVideoHangupEvent event = new MatchVideoHangupEvent();
                    EventBus.getDefault().post(event);
                }
            }, VideoMatchManager.class);
        }
    }

    /**
     * Runs VipManager.getVipInfo in background work. Its result and any error are ignored here.
     */
    private void refreshVip() {
        RxTools2Kt.exec(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                VipManager.getInstance().getVipInfo();
                return null;
            }

            @Override
            public void onSuccess(Object response) {
            }

            public void onError(@NotNull LocaleException e) {
            }
        }, VideoMatchManager.class);
    }


    /**
     * When vipInfo.isVip() is true, a match counts as normal only with a sex filter set. cleanupCall
     * and resetMatchState put filterSex back to 0.
     */
    private boolean hasMatchQuota() {
        if (this.vipInfo != null && vipInfo.isVip()) {
            return this.filterSex != 0;
        } else {
            return true;
        }
    }
}
