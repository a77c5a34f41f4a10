/*
 * Hides the delegate's error view when the page sends this message, and returns null.
 */
package vchat.common.webevent;

import vchat.common.web.event.Event;

public class ShowTopBarEvent extends Event
{
    @Override
    public String onMessage(String params)
    {
        delegate.hideErrorView();
        return null;
    }

}
