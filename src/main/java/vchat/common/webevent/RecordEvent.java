/*
 * Opens the recorder screen for a result under REQUEST_RECORD when the event is active, and
 * answers null.
 */
package vchat.common.webevent;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;

import vchat.common.web.event.Event;

/**
 * Opens the voice recorder; its result (10003) goes to the page's audioRecordCallback.
 */
public class RecordEvent extends Event {
    public static final int REQUEST_RECORD = 10003;

    @Override
    public String onMessage(String params) {
        if (isActive()) {
            // The cast requires the event's context to be an Activity.
            ARouter.getInstance().build("/account/login/chatting_tag")
                    .navigation((Activity) getContext(), REQUEST_RECORD);
        }
        return null;
    }
}
