// Stand-in for the maker's core library (com.kevin.core, not served): keeps the stack of open activities.
package com.kevin.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager INSTANCE = new AppManager();
    private final List<Activity> activities = new ArrayList<>();
    private long lastBackTime;
    private long externalAppStartedAt;

    public static AppManager getInstance() {
        return INSTANCE;
    }

    void register(Application app) {
        activities.clear();
        app.registerActivityLifecycleCallbacks(this);
    }

    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The user was sent to another app (a link the app cannot open itself). */
    public void onExternalAppStarted() {
        externalAppStartedAt = System.currentTimeMillis();
    }

    /** A root screen closes the app on a second back press within two seconds. */
    public void handleBackPressed(Activity activity) {
        long now = System.currentTimeMillis();
        if (now - lastBackTime < 2000) {
            for (Activity a : new ArrayList<>(activities)) {
                a.finish();
            }
            activity.finish();
        } else {
            lastBackTime = now;
            Toast.makeText(activity, "Press back again to exit", Toast.LENGTH_SHORT).show();
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { activities.add(activity); }
    @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
