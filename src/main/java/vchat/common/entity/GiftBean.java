package vchat.common.entity;

/**
 * A gift of the gift list.
 */
public class GiftBean {
    private long id;
    /** 0 a gift, 1 a gift pack. */
    private int type;

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
