package vchat.common.greendao.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A tip kept in a conversation that the conversation list does not show as its last message.
 */
@MessageTag(value = "FM:InvisibleTipMsg", flag = MessageTag.ISPERSISTED)
public class ImInvisibleTipBean extends MessageContent {
}
