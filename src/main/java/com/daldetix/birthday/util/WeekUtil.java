/*
 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes an array that
 * starts with Sunday.
 */
package com.daldetix.birthday.util;

import java.util.Calendar;

/** Today's weekday in words. */
public class WeekUtil {
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String getWeekday() {
        return WEEKDAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
