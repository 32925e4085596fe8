package com.draledor.mobile_and.util;

import com.fasterxml.jackson.databind.util.ISO8601Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Timestamps for the server are ISO-8601 without milliseconds in the device's time
 * zone, the same form the JSON mapper writes.
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static String formatIsoDateTimeZone(Date date) {
        return ISO8601Utils.format(date, false, TimeZone.getDefault());
    }

    /**
     * Parses an ISO-8601 timestamp; null or an unreadable text gives null.
     */
    public static Date parseTimestamp(String timestamp) {
        if (timestamp == null) {
            return null;
        }
        try {
            return ISO8601Utils.parse(timestamp, new ParsePosition(0));
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatNow() {
        return formatIsoDateTimeZone(new Date());
    }

    public static String formatTwoWeeksAgo() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -14);
        return formatIsoDateTimeZone(calendar.getTime());
    }

    public static String formatStartOfWeek() {
        return formatIsoDateTimeZone(startOfWeek());
    }

    public static String formatEndOfWeek() {
        return formatIsoDateTimeZone(endOfWeek());
    }

    /**
     * Midnight at the start of this week's Sunday, the first day of the app's week.
     */
    public static Date startOfWeek() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        if (calendar.getTime().after(new Date())) {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
        }
        return calendar.getTime();
    }

    /**
     * The last millisecond of this week.
     */
    public static Date endOfWeek() {
        Calendar calendar = toCalendar(startOfWeek());
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static boolean isTodayOrLater(Date date) {
        return date != null && !date.before(startOfToday().getTime());
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String formatWithPattern(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
