package vchat.common.entity;

/**
 * A picture or video of the device's gallery: its file, its thumbnail and its size in pixels.
 */
public class MediaInfo {
    public String thumbPath = "";
    public String filePath = "";
    public int width;
    public int height;
}
