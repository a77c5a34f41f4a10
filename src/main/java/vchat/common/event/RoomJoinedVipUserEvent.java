package vchat.common.event;

import vchat.common.entity.RoomUser;

/** A VIP user came into the room while its screen shows. */
public class RoomJoinedVipUserEvent {
    private RoomUser user;

    public RoomUser getUser() {
        return user;
    }

    public void setUser(RoomUser user) {
        this.user = user;
    }
}
