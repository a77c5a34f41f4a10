/*
 * Models one forward-list row, whose source is fixed by the constructor used, along with the one
 * field that source fills. sameHead decides identity by user id, group id or title text, and
 * equals and hashCode follow it, so rows work as keys in hash sets and maps. sameContent adds the
 * selection and the shown name or avatar on top of that identity.
 */
package vchat.common.entity;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import vchat.common.greendao.user.UserBase;
import vchat.common.model.GroupChatInfo;

/**
 * One row of the forward list: a user (source 1), a group (source 3) or a section title (source 0).
 */
public class SearchTransmitBean {
    public static final int SOURCE_TITLE = 0;
    public static final int SOURCE_CONTACT = 1;
    public static final int SOURCE_GROUP = 3;

    public int source;
    public String value;
    public UserBase contactBean;
    public GroupChatInfo group;
    public boolean select;
    public long updateTime;

    public SearchTransmitBean(String title) {
        source = SOURCE_TITLE;
        value = title;
    }

    public SearchTransmitBean(UserBase user) {
        source = SOURCE_CONTACT;
        contactBean = user;
    }

    public SearchTransmitBean(GroupChatInfo group) {
        source = SOURCE_GROUP;
        this.group = group;
    }

    /**
     * Copies references, so contactBean and group are shared with other, while select and
     * updateTime are independent copies.
     */
    public SearchTransmitBean(SearchTransmitBean other) {
        source = other.source;
        value = other.value;
        contactBean = other.contactBean;
        group = other.group;
        select = other.select;
        updateTime = other.updateTime;
    }

    /** The same user, group or title. */
    public boolean sameHead(SearchTransmitBean other) {
        // Rows of different sources never match, so a user and a group with equal ids stay
        // distinct.
        if (other == null || other.source != source) {
            return false;
        }
        if (source == SOURCE_CONTACT) {
            // Contact rows match on user id alone, so a user whose remark name changed is still
            // the same row.
            return contactBean.getUserId() == other.contactBean.getUserId();
        }
        if (source == SOURCE_GROUP) {
            return group.getGroupId() == other.group.getGroupId();
        }
        // Title rows match on their text; ObjectsCompat.equals counts two null titles as equal.
        return ObjectsCompat.equals(value, other.value);
    }

    /** The same row shown the same way. */
    public boolean sameContent(SearchTransmitBean other) {
        // A row whose select flag flipped keeps the same head but not the same content.
        if (!sameHead(other) || select != other.select) {
            return false;
        }
        if (source == SOURCE_CONTACT) {
            return ObjectsCompat.equals(contactBean.getShowRemarkName(), other.contactBean.getShowRemarkName())
                    && ObjectsCompat.equals(contactBean.getThumbnailAvatar(), other.contactBean.getThumbnailAvatar());
        }
        if (source == SOURCE_GROUP) {
            return ObjectsCompat.equals(group.getName(), other.group.getName());
        }
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Ignores select and shown names, so a selected and an unselected row for one user are
        // equal.
        return o instanceof SearchTransmitBean && sameHead((SearchTransmitBean) o);
    }

    @Override
    public int hashCode() {
        if (source == SOURCE_CONTACT) {
            return Long.hashCode(contactBean.getUserId());
        }
        if (source == SOURCE_GROUP) {
            // Adding 31 sets a group's hash apart from a contact's with the same id: for id 5 a
            // contact hashes to 5 and a group to 36.
            return 31 + Long.hashCode(group.getGroupId());
        }
        // A null title hashes to 0, matching sameHead's rule that two null titles are equal.
        return value == null ? 0 : value.hashCode();
    }
}
