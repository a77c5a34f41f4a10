// Stand-in for the maker's core library (com.kevin.core, not served): a time shown in a list row.
package com.kevin.core.utils;

public class TimeUtils {
    public static String formatTime(long millis) {
        return DateUtil.formatTime(millis, DateUtil.TIME_PATTERN);
    }
}
