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
        localResource = new LocalResource(new LocalResource.TextLocal(in.readString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localResource.textLocal.text);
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

    /** A resource of this phone. */
    public static class LocalResource {
        public final TextLocal textLocal;

        public LocalResource(TextLocal textLocal) {
            this.textLocal = textLocal;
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
