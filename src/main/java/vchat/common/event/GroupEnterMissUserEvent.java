package vchat.common.event;

/**
 * Posted when some of the users invited into a group could not be added.
 */
public class GroupEnterMissUserEvent {
    private final long groupId;

    public GroupEnterMissUserEvent(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }
}
