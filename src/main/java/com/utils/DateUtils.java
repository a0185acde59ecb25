package com.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps one date. The setters change this object and return it, so calls can be chained.
 */
public class DateUtils {

	/**
	 * Difference between two dates, see {@link DateUtils#dValue(DateUtils)}.
	 */
	public static class D_Values {
		/** whole calendar days, this date minus the other date */
		public long day_dv;
	}

	private Calendar calendar;

	/** 当前时间 */
	public DateUtils() {
		this(new Date());
	}

	public DateUtils(Date date) {
		calendar = Calendar.getInstance();
		calendar.setTime(date);
	}

	/**
	 * Parses the text with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm:ss". Unparsable
	 * text throws ParseException (null text a NullPointerException); callers fall back on that.
	 */
	public DateUtils(String date, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		calendar = Calendar.getInstance();
		calendar.setTime(format.parse(date));
	}

	public Date getDate() {
		return calendar.getTime();
	}

	/** milliseconds since 1970 */
	public long getLong() {
		return calendar.getTimeInMillis();
	}

	/**
	 * Formats with a SimpleDateFormat pattern, e.g. "MM-dd HH:mm". Locale.US keeps the digits
	 * ASCII, since the results are stored, sent and parsed again.
	 */
	public String getString(String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		return format.format(calendar.getTime());
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/** 1 to 12 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH) + 1;
	}

	/** day of the month, 1 to 31 */
	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/** 0 to 23 */
	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * Sets the time of day and clears the milliseconds; the date is kept. setTime(0, 0, 0) gives
	 * midnight of the same day.
	 */
	public DateUtils setTime(int hour, int minute, int second) {
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, 0);
		return this;
	}

	/**
	 * Sets date and time, month 1 to 12, hour 0 to 23; the milliseconds are cleared.
	 */
	public DateUtils setDateTime(int year, int month, int day, int hour, int minute, int second) {
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, second);
		return this;
	}

	/**
	 * Difference from another date: day_dv is the number of calendar days from the other date's
	 * day to this one's, so 0 on the same day, positive when the other date is earlier, e.g.
	 * now.dValue(yesterday at 23:59).day_dv is 1.
	 */
	public D_Values dValue(DateUtils other) {
		D_Values dv = new D_Values();
		Calendar c1 = dayStart(calendar);
		Calendar c2 = dayStart(other.calendar);
		// rounding absorbs the one hour of a daylight saving change
		dv.day_dv = Math.round((c1.getTimeInMillis() - c2.getTimeInMillis()) / 86400000.0);
		return dv;
	}

	private static Calendar dayStart(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
