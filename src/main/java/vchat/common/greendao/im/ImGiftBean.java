package vchat.common.greendao.im;

import android.net.Uri;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * A gift sent in a chat: the gift's id and name, its price in diamonds and its picture.
 */
@MessageTag(value = "FM:GiftMsg", flag = MessageTag.ISCOUNTED)
public class ImGiftBean extends MessageContent {
    public long giftId;
    public String name;
    public long price;
    public Uri uri;

    public static ImGiftBean obtain(long giftId, String name, long price, String url) {
        ImGiftBean bean = new ImGiftBean();
        bean.giftId = giftId;
        bean.name = name;
        bean.price = price;
        bean.uri = url == null ? null : Uri.parse(url);
        return bean;
    }
}
