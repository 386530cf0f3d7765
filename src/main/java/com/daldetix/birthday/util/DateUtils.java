/*
 * Each call parses and formats with a new SimpleDateFormat, so the methods share no state between
 * calls. Text that does not parse becomes an IllegalArgumentException that carries the input.
 */
package com.daldetix.birthday.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Date arithmetic on "yyyy-MM-dd" strings. */
public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    /** The date {@code days} days after {@code ymd}, as "yyyy-MM-dd". */
    public static String getNewDate(String ymd, int days) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(ymd));
        } catch (ParseException e) {
            throw new IllegalArgumentException(ymd, e);
        }
        // Adding to the day of the month rolls over months and years; "2020-12-30" plus 3 gives
        // "2021-01-02".
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format.format(calendar.getTime());
    }

    /** Whole days from {@code start} to {@code end}; negative when end comes first. */
    public static long getDay(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN);
        try {
            long diff = format.parse(end).getTime() - format.parse(start).getTime();
            // Rounding instead of truncating absorbs a day of 23 or 25 hours across a
            // daylight-saving change; 23 hours gives 1, not 0.
            return Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            throw new IllegalArgumentException(start + " " + end, e);
        }
    }
}
