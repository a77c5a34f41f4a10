// Stand-in for the Qukan media player (com.qukan.media.player, not served): the player's aspect-ratio and mode settings.
package com.qukan.media.player.utils;

public interface IQkmPlayer {
    enum AspectRatio {
        AR_ASPECT_FILL_PARENT
    }

    enum PlayerMode {
        PLAYER_MODE_LIVE_FLV
    }
}
