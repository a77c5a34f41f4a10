/*
 * Shares content requested by the page. All eight JSON fields are required, so a missing one
 * aborts the share through the JSONException handler. Type 1 sends text into the in-app forwarding
 * screen when fileType is 2 or 3, type 2 shares to the web with the video thumbnail, and type 3
 * shares the page with code 10001. Types 2 and 3 cast the context to an Activity. The result is
 * always null.
 */
package vchat.common.webevent;

import android.app.Activity;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.entity.TransmitResourceBean;
import vchat.common.share.ShareHelper;
import vchat.common.web.event.Event;

/**
 * 转发
 */
public class ShareEvent extends Event {
    @Override
    public String onMessage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final int type = jsonObject.getInt("type");
            final int fileType = jsonObject.getInt("fileType");
            final String shortUrl = jsonObject.getString("shortUrl");
            final String url = jsonObject.getString("url");
            final String imgUrl = jsonObject.getString("imgUrl");
            final String description = jsonObject.getString("description");
            final String locFile = jsonObject.getString("locFile");
            // The JSON key is the lowercase "videothumb".
            final String videoThumb = jsonObject.getString("videothumb");

            LogUtil.warn("app_web", "type:" + type + " fileType:" + fileType
                    + " short link:" + shortUrl + " 分享 url:" + url + " imgUrl:" + imgUrl + " des:" + description
                    + " locFile:" + locFile + " videoThumb:" + videoThumb);
            if (type == 1) {
                switch (fileType) {
                    // fileType 1 and any value other than 2 or 3 do nothing.
                    case 1:
                        break;
                    case 2:
                        shareResourceText(shortUrl, description);
                        break;
                    case 3:
                        shareResourceText(shortUrl, description);
                        break;
                    default:
                        break;
                }
            } else if (type == 2) {
                ShareHelper.shareToWeb((Activity) getContext(), "", description, shortUrl, videoThumb, true);
            } else if (type == 3) {
                ShareHelper.sharePageToWeb((Activity) getContext(), shortUrl, "", description, 10001);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void shareResourceText(final String shortUrl, String description) {
        // Description "Hi" and short url "u" become "Hi \r\nu".
        TransmitResourceBean.LocalResource.TextLocal textLocal = new TransmitResourceBean.LocalResource.TextLocal(description + " \r\n" + shortUrl);
        TransmitResourceBean transmitResourceBean = new TransmitResourceBean(new TransmitResourceBean.LocalResource(textLocal));
        final Postcard postcard = ARouter.getInstance().build("/contacts/search/transmit");
        // The bean is passed under "key_resource_bean" to the forwarding route.
        postcard.withParcelable("key_resource_bean", transmitResourceBean);
        postcard.navigation(getContext());
    }

}
