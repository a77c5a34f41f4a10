// Stand-in for the maker's core library (com.kevin.core, not served): date patterns, formatting and parsing.
package com.kevin.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static final String DEFAULT_PATTERN = "dd/MM/yyyy";
    public static final String TIME_PATTERN = "dd/MM/yyyy HH:mm";

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Millis of the text read with the pattern, or -1 when it doesn't match. */
    public static long parseTime(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Whether the two times fall on the same calendar day here. */
    public static boolean isSameDay(long millis1, long millis2) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(millis1);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(millis2);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The text read with the pattern as a Calendar, or null when it is empty or doesn't match. */
    public static Calendar parseCalendar(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        long millis = parseTime(text, pattern);
        if (millis == -1) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Seconds as HH:mm:ss. */
    public static String formatDuration(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Milliseconds as HH:mm:ss, or as mm:ss without the hours. */
    public static String formatDuration(long millis, boolean withHours) {
        long seconds = millis / 1000;
        return withHours ? formatDuration((int) seconds)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The text read with the pattern, or null when it is empty or doesn't match. */
    public static Date parseDate(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        long millis = parseTime(text, pattern);
        return millis == -1 ? null : new Date(millis);
    }
}
