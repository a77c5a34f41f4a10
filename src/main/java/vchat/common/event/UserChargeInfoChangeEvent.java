/*
 * Pairs a user id with that user's new charge info; both are fixed at construction and only read
 * through the getters.
 */
package vchat.common.event;

import vchat.common.entity.ChargeInfo;

/**
 * New charge info for talking to the user userId.
 */
public class UserChargeInfoChangeEvent {
    private final long userId;
    private final ChargeInfo chargeInfo;

    public UserChargeInfoChangeEvent(long userId, ChargeInfo chargeInfo) {
        this.userId = userId;
        this.chargeInfo = chargeInfo;
    }

    public long getUserId() {
        return userId;
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }
}
