// Stand-in for the Qukan media player (com.qukan.media.player, not served): decodes nothing; it reports loading,
// prepared (or an error for a missing local file), play begun, a first frame the size of its display, and, for a
// clip that does not loop, the end after CLIP_LENGTH_MS of playing. A live stream plays until it is stopped.
package com.qukan.media.player;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.qukan.media.player.utils.IQkmPlayer;

import java.io.File;

/**
 * Playback is faked on a main-thread Handler: prepareAsync and start post their reports, and the
 * end runnable waits for whatever is left of the clip. Pause adds the uptime played so far, so
 * pausing after 1000 ms makes the resume wait 2000 ms.
 */
public class QkmPlayer implements IQkmPlayer {
    /** How long a stand-in clip plays. */
    public static final long CLIP_LENGTH_MS = 3000;
    /** Error code of a source that cannot be opened. */
    public static final int ERROR_SOURCE = -1004;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private View display;
    private String url;
    private PlayerMode mode = PlayerMode.PLAYER_MODE_VOD;
    private boolean looping;
    private boolean preparing;
    private boolean prepared;
    private boolean playing;
    private boolean frameShown;
    private long played;
    private long startedAt;

    private final Runnable end = this::onEnd;

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setDisplay(View display) {
        this.display = display;
    }

    @Override
    public void setDataSource(String url) {
        this.url = url;
    }

    @Override
    public void setPlayerMode(PlayerMode mode) {
        this.mode = mode;
    }

    @Override
    public void setAspectRatio(AspectRatio ratio) {
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public void setVolume(float volume) {
    }

    @Override
    public void prepareAsync() {
        if (preparing || prepared) {
            return;
        }
        preparing = true;
        if (listener != null) {
            listener.onStartLoading();
        }
        handler.post(() -> {
            if (!preparing) {
                return;
            }
            preparing = false;
            if (!canOpen(url)) {
                if (listener != null) {
                    listener.onError(1, ERROR_SOURCE, 0);
                }
                return;
            }
            prepared = true;
            played = 0;
            if (listener != null) {
                listener.onPrepared();
            }
        });
    }

    private static boolean canOpen(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            String path = scheme == null ? url : uri.getPath();
            return path != null && new File(path).isFile();
        }
        return true;
    }

    @Override
    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        if (listener != null) {
            listener.onPlayBegin();
        }
        handler.post(() -> {
            if (playing && !frameShown) {
                frameShown = true;
                if (listener != null) {
                    int w = display == null ? 0 : display.getWidth();
                    int h = display == null ? 0 : display.getHeight();
                    listener.onVideoSizeChanged(w, h, 0);
                }
            }
        });
        if (mode != PlayerMode.PLAYER_MODE_LIVE_FLV) {
            handler.postDelayed(end, CLIP_LENGTH_MS - played);
        }
    }

    private void onEnd() {
        playing = false;
        played = 0;
        if (looping) {
            start();
            return;
        }
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(end);
        played += SystemClock.uptimeMillis() - startedAt;
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        preparing = false;
        prepared = false;
        playing = false;
        frameShown = false;
        played = 0;
    }

    @Override
    public void release() {
        stop();
        listener = null;
        display = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }
}
