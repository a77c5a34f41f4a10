// Stand-in for the RongCloud IM SDK (io.rong.imlib, not served): the body of a message; its type name and flags come from its MessageTag.
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

public abstract class MessageContent {

    private static MessageTag tagOf(MessageContent content) {
        return content == null ? null : content.getClass().getAnnotation(MessageTag.class);
    }

    public static String objectNameOf(MessageContent content) {
        MessageTag tag = tagOf(content);
        return tag != null ? tag.value() : content == null ? null : content.getClass().getSimpleName();
    }

    /** Whether the message is kept in the store (else only delivered). */
    public static boolean isPersisted(MessageContent content) {
        MessageTag tag = tagOf(content);
        return tag == null || (tag.flag() & MessageTag.ISPERSISTED) != 0;
    }

    /** Whether a received message counts as unread. */
    public static boolean isCounted(MessageContent content) {
        MessageTag tag = tagOf(content);
        return tag == null || (tag.flag() & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED;
    }
}
