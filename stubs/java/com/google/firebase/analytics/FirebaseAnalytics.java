// Stand-in for Firebase Analytics (not served): each logged event and its parameters are written to Logcat.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String BEGIN_CHECKOUT = "begin_checkout";
        public static final String PURCHASE = "purchase";
    }

    public static final class Param {
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String TRANSACTION_ID = "transaction_id";
        public static final String VALUE = "value";
    }

    /**
     * The context is ignored in this stub; the real class uses it to set up its single instance.
     */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.i("FirebaseAnalytics", text.toString());
    }
}
