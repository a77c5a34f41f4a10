package vchat.common.web.event;

import com.kevin.core.utils.LogUtil;

/**
 * An event name the app does not know: nothing is done.
 */
public class UndefineEvent extends Event {
    @Override
    public String onMessage(String params) {
        LogUtil.warn("app_web", "undefined event, params:" + params);
        return null;
    }
}
