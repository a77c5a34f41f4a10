/*
 * Turns incoming match-call IM messages into one of three outcomes: opening the match video page,
 * ending the current match call when the peer hangs up, or declining the match. A message flows
 * from onMatchMessageReceived through handleMatchCall, an optional video download, enterMatchRoom
 * and dispatchMatchVideo, and ends in handleMatchWhenIdle or a decline call. All call and page
 * state is read from and written to the VideoMatchManager singleton, such as inVideoCall, the
 * current MatchInfo and the downloading flag. The int type, 0 for an MCN start and 1 for a direct
 * enter, is carried along so a declined match uses refuseMatch or hangUpSilently. Background work
 * goes through RxTools2Kt.exec, whose onSuccess or onError continues the flow.
 */
package vchat.common.video;

import android.text.TextUtils;

import com.kevin.core.app.AppManager;
import com.kevin.core.app.KlCore;
import com.kevin.core.utils.AppUtils;
import com.kevin.core.utils.LogUtil;
import com.kevin.core.utils.MD5;

import io.rong.imlib.model.MessageContent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import vchat.common.R;
import vchat.common.entity.matchvideo.MatchInfo;
import vchat.common.event.MatchVideoEvent;
import vchat.common.event.MatchVideoHangupEvent;
import vchat.common.greendao.im.ImMatchCallMessageBean;
import vchat.common.manager.DownloadHelper;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;
import vchat.common.provider.ProviderFactory;
import vchat.common.util.LogMonitor;
import vchat.common.util.LogMonitorTag;
import vchat.common.voice.manager.RoomManager;
import vchat.common.widget.CommonToast;

public class VideoMatchMessageManager {
    /**
     * Holder-class idiom: INSTANCE is built when HOLDER is first loaded, on the first getInstance
     * call, and the JVM's class initialization makes that creation happen once.
     */
    private static final class HOLDER {
        public static final VideoMatchMessageManager INSTANCE = new VideoMatchMessageManager();
    }

    public static VideoMatchMessageManager getInstance() {
        return HOLDER.INSTANCE;
    }

    /**
     * The content is cast straight to ImMatchCallMessageBean, so any other MessageContent type
     * throws here. A call type other than the three handled below is only logged and dropped.
     */
    public void onMatchMessageReceived(final MessageContent content, int left, long sentTime) {
        ImMatchCallMessageBean bean = (ImMatchCallMessageBean) content;
        LogUtil.info("dev_videomatch", " 来了视频匹配的消息:" + bean.toString() + " leftCount:" + left + " senttime:" + sentTime);
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("来了视频匹配的消息：" + bean.toString() + " leftCount:" + left + " senttime:" + sentTime);
        if (left > 0) {
            return;//只处理最后一条消息
        }
        if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_MCN_START) {
            LogUtil.debug("dev_videomatch", "达人收到匹配视频消息");
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("达人收到匹配视频消息");
            // Type 0 marks the MCN-start path and is later used to choose refuseMatch when the
            // match has to be declined.
            handleMatchCall(bean, 0);
        } else if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_END) {//挂断
            // A hang-up ends the call only if its channel is the one currently in a call. An end
            // message for any other channel, or one that arrives when no call is active, is only
            // logged.
            if (isCurrentMatchChannel(bean)) {
                LogUtil.debug("dev_videomatch", "收到对方挂断消息");
                LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("收到对方挂断消息");
                VideoMatchManager.getInstance().onPeerHangUp(bean.is_valid_match);
            } else {
                LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("在通话的时候来了个挂断的消息，但不在一个频道，channelId:" + bean.channelId);
                LogUtil.debug("dev_video", "在通话的时候来了个挂断的消息，但不在一个频道，channelId:" + bean.channelId);
            }
        } else if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_DERECT_ENTER) {//匹配成功，直接进入视频
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("匹配成功，直接进入");
            // A direct-enter message is acted on only while the matching page is showing. If the
            // user has already left that page, the match is ignored.
            if (VideoMatchManager.getInstance().isInMatchingPage()) {
                handleMatchCall(bean, 1);
            } else {
                LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("不在匹配页面，消息忽略");
                LogUtil.debug("dev_videomatch", "不在匹配页面，消息忽略");
            }

        }
    }

    /**
     * 处理匹配消息
     */
    private void handleMatchCall(final ImMatchCallMessageBean bean, final int type) {
        // Only a direct-enter message with a non-empty video_url downloads the clip first. An MCN
        // start, or a direct enter without a URL, goes straight to the room.
        if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_DERECT_ENTER && !TextUtils.isEmpty(bean.video_url)) {//免费的，是小视频
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("是小视频");
            downloadVideoThenEnter(bean, type);
        } else {
            enterMatchRoom(bean, type);
        }
    }

    /**
     * 当前的消息是不是属于本次视频通话
     */
    private boolean isCurrentMatchChannel(final ImMatchCallMessageBean bean) {
        // Both checks must pass: a call must be in progress and its MatchInfo must have the same
        // channel id as the message.
        if (VideoMatchManager.getInstance().inVideoCall) {
            MatchInfo info = VideoMatchManager.getInstance().getMatchInfo();
            if (info != null && bean.channelId.equals(info.getChannelId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载小视频，然后进入房间
     */
    private void downloadVideoThenEnter(final ImMatchCallMessageBean bean, final int type) {
        String videoUrl = bean.video_url;
        // The flag is set before the asynchronous download starts. It is cleared in the callbacks
        // below only while the matching page is still shown.
        VideoMatchManager.getInstance().setDownloadingVideo(true);
        RxTools2Kt.exec(new IExec<String>() {
            @Override
            public String doInBackground() throws Exception {
                DownloadHelper helper = new DownloadHelper();
                // The cache file name is the MD5 of the URL, so the same URL always maps to the
                // same file in the app cache directory.
                File file = new File(KlCore.getContext().getCacheDir().getAbsolutePath(), MD5.encode(videoUrl));
                LogUtil.debug("dev_videomatch", "下载" + file);
                helper.download(videoUrl, file);
                LogUtil.debug("dev_videomatch", "下载成功 地址:" + file.getAbsolutePath());
                return file.getAbsolutePath();
            }

            @Override
            public void onSuccess(String videoUrl) {
                if (VideoMatchManager.getInstance().isInMatchingPage()) {
                    // The remote URL is swapped for the local file path, so toMatchInfo hands the
                    // downloaded file to the match page. This parameter shadows the outer
                    // videoUrl.
                    bean.video_url = videoUrl;
                    VideoMatchManager.getInstance().setDownloadingVideo(false);
                    enterMatchRoom(bean, type);
                } else {
                    LogUtil.debug("dev_videomatch", "已经取消了");
                }
            }

            @Override
            public void onError(@NotNull LocaleException e) {
                if (VideoMatchManager.getInstance().isInMatchingPage()) {
                    VideoMatchManager.getInstance().setDownloadingVideo(false);
                    // After a failed download the room is still entered. bean.video_url was never
                    // replaced, so it keeps the original remote URL.
                    enterMatchRoom(bean, type);
                } else {
                    LogUtil.debug("dev_videomatch", "已经取消了");
                }
            }
        }, VideoMatchMessageManager.class);
    }

    private void enterMatchRoom(final ImMatchCallMessageBean bean, int type) {
        // A new match during an active call always hangs up the current one first, whether the
        // channel is the same or different.
        if (isAlreadyInVideo(bean)) {//已经在视频了
            hangupCurrentAndEnter(bean, type);
        } else {
            LogUtil.debug("dev_videomatch", "匹配成功，进入房间");
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("匹配成功，进入房间");
            dispatchMatchVideo(toMatchInfo(bean), type);
        }
    }

    //已经在通话过程中了，又来了个匹配
    private boolean isAlreadyInVideo(final ImMatchCallMessageBean bean) {
        if (VideoMatchManager.getInstance().inVideoCall) {
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("已经在视频了，又来一个");
            LogUtil.info("dev_videomatch", "已经在视频了，又来一个");
            MatchInfo info = VideoMatchManager.getInstance().getMatchInfo();
            if (info != null) {
                if (bean.channelId.equals(info.getChannelId())) {
                    LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("有一个视频在同一个频道，先退出再加入");
                    LogUtil.info("dev_videomatch", "有一个视频在同一个频道，先退出再加入");
                } else {
                    LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("有一个视频在不同频道，先退出再加入，老channelId:" + info.getChannelId());
                    LogUtil.info("dev_videomatch", "有一个视频在不同频道，先退出再加入，老channelId:" + info.getChannelId());
                }
                return true;
            }
        }
        return false;
    }

    private void hangupCurrentAndEnter(final ImMatchCallMessageBean bean, final int type) {
        // MatchInfo is read again here. If it is null by now, the hang-up is skipped and the new
        // match is dispatched directly.
        final MatchInfo current = VideoMatchManager.getInstance().getMatchInfo();
        if (current != null) {
            LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("挂断当前视频");
            MatchVideoHangupEvent event = new MatchVideoHangupEvent();
            // The hang-up event is posted before the server-side force hang-up. Both callbacks
            // then dispatch the new match, so it is entered whether or not forceHangUp succeeded.
            EventBus.getDefault().post(event);
            RxTools2Kt.exec(new IExec<Object>() {
                @Override
                public Object doInBackground() throws Exception {
                    VideoMatchManager.getInstance().forceHangUp(current.getChannelId(), current.getUserBase().getUserId());
                    return Boolean.TRUE;
                }

                @Override
                public void onSuccess(Object o) {
                    MatchInfo info = toMatchInfo(bean);
                    dispatchMatchVideo(info, type);
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                    MatchInfo info = toMatchInfo(bean);
                    dispatchMatchVideo(info, type);
                }
            }, VideoMatchMessageManager.class);

        } else {
            MatchInfo info = toMatchInfo(bean);
            dispatchMatchVideo(info, type);
        }
    }

    /**
     * Checks run in order: a vchat call in progress declines the match, being in a live room
     * leaves the room first, and otherwise the user is treated as idle.
     */
    private void dispatchMatchVideo(final MatchInfo info, int type) {
        if (ProviderFactory.getInstance().getCallProvider().getCallStatus()) {//在vchat的通话过程中
            // Type 0 (MCN start) is refused. Type 1 (direct enter) is hung up silently.
            if (type == 0) {
                rejectMatchVideo(info);
            } else {
                hangupMatchVideo(info);
            }
        } else if (RoomManager.getInstance().isInRoom() && RoomManager.getInstance().getRoomInfo() != null) {//在直播间停留过
            // The live room is left before entering the match. If leaving fails, the match is
            // declined the same way as when busy.
            RxTools2Kt.exec(new IExec<Object>() {
                @Override
                public Object doInBackground() throws Exception {
                    // The leaveRoom result is returned only so the task has a value; onSuccess
                    // ignores it.
                    return RoomManager.getInstance().leaveRoom(RoomManager.getInstance().getRoomInfo());
                }

                @Override
                public void onSuccess(Object o) {
                    // The toast tells the user they left the chat room, and the match then goes on
                    // as if the user were idle.
                    CommonToast.show(KlCore.getContext().getString(R.string.you_left_chatroom));
                    handleMatchWhenIdle(info, type);
                }

                @Override
                public void onError(@NotNull LocaleException e) {
                    if (type == 0) {
                        rejectMatchVideo(info);
                    } else {
                        hangupMatchVideo(info);
                    }
                }
            }, VideoMatchMessageManager.class);
        } else {
            handleMatchWhenIdle(info, type);
        }
    }

    /**
     * 又一个达人要和我视频了，我现在空闲
     */
    private void handleMatchWhenIdle(MatchInfo info, int type) {
        // The match goes ahead when the app is in the foreground, or when there is no current
        // activity at all. It is declined only when the app is in the background with an activity
        // present.
        if (!AppUtils.isAppBackground(KlCore.getContext()) || AppManager.getInstance().currentActivity() == null) {//前台
            // The event is posted and the match info is stored before the page opens, so
            // enterVideoPage can read the new info. The activity passed in may be null when the
            // foreground test passed only because there was no current activity.
            MatchVideoEvent event = new MatchVideoEvent();
            EventBus.getDefault().post(event);
            VideoMatchManager.getInstance().setMatchInfo(info);
            VideoMatchManager.getInstance().enterVideoPage(AppManager.getInstance().currentActivity());
        } else {
            if (type == 0) {
                rejectMatchVideo(info);
            } else {
                hangupMatchVideo(info);
            }
        }
    }

    //忙线
    private void rejectMatchVideo(final MatchInfo info) {
        // Both callbacks are empty, so a failed refuseMatch is not retried or shown to the user.
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("我在视频通话过程中来的匹配视频，直接拒绝了");
        RxTools2Kt.exec(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                VideoMatchManager.getInstance().refuseMatch(info.getChannelId(), info.getUserBase().getUserId());
                return true;
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {
            }
        }, VideoMatchMessageManager.class);
    }

    private void hangupMatchVideo(final MatchInfo info) {
        LogMonitor.getInstance().withTag(LogMonitorTag.VIDEO_MATCH).log("我在视频通话过程中来的匹配视频，直接挂断");
        // As with rejectMatchVideo, the outcome of hangUpSilently is ignored in both callbacks.
        RxTools2Kt.exec(new IExec<Object>() {
            @Override
            public Object doInBackground() throws Exception {
                VideoMatchManager.getInstance().hangUpSilently(info.getChannelId(), info.getUserBase().getUserId(),
                        3);
                return Boolean.TRUE;
            }

            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onError(@NotNull LocaleException e) {

            }
        }, VideoMatchMessageManager.class);

    }

    /**
     * Copies the channel, coin, token and user from the message. Scene and video fields are set
     * only for the two match call types, so other types keep MatchInfo's defaults.
     */
    private MatchInfo toMatchInfo(ImMatchCallMessageBean bean) {
        MatchInfo info = new MatchInfo();
        info.setChannelId(bean.channelId);
        info.setGiveCoin(bean.give_x_coin);
        info.setToken(bean.room_token);
        info.setUserBase(bean.user);
        if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_MCN_START) {
            info.setScene(1);
        } else if (bean.callType == ImMatchCallMessageBean.CallType.MATCH_CALL_DERECT_ENTER) {
            info.setVideoUrl(bean.video_url);
            info.setPlaySecond(bean.close_second);
            info.setScene(0);//0,免费
            //判断是否是最后一次免费,如果免费匹配总数等于1，说明是最后一次免费
            info.setLastFreeMatch(VideoMatchManager.getInstance().getFreeMatchCount() == 1);

        }
        return info;
    }
}
