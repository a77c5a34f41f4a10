package vchat.common.greendao.im;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A picture message: the picture's address and how much of it is uploaded.
 */
@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImImageBean extends MessageContent {
    public String uri;
    public int progressInt;

    public static ImImageBean obtain(String uri) {
        ImImageBean bean = new ImImageBean();
        bean.uri = uri;
        return bean;
    }
}
