/*
 * Finishes the delegate's activity only while the event is active, and always answers null to the
 * page.
 */
package vchat.common.webevent;

import vchat.common.web.event.Event;

/**
 * Closes the page.
 */
public class FinishWebPageEvent extends Event {
    @Override
    public String onMessage(String params) {
        if (isActive()) {
            delegate.getActivity().finish();
        }
        return null;
    }
}
