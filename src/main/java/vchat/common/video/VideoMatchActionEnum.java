package vchat.common.video;

/**
 * What the video match last did, as its action listeners hear it.
 */
public enum VideoMatchActionEnum {
    START_MATCHING,
    CANCEL_MATCHINTG,
    ENTER_VIDEO_PAGE,
    LEAVE_VIDEO_PAGE
}
