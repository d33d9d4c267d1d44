// Stand-in for the platform's jsmcommon time helpers (TimeUtils).
package com.norbevia.jsmcommon.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date and time conversions.
 */
public final class TimeUtils {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private TimeUtils() {
    }

    /**
     * @return a calendar in the UTC time zone at the same instant as the date, or null for null
     */
    public static Calendar dateToUTCJavaCalendar(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = new GregorianCalendar(UTC);
        calendar.setTime(date);
        return calendar;
    }
}
