package vchat.common.greendao.im;

import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import vchat.common.model.GroupChatMember;

/**
 * A group notice: what happened (its text, with %s where the members' names go) and the members it names.
 */
@MessageTag(value = "FM:GroupNtf", flag = MessageTag.ISPERSISTED)
public class ImGroupNtfMessageBean extends MessageContent {
    public String text;
    public List<GroupChatMember> members;
}
