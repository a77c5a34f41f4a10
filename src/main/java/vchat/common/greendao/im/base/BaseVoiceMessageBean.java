package vchat.common.greendao.im.base;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.message.MediaMessageContent;

/**
 * A voice message: the clip (the recorded file, or its copy on the device or the IM's file server) and its
 * length in seconds.
 */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class BaseVoiceMessageBean extends MediaMessageContent {
    public Uri uri;
    public int duration;
    public String extra;

    public static BaseVoiceMessageBean obtain(String uri, int duration) {
        BaseVoiceMessageBean bean = new BaseVoiceMessageBean();
        bean.uri = Uri.fromFile(new java.io.File(uri));
        bean.duration = duration;
        return bean;
    }

    /** The clip as the player knows it: the file recorded here, else the downloaded copy. */
    public String getPlayPath() {
        return uri != null ? uri.getPath() : getLocalPath() != null ? getLocalPath().getPath() : null;
    }
}
