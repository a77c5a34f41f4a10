package vchat.common.web.event;

/**
 * The event names a page sends through the qchat bridge.
 */
public enum EventType {
    RECORD,
    SHARE,
    VIDEOPLAYER,
    HIDE_TOPBAR,
    SHOW_TOPBAR,
    FINSIH_PAGE,
    BACK_URL,
    GO_CONVERSATION,
    GOOGLEPAY,
    REWARDAD,
    BANNERAD,
    INTERSTITIALAD,
    CALLNATIVE
}
