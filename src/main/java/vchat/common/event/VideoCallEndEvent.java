/*
 * Carries a video call's MatchInfo and a flag saying whether that call has ended.
 */
package vchat.common.event;

import vchat.common.entity.matchvideo.MatchInfo;

public class VideoCallEndEvent {
    MatchInfo matchInfo;

    boolean ended;

    public MatchInfo getMatchInfo() {
        return matchInfo;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setMatchInfo(MatchInfo matchInfo) {
        this.matchInfo = matchInfo;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }
}
