package vchat.common.event;

import vchat.common.entity.ChargeInfo;

/**
 * The charge info of the conversation with ryId changed (a gift or a paid message was sent).
 */
public class UpdateChargeInfoEvent {
    private final String ryId;
    private final ChargeInfo chargeInfo;

    public UpdateChargeInfoEvent(String ryId, ChargeInfo chargeInfo) {
        this.ryId = ryId;
        this.chargeInfo = chargeInfo;
    }

    public String getRyId() {
        return ryId;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }
}
