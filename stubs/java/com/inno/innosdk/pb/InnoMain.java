// Stand-in for the Inno device SDK (not served): keeps the values the app reports.
package com.inno.innosdk.pb;

import java.util.HashMap;
import java.util.Map;

public class InnoMain {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static void changeValueMap(Map<String, Object> values) {
        VALUES.putAll(values);
    }

    public static Object getValue(String key) {
        return VALUES.get(key);
    }
}
