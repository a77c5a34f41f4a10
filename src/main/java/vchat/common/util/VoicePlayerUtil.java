/*
 * Plays one short sound at a time through a single shared instance. Each play call first calls
 * stop, which releases the current MediaPlayer and clears the path, then builds and starts a new
 * player. A file is prepared synchronously and its path kept for getPlayingPath, while a raw
 * resource leaves the path null. When a sound ends on its own, the completion handler stops the
 * player if it is still the current one, then calls the caller's listener.
 */
package vchat.common.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.kevin.core.utils.LogUtil;

import java.io.File;

/**
 * The app's one player for short sounds: a voice message file or a sound of the app. A new sound stops the one
 * playing.
 */
public class VoicePlayerUtil {
    private static final String TAG = "VoicePlayerUtil";
    private static final VoicePlayerUtil INSTANCE = new VoicePlayerUtil();

    private MediaPlayer mediaPlayer;
    private String playingPath;

    public static VoicePlayerUtil getInstance() {
        return INSTANCE;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** The file playing now, null when none is. */
    public String getPlayingPath() {
        return playingPath;
    }

    public void play(File file, MediaPlayer.OnCompletionListener listener) {
        // Stopping first means an earlier sound is released even when this file then fails to
        // prepare.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
        } catch (Exception e) {
            LogUtil.warn(TAG, "cannot play " + file + ": " + e);
            player.release();
            return;
        }
        playingPath = file.getAbsolutePath();
        start(player, listener);
    }

    public void play(Context context, int rawRes) {
        stop();
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player == null) {
            LogUtil.warn(TAG, "cannot play sound " + rawRes);
            return;
        }
        start(player, null);
    }

    private void start(MediaPlayer player, MediaPlayer.OnCompletionListener listener) {
        mediaPlayer = player;
        player.setOnCompletionListener(mp -> {
            // The check keeps the end of an older player from stopping a newer one; when it
            // matches, mp is released before the caller's listener runs.
            if (mediaPlayer == mp) {
                stop();
            }
            if (listener != null) {
                listener.onCompletion(mp);
            }
        });
        player.start();
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playingPath = null;
    }
}
