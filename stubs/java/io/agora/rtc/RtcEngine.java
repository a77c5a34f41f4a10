// Stand-in for the Agora RTC SDK (not served): a device with no network or media. It joins and leaves channels,
// mutes the local audio, draws no video, and reports through IRtcEngineEventHandler on its own thread: join
// success, the remote users already in the channel, users joining and going offline, and a lost connection.
// Remote users exist only when a test's own call (remoteUserJoined / remoteUserOffline / loseConnection) makes them;
// a remote user speaks only by a test's own call (remoteUserSpeaking), reported while volume indication is on.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngine {
    public static final int USER_OFFLINE_QUIT = 0;
    public static final int USER_OFFLINE_DROPPED = 1;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_FAILED = 5;
    public static final int CONNECTION_CHANGED_LOST = 14;
    public static final int ERR_INVALID_ARGUMENT = -2;
    public static final int ERR_REFUSED = -5;

    private static final Map<String, Set<Integer>> remoteUsers = new HashMap<>();
    private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> new Thread(r, "rtc-engine"));
    private static RtcEngine current;

    private final IRtcEngineEventHandler handler;
    private final Random random = new Random();
    private String channel;
    private int localUid;
    private boolean localAudioMuted;
    private boolean videoEnabled;
    private boolean audioEnabled = true;
    private boolean localAudioEnabled = true;
    private int volumeIndicationInterval;
    private VideoCanvas localCanvas;
    private boolean beautyEnabled;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.isEmpty() || handler == null) {
            throw new IllegalArgumentException("context, appId and handler are needed");
        }
        current = new RtcEngine(handler);
        return current;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Joins as uid (0: the engine picks one); answers 0, or ERR_REFUSED while in another channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            return ERR_INVALID_ARGUMENT;
        }
        synchronized (RtcEngine.class) {
            if (channel != null) {
                return ERR_REFUSED;
            }
            channel = channelName;
            localUid = uid != 0 ? uid : 1 + random.nextInt(Integer.MAX_VALUE - 1);
            localAudioMuted = false;
            final int joined = localUid;
            final Set<Integer> present = new LinkedHashSet<>(users(channelName));
            events.execute(() -> {
                handler.onJoinChannelSuccess(channelName, joined, 0);
                handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, 0);
                for (int remote : present) {
                    handler.onUserJoined(remote, 0);
                }
            });
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel != null) {
                channel = null;
                events.execute(handler::onLeaveChannel);
            }
        }
        return 0;
    }

    private boolean speakerphone;

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    private boolean previewing;
    public int enableAudio() {
        audioEnabled = true;
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    /** interval in ms; 0 or less turns the indication off. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        volumeIndicationInterval = interval;
        return 0;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    /** A test's own call: a remote user in the channel speaks at this volume (0 is silence). */
    public static void remoteUserSpeaking(String channelName, int uid, int volume) {
        synchronized (RtcEngine.class) {
            RtcEngine engine = current;
            if (engine != null && channelName.equals(engine.channel) && users(channelName).contains(uid)
                    && engine.audioEnabled && engine.volumeIndicationInterval > 0) {
                IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
                info.uid = uid;
                info.volume = volume;
                events.execute(() -> engine.handler.onAudioVolumeIndication(
                        new IRtcEngineEventHandler.AudioVolumeInfo[]{info}, volume));
            }
        }
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    /** A remote user's video goes to the canvas's view (this device draws none). */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return canvas == null ? ERR_INVALID_ARGUMENT : 0;
    }

    public int startPreview() {
        previewing = videoEnabled && localCanvas != null;
        return previewing ? 0 : ERR_REFUSED;
    }

    public int stopPreview() {
        previewing = false;
        return 0;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        beautyEnabled = enabled;
        return 0;
    }

    public boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    /** The engine last created, as a test sees the device. */
    public static synchronized RtcEngine current() {
        return current;
    }

    /** A test's own call: a remote user comes into the channel. */
    public static void remoteUserJoined(String channelName, int uid) {
        synchronized (RtcEngine.class) {
            users(channelName).add(uid);
            RtcEngine engine = current;
            if (engine != null && channelName.equals(engine.channel)) {
                events.execute(() -> engine.handler.onUserJoined(uid, 0));
            }
        }
    }

    /** A test's own call: a remote user leaves the channel (USER_OFFLINE_QUIT) or drops (USER_OFFLINE_DROPPED). */
    public static void remoteUserOffline(String channelName, int uid, int reason) {
        synchronized (RtcEngine.class) {
            if (!users(channelName).remove(uid)) {
                return;
            }
            RtcEngine engine = current;
            if (engine != null && channelName.equals(engine.channel)) {
                events.execute(() -> engine.handler.onUserOffline(uid, reason));
            }
        }
    }

    /** A test's own call: the network goes away while in a channel. */
    public static void loseConnection() {
        synchronized (RtcEngine.class) {
            RtcEngine engine = current;
            if (engine != null && engine.channel != null) {
                events.execute(() -> engine.handler.onConnectionStateChanged(CONNECTION_STATE_FAILED,
                        CONNECTION_CHANGED_LOST));
            }
        }
    }

    /** A test's own call: no remote user anywhere, and the engine out of its channel without a report. */
    public static synchronized void reset() {
        remoteUsers.clear();
        if (current != null) {
            current.channel = null;
        }
    }

    private static Set<Integer> users(String channelName) {
        return remoteUsers.computeIfAbsent(channelName, k -> new LinkedHashSet<>());
    }
}
