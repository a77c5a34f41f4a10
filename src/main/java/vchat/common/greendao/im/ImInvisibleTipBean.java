package vchat.common.greendao.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A tip kept in a conversation's history but never counted as unread and never shown as its last message.
 */
@MessageTag(value = "FM:InvisibleTip", flag = MessageTag.ISPERSISTED)
public class ImInvisibleTipBean extends MessageContent {
}
