/*
 * Date helpers that build Calendar-based dates, format them with Swedish month and weekday names,
 * and convert to and from the yyyy-MM-dd'T'HH:mm:ss'Z' form in the Zulu zone. Parsing and Zulu
 * formatting share one formatter per thread, while the other patterns build a new formatter on
 * each call. The nested Timer measures elapsed wall-clock time.
 */
package se.ixdazo.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {

	private static final Locale SWEDISH_LOCALE = new Locale("sv");

	/**
	 * SimpleDateFormat keeps parse and format state in its fields, so each thread gets its own
	 * instance instead of sharing one.
	 */
	private static ThreadLocal<SimpleDateFormat> ZULU_DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
					SWEDISH_LOCALE);
			dateFormat.setTimeZone(TimeZone.getTimeZone("Zulu"));
			return dateFormat;
		}
	};

	public static Calendar getCalendar(Date date) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Only hour, minute and second are set, and milliseconds keep their value from the moment of
	 * the call, so two calls with equal arguments can differ.
	 */
	public static Date getTodayDateTime(int hourOfDay, int minute, int second) {
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTime();
	}

	public static Date getDateTime(Date date, int hourOfDay, int minute, int second) {
		Calendar calendar = getCalendar(date);
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTime();
	}

	public static Date getTodaysDateAndTime() {
		return Calendar.getInstance().getTime();
	}

	/**
	 * Adding -1 to DAY_OF_YEAR lets Calendar roll the month and year back, so on January 1 the
	 * result is December 31 of the previous year, at the current time of day.
	 */
	public static Date getYesterdaysDate() {
		Calendar calendar = getCalendar(getTodaysDateAndTime());
		calendar.add(Calendar.DAY_OF_YEAR, -1);
		return calendar.getTime();
	}

	public static String getYearMonthDayCompact(Date stamp) {
		return getTime(stamp, "yyyyMMdd");
	}

	public static String getHourMinute(Date stamp) {
		return getTime(stamp, "HH:mm");
	}
	
	public static String getHourMinuteSeconds(Date stamp) {
		return getTime(stamp, "HH:mm:ss");
	}

	public static String getFullDateHourMinute(Date stamp) {
		return getTime(stamp, "EEEE d MMMM HH:mm");
	}

	public static String getDayMonth(Date stamp) {
		return getTime(stamp, "d MMMM");
	}

	@Deprecated
	public static String getDayMonthShort(Date stamp) {
		return getTime(stamp, "d MMM");
	}
	
	public static String getDayMon(Date stamp) {
		return getTime(stamp, "d MMM");
	}
	
	public static String getDayMonthYear(Date stamp) {
		return getTime(stamp, "d MMMM yyyy");
	}

	public static String getDayMonYear(Date stamp) {
		return getTime(stamp, "d MMM yyyy");
	}

	/**
	 * Throws ParseException when the text does not begin with the expected pattern; the Z is
	 * matched as a literal character, not as an offset.
	 */
	public static Date parseZuluTimeFromString(String date) throws ParseException {
		return ZULU_DATE_FORMAT.get().parse(date);
	}
	
	public static String toZuluString(Date date) {
		Calendar calendar = getCalendar(date);
		return ZULU_DATE_FORMAT.get().format(calendar.getTime());
	}

	/**
	 * A fresh formatter is built on each call, so these patterns need no per-thread cache; names
	 * come out in Swedish, for example "d MMMM" gives "5 mars".
	 */
	private static String getTime(Date stamp, String format) {
		Calendar calendar = getCalendar(stamp);

		SimpleDateFormat dateFormat = new SimpleDateFormat(format, SWEDISH_LOCALE);
		dateFormat.setTimeZone(TimeZone.getTimeZone("Zulu"));

		dateFormat.setCalendar(calendar);
		return dateFormat.format(calendar.getTime());
	}

	public static Timer getTimingObject() {
		return new Timer();
	}

	public static boolean dateIsToday(Date date) {
		return dateAreSameDay(date, DateUtils.getTodaysDateAndTime());
	}
	
	public static boolean dateIsYesterday(Date date) {
		return dateAreSameDay(date, DateUtils.getYesterdaysDate());
	}
	
	/**
	 * Both dates are read in the default time zone; if either argument is null, an
	 * IllegalArgumentException is thrown.
	 */
	public static boolean dateAreSameDay(Date date1,Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates cannot not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return isSameDay(cal1, cal2);
    }
	
	private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The calendars cannot not be null");
        }
        // Era, year and day of year together fix one calendar day, so 23:59 and 00:01 of the next
        // day differ in DAY_OF_YEAR and give false.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

	/**
	 * Timing starts when the object is constructed; the first call to getElapsedMillis fixes the
	 * result, and later calls and toString report that same value.
	 */
	public static class Timer {
		private final long start;
		private long elapsed = -1;

		public Timer() {
			start = getTime();
		}

		public long getElapsedMillis() {
			if (elapsed == -1) {
				elapsed = getTime() - start;
			}
			return elapsed;
		}

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder();
			b.append(getElapsedMillis()).append("ms");
			return b.toString();
		}

		private static long getTime() {
			return System.currentTimeMillis();
		}
	}
}
