/*
 * Holds a shared group card as an IM message that is stored and counted as unread. The three
 * fields are set only by the three-argument constructor and are read through getters afterwards.
 */
package vchat.common.greendao.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A shared group card: the group's chat id, name and picture.
 */
@MessageTag(value = "FM:CardMsg", flag = MessageTag.ISCOUNTED)
public class ImCardInfoBean extends MessageContent {
    private String targetId;
    private String name;
    private String avatar;

    /**
     * Leaves all three fields null; no setter shown changes them.
     */
    public ImCardInfoBean() {
    }

    public ImCardInfoBean(String targetId, String name, String avatar) {
        this.targetId = targetId;
        this.name = name;
        this.avatar = avatar;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
