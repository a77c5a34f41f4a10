/*
 * Carries what is to be forwarded, either a text or a group id, across a Parcel. writeToParcel
 * writes the text, or null, and then the group id. The parcel constructor reads them back in that
 * same order.
 */
package vchat.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What is forwarded to chats (route /contacts/search/transmit, extra key_resource_bean).
 */
public class TransmitResourceBean implements Parcelable {
    public final LocalResource localResource;

    public TransmitResourceBean(LocalResource localResource) {
        this.localResource = localResource;
    }

    protected TransmitResourceBean(Parcel in) {
        String text = in.readString();
        long groupId = in.readLong();
        // A non-null string rebuilds a text resource; a null string rebuilds a group resource with
        // the id that was read.
        localResource = text != null ? new LocalResource(new LocalResource.TextLocal(text)) : new LocalResource(groupId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the two reads in the parcel constructor.
        dest.writeString(localResource.textLocal != null ? localResource.textLocal.text : null);
        dest.writeLong(localResource.groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransmitResourceBean> CREATOR = new Creator<TransmitResourceBean>() {
        @Override
        public TransmitResourceBean createFromParcel(Parcel in) {
            return new TransmitResourceBean(in);
        }

        @Override
        public TransmitResourceBean[] newArray(int size) {
            return new TransmitResourceBean[size];
        }
    };

    /** A resource of this phone: a text, or a group to share (groupId, textLocal null). */
    public static class LocalResource {
        public final TextLocal textLocal;
        public final long groupId;

        public LocalResource(TextLocal textLocal) {
            this.textLocal = textLocal;
            // A text resource always carries groupId 0.
            this.groupId = 0;
        }

        public LocalResource(long groupId) {
            // A group resource's null textLocal is written to the parcel as a null string.
            this.textLocal = null;
            this.groupId = groupId;
        }

        /** A text. */
        public static class TextLocal {
            public final String text;

            public TextLocal(String text) {
                this.text = text;
            }
        }
    }
}
