/*
 * Bridges a page's JavaScript calls to native events. EventManager creates the named event, which
 * gets the delegate and its activity and runs on the main thread. The calling thread waits for the
 * string the event returns and hands it back to the page.
 */
package vchat.common.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.kevin.core.utils.LogUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import vchat.common.web.event.Event;
import vchat.common.web.event.EventManager;
import vchat.common.web.fragment.WebDelegate;

/**
 * The page's "qchat" object: qchat.event(name, params) runs the named event on the main thread and
 * answers what the event returns.
 */
public class PCWebInterface {
    private final WebDelegate delegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PCWebInterface(WebDelegate delegate) {
        this.delegate = delegate;
    }

    public static PCWebInterface create(WebDelegate delegate) {
        return new PCWebInterface(delegate);
    }

    @JavascriptInterface
    public String event(String name, String params) {
        LogUtil.debug("app_web", "js event:" + name + " params:" + params);
        // A null name answers null without creating any event.
        if (name == null) {
            return null;
        }
        FutureTask<String> task = new FutureTask<>(() -> {
            Event event = EventManager.getInstance().createEvent(name);
            event.setDelegate(delegate);
            event.setContext(delegate.getActivity());
            return event.onMessage(params);
        });
        // On the main thread the task runs inline, because posting it and then blocking in get()
        // would stall the looper that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
        try {
            return task.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        } catch (ExecutionException e) {
            LogUtil.e("app_web", "js event failed:" + name, e.getCause());
            return null;
        }
    }
}
