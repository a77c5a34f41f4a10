package vchat.common.greendao.im;

/**
 * What the app keeps on a stored message (its extra, as JSON): type 1 marks a voice reminder already answered.
 */
public class MessageExtra {
    private int type;
    private String value;

    public MessageExtra(int type, String value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }
}
