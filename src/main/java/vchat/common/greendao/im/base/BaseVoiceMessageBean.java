package vchat.common.greendao.im.base;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A voice message: the clip's address (a local file or a url) and its length in seconds.
 */
@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class BaseVoiceMessageBean extends MessageContent {
    public String uri;
    public int duration;
    public String extra;

    public static BaseVoiceMessageBean obtain(String uri, int duration) {
        BaseVoiceMessageBean bean = new BaseVoiceMessageBean();
        bean.uri = uri;
        bean.duration = duration;
        return bean;
    }
}
