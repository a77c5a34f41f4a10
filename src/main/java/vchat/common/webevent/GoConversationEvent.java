/*
 * Reads targetId from the params JSON. When the id is non-empty and the event is active, it routes
 * to the conversation detail screen with that id and the conversation type.
 */
package vchat.common.webevent;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.kevin.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vchat.common.constant.Values;
import vchat.common.web.event.Event;

/**
 * Opens the chat with a user: params {targetId}.
 */
public class GoConversationEvent extends Event {
    @Override
    public String onMessage(String params) {
        try {
            // getString throws when targetId is absent, so a missing key is logged the same way as
            // malformed JSON.
            String targetId = new JSONObject(params).getString("targetId");
            if (!TextUtils.isEmpty(targetId) && isActive()) {
                ARouter.getInstance().build("/message/conversation/detail")
                        .withString("targetId", targetId)
                        .withInt("type", Values.CONVERSATION_TYPE)
                        .navigation(getContext());
            }
        } catch (JSONException e) {
            LogUtil.warn("app_web", "GO_CONVERSATION params:" + params);
        }
        return null;
    }
}
