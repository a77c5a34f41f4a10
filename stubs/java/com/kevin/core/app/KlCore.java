// Stand-in for the maker's core library (com.kevin.core, not served): holds the application context.
package com.kevin.core.app;

import android.app.Application;
import android.content.Context;

public class KlCore {
    private static Application application;

    public static void init(Application app) {
        application = app;
        AppManager.getInstance().register(app);
    }

    public static Context getContext() {
        return application;
    }
}
