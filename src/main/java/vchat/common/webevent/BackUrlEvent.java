/*
 * Stores the string sent by the page as the delegate's back URL and returns null.
 */
package vchat.common.webevent;

import vchat.common.web.event.Event;

public class BackUrlEvent extends Event {
    @Override
    public String onMessage(String params) {
        delegate.setBackUrl(params);
        return null;
    }

}
