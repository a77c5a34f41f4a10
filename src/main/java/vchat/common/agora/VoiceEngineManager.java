package vchat.common.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.kevin.core.app.KlCore;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;

import vchat.common.R;
import vchat.common.entity.response.UserInfo;
import vchat.common.manager.UserManager;

/**
 * The app's one RTC engine: joins and leaves the call channel, mutes the microphone and gives the local
 * camera view. The engine's reports reach the joined channel's AbsEngineRoomInfo on the main thread.
 */
public class VoiceEngineManager {
    private static final VoiceEngineManager INSTANCE = new VoiceEngineManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RtcEngine engine;
    private volatile AbsEngineRoomInfo room;
    private volatile VoiceEngineListener listener;
    private volatile long[] voiceUsers = new long[0];
    private final java.util.Set<Long> speaking = new java.util.HashSet<>();

    public static VoiceEngineManager getInstance() {
        return INSTANCE;
    }

    private synchronized RtcEngine engine() {
        if (engine == null) {
            Context context = KlCore.getContext();
            engine = RtcEngine.create(context, context.getString(R.string.agora_app_id), new IRtcEngineEventHandler() {
                @Override
                public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                    post(channel, r -> r.notifyJoinSuccess(uid));
                }

                @Override
                public void onUserJoined(int uid, int elapsed) {
                    post(null, r -> r.notifyUserJoined(uid));
                }

                @Override
                public void onUserOffline(int uid, int reason) {
                    post(null, r -> r.notifyUserOffline(uid, reason == RtcEngine.USER_OFFLINE_DROPPED));
                }

                @Override
                public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
                    mainHandler.post(() -> onVolumes(speakers));
                }

                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    if (state == RtcEngine.CONNECTION_STATE_FAILED) {
                        post(null, r -> r.notifyConnectionLost(reason));
                    }
                }
            });
        }
        return engine;
    }

    private interface RoomEvent {
        void deliver(AbsEngineRoomInfo room);
    }

    /** Hands a report to the room it was made in, unless that channel has been left meanwhile. */
    private void post(String channel, RoomEvent event) {
        final AbsEngineRoomInfo target = room;
        if (target == null || (channel != null && !channel.equals(target.getChannelId()))) {
            return;
        }
        mainHandler.post(() -> {
            if (room == target) {
                event.deliver(target);
            }
        });
    }

    /**
     * Joins a match call's channel as this user, leaving any channel joined before. The camera is on
     * unless audioOnly; an MCN user's join says so in the channel's info.
     */
    public AbsEngineRoomInfo joinMatchChannel(String channelId, String voiceToken, boolean audioOnly, boolean isMcn) {
        RtcEngine rtc = engine();
        rtc.leaveChannel();
        if (audioOnly) {
            rtc.disableVideo();
        } else {
            rtc.enableVideo();
        }
        AbsEngineRoomInfo info = new AbsEngineRoomInfo(channelId) {
        };
        room = info;
        UserInfo user = UserManager.getInstance().getUserInfo();
        int code = rtc.joinChannel(voiceToken, channelId, isMcn ? "mcn" : null, user == null ? 0 : (int) user.userId);
        if (code != 0) {
            room = null;
            throw new IllegalStateException("Cannot join channel " + channelId + ": " + code);
        }
        return info;
    }

    public void leaveChannel() {
        room = null;
        engine().leaveChannel();
        speaking.clear();
        voiceUsers = new long[0];
    }

    /** Joins a voice room's channel, audio only, with the microphone off until setMicEnabled(true). */
    public void joinChannel(String voiceToken, String channelId) {
        RtcEngine rtc = engine();
        if (room != null && channelId.equals(room.getChannelId()) && channelId.equals(rtc.getChannel())) {
            return;
        }
        rtc.leaveChannel();
        rtc.disableVideo();
        rtc.enableAudio();
        rtc.enableAudioVolumeIndication(500, 3, false);
        rtc.muteLocalAudioStream(true);
        room = new AbsEngineRoomInfo(channelId) {
        };
        UserInfo user = UserManager.getInstance().getUserInfo();
        int code = rtc.joinChannel(voiceToken, channelId, null, user == null ? 0 : (int) user.userId);
        if (code != 0) {
            room = null;
            throw new IllegalStateException("Cannot join channel " + channelId + ": " + code);
        }
    }

    /** The microphone: sends this user's voice or not. */
    public void setMicEnabled(boolean enabled) {
        engine().muteLocalAudioStream(!enabled);
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (!enabled && user != null) {
            // A muted microphone is not reported, so this user stops speaking here.
            mainHandler.post(() -> speaking.remove(user.userId));
        }
    }

    public void setLocalAudioEnabled(boolean enabled) {
        engine().enableLocalAudio(enabled);
    }

    /** All audio of the channel on or off (off while a voice message plays). */
    public void setAudioEnabled(boolean enabled) {
        if (enabled) {
            engine().enableAudio();
        } else {
            engine().disableAudio();
        }
    }

    /** The users whose speaking is reported: those on a seat with the mic on. */
    public void setVoiceUsers(long[] users) {
        voiceUsers = users.clone();
    }

    public void setListener(VoiceEngineListener listener) {
        this.listener = listener;
    }

    private void onVolumes(IRtcEngineEventHandler.AudioVolumeInfo[] speakers) {
        VoiceEngineListener l = listener;
        if (l == null || room == null) {
            return;
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        long self = user == null ? 0 : user.userId;
        boolean localReport = false;
        java.util.Set<Long> reported = new java.util.HashSet<>();
        for (IRtcEngineEventHandler.AudioVolumeInfo info : speakers) {
            long uid = info.uid == 0 ? self : info.uid;
            localReport |= info.uid == 0;
            reported.add(uid);
            boolean heard = false;
            for (long u : voiceUsers) {
                heard |= u == uid;
            }
            boolean now = heard && info.volume > 0;
            if (now != speaking.contains(uid)) {
                if (now) {
                    speaking.add(uid);
                } else {
                    speaking.remove(uid);
                }
                l.onSpeaking(uid, now);
            }
        }
        for (Long uid : new java.util.ArrayList<>(speaking)) {
            if (!reported.contains(uid) && (uid == self) == localReport) {
                speaking.remove(uid);
                l.onSpeaking(uid, false);
            }
        }
    }

    public void muteLocalAudio(boolean muted) {
        engine().muteLocalAudioStream(muted);
    }

    /** This user's video: sent or not, the camera stays on. */
    public void muteLocalVideo(boolean muted) {
        engine().muteLocalVideoStream(muted);
    }

    public void setSpeakerphoneEnabled(boolean enabled) {
        engine().setEnableSpeakerphone(enabled);
    }

    public void switchCamera() {
        engine().switchCamera();
    }

    public void enableLocalVideo() {
        engine().enableVideo();
    }

    public void enableBeauty() {
        engine().setBeautyEffectOptions(true, new BeautyOptions(BeautyOptions.LIGHTENING_CONTRAST_NORMAL, 0.7f, 0.5f, 0.1f));
    }

    public void disableBeauty() {
        engine().setBeautyEffectOptions(false, null);
    }

    /** A view that shows this user's camera. */
    public View createLocalView(Context context) {
        View view = RtcEngine.CreateRendererView(context);
        engine().setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        engine().startPreview();
        return view;
    }

    public void disableLocalVideo() {
        engine().disableVideo();
    }

    private int localVideoId;

    /** Turns the camera on for a preview; the id it answers releases that preview only. */
    public synchronized int setupLocalVideo(boolean enabled) {
        if (enabled) {
            engine().enableVideo();
        }
        return ++localVideoId;
    }

    /** Stops the preview set up under this id, unless a later one took its place. */
    public synchronized void releaseLocalVideo(int id) {
        if (id == localVideoId) {
            engine().stopPreview();
        }
    }

    /** A view that shows a remote user's video. */
    public View createRemoteView(Context context, long uid) {
        View view = RtcEngine.CreateRendererView(context);
        engine().setupRemoteVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, (int) uid));
        return view;
    }
}
