package vchat.common.entity.response;

import java.io.Serializable;

/**
 * An interest label to pick groups by.
 */
public class TagLabel implements Serializable {
    public int id;
    public String name;

    public TagLabel(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
