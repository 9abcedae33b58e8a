/*
 * Formats one point in time as a short label relative to now: hour and minute if it is today, a
 * localized word for yesterday plus the time, or else day of month, short month name and time. The
 * constructor fixes the date and loads the strings once, and each getDisplayableDate call
 * re-checks against the current clock.
 */
package se.ixdazo.sportbladet.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import se.ixdazo.android.util.DateUtils;
import se.ixdazo.sportbladet.R;

/**
 * This class handles formatting of dates relative to the current date.
 */
public class DateHandler {
    private Calendar calendar;

    private String yesterday;
    private String[] months_short;

    public DateHandler(Context context, Date date) {
        TimeZone timeZone = TimeZone.getTimeZone("CET");
        calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Setting the zone after the time keeps the same instant but makes field reads such as
        // month and day of month use CET.
        calendar.setTimeZone(timeZone);

        months_short = context.getResources().getStringArray(R.array.months_short);
        yesterday = context.getString(R.string.yesterday);
    }

    public String getDisplayableDate() {
        StringBuilder builder = new StringBuilder();
        if (isToday()) {
            builder.append(getHourMinuteString());
        } else if (isYesterday()) {
            builder.append(yesterday).append(" ");
            builder.append(getHourMinuteString());
        } else {
            builder.append(getDayOfMonthString()).append(' ');
            builder.append(getMonthName()).append(' ');
            builder.append(getHourMinuteString());
        }
        return builder.toString();
    }

    private String getMonthName() {
        // Calendar.MONTH is zero-based, so January reads index 0 and the array needs at least
        // twelve entries.
        return months_short[calendar.get(Calendar.MONTH)];
    }

    private String getDayOfMonthString() {
        return Integer.toString(getDayOfMonth());
    }

    private int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    private boolean isToday() {
        return isSameDay(new Date(), calendar.getTime());
    }

    private boolean isYesterday() {
        Calendar cal = GregorianCalendar.getInstance();
        // Adding to DAY_OF_YEAR carries into the previous year, so on 1 January this gives 31
        // December.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(cal.getTime(), calendar.getTime());
    }

    private static boolean isSameDay(Date date1, Date date2) {
        return DateUtils.dateAreSameDay(date1, date2);
    }

    private String getHourMinuteString() {
        return DateUtils.getHourMinute(calendar.getTime());
    }
}
