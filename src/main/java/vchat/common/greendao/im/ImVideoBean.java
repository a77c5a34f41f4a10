package vchat.common.greendao.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A video message: the clip's address and how much of it is uploaded.
 */
@MessageTag(value = "RC:SightMsg", flag = MessageTag.ISCOUNTED)
public class ImVideoBean extends MessageContent {
    public String uri;
    public int progressInt;
}
