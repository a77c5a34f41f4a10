/*
 * Holds the game center's entries. Each GameInfo pairs an icon url with the H5 address that opens
 * the game, and neither field has a setter.
 */
package vchat.common.entity;

/**
 * The games of the game center.
 */
public class GameCenterBean {
    public static class GameInfo {
        private String icon_url;
        private String h5_address;

        public String getIcon_url() {
            return icon_url;
        }

        public String getH5_address() {
            return h5_address;
        }
    }
}
