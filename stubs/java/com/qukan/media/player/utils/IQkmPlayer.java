// Stand-in for the Qukan media player (com.qukan.media.player, not served): the player's interface, its settings and the events it reports.
package com.qukan.media.player.utils;

import android.view.View;

public interface IQkmPlayer {
    enum AspectRatio {
        AR_ASPECT_FIT_PARENT,
        AR_ASPECT_FILL_PARENT
    }

    enum PlayerMode {
        PLAYER_MODE_VOD,
        PLAYER_MODE_LIVE_FLV
    }

    /** What the player reports, on the main thread. */
    interface Listener {
        void onStartLoading();

        void onPrepared();

        void onPlayBegin();

        void onVideoSizeChanged(int width, int height, int rotation);

        void onCompletion();

        void onError(int what, int arg1, int arg2);
    }

    void setListener(Listener listener);

    void setDisplay(View display);

    void setDataSource(String url);

    void setPlayerMode(PlayerMode mode);

    void setAspectRatio(AspectRatio ratio);

    void setLooping(boolean looping);

    void setVolume(float volume);

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    boolean isPlaying();
}
