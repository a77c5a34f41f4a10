/*
 * Base class for native actions started from page script. It holds the WebDelegate and Context it
 * runs with, and it calls page functions back through that delegate.
 */
package vchat.common.web.event;

import android.content.Context;

import vchat.common.web.fragment.WebDelegate;

public abstract class Event implements IEvent {
    protected WebDelegate delegate = null;
    private Context context = null;

    /**
     * Returns null by default; subclasses override it to answer a message.
     */
    public String onMessage(String content){
        return null;
    }

    /**
     * Does nothing while no delegate is set.
     */
    public void callScript(String scriptName, String... params) {
        if (delegate != null) {
            delegate.callJs(scriptName, params);
        }
    }

    /**
     * True only while the delegate is attached to an activity that is not finishing.
     */
    protected boolean isActive() {
        return delegate != null && delegate.getActivity() != null && !delegate.getActivity().isFinishing();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public WebDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(WebDelegate delegate) {
        this.delegate = delegate;
    }

}
