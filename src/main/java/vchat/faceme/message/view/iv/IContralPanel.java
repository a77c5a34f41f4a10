package vchat.faceme.message.view.iv;

import vchat.common.entity.ChargeInfo;
import vchat.common.greendao.user.UserBase;

/**
 * The screen behind the chat input bar.
 */
public interface IContralPanel {
    /** The keyboard or a bottom panel opened. */
    void scrollToBottom();

    /** True when the text was taken (the field is then cleared). */
    boolean onSendText(String text);

    /** The user the gift panel sends to. */
    UserBase getContactUserBase();

    ChargeInfo getChargeInfo();

    /** The video call button. */
    void onVideoCallClick();

    /** The voice call button. */
    void onVoiceCallClick();

    void onPanelExpanded();

    void onPanelCollapsed();
}
