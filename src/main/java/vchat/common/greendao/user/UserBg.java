/*
 * One background item of a profile, either an image or a video file with its thumbnail. It is
 * Serializable so it can travel inside Java serialization, and it is compared by value over all
 * three fields.
 */
package vchat.common.greendao.user;

import java.io.Serializable;
import java.util.Objects;

public class UserBg implements Serializable {
    /**
     * Fixed so that serialized instances stay readable as long as the field layout is unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Values of type; an item is a video only when type is 1.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    private int type;
    private String file;
    private String thumbnail;

    public UserBg() {
    }

    public UserBg(int type, String file, String thumbnail) {
        this.type = type;
        this.file = file;
        this.thumbnail = thumbnail;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass excludes subclasses, so only two plain UserBg objects can be equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UserBg other = (UserBg) o;
        return type == other.type
                && Objects.equals(file, other.file)
                && Objects.equals(thumbnail, other.thumbnail);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal items land in the same hash
        // bucket.
        return Objects.hash(type, file, thumbnail);
    }
}
