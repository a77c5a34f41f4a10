package vchat.common.manager;

public class MessageDiamondManager {
    public static void refresh() {
    }
}
