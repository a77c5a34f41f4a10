/*
 * Hides the delegate's loading view when the page sends this message, and returns null.
 */
package vchat.common.webevent;

import vchat.common.web.event.Event;

/**
 * 打开页面时不显示loading框
 */
public class HideTopBarEvent extends Event
{
    @Override
    public String onMessage(String params)
    {
        delegate.hideLoadingView();
        return null;
    }

}
