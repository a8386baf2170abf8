/*
 * Turns millisecond timestamps into display strings using fixed patterns with the China locale and
 * the default time zone. The relative formatters compare the timestamp's calendar day with
 * today's. From that they choose a just-now label, a bare time, a localized yesterday prefix or a
 * fuller date, and both share the private isYesterday check. splitDuration separately breaks a
 * count of seconds into hours, minutes and seconds.
 */
package com.quavovo.kushow.util;

import android.content.Context;

import com.quavovo.kushow.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

	private static SimpleDateFormat shortTimeFormat = new SimpleDateFormat(
			"HH:mm", Locale.CHINA);
	private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);
	private static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat(
			"yy-MM-dd HH:mm", Locale.CHINA);
	private static SimpleDateFormat dotDateFormat = new SimpleDateFormat(
			"yyyy.MM.dd", Locale.CHINA);
	private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat(
			"MM-dd HH:mm", Locale.CHINA);
	private static SimpleDateFormat timeSecondFormat = new SimpleDateFormat(
			"HH:mm:ss", Locale.CHINA);
	private static SimpleDateFormat fileStampFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH.mm.ss", Locale.CHINA);
	private static SimpleDateFormat usDateTimeFormat = new SimpleDateFormat(
			"MM/dd/yy HH:mm", Locale.CHINA);
	private static SimpleDateFormat timeMillisFormat = new SimpleDateFormat(
			"HH:mm:ss:SSS", Locale.CHINA);
	private static SimpleDateFormat fileStampMillisFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH.mm.ss.SSS", Locale.CHINA);
	private static SimpleDateFormat compactStampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss", Locale.CHINA);
	private static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat(
			"HH:mm", Locale.CHINA);

	public static String formatTime(long time) {
		return shortTimeFormat.format(new Date(time));
	}

	public static String formatMonthDayTime(long time) {
		return monthDayTimeFormat.format(new Date(time));
	}

	public static String formatShortDateTime(long time) {
		return shortDateTimeFormat.format(new Date(time));
	}

	public static String formatHourMinute(long time) {
		return hourMinuteFormat.format(new Date(time));
	}

	public static String formatRelative(Context context, long time) {
		return formatRelativeFull(context, time);
	}

	/**
	 * The checks run in order and the first match wins. Example: a timestamp five minutes old
	 * returns the just-now string, and three hours earlier the same day gives HH:mm. Yesterday
	 * gives the yesterday string plus HH:mm, earlier this year gives MM-dd HH:mm, and a previous
	 * year gives yy-MM-dd HH:mm.
	 */
	public static String formatRelativeFull(Context context, long time) {
		long now = System.currentTimeMillis();
		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(time);
		Calendar nowCalendar = Calendar.getInstance();
		int targetYear = calendarTime.get(Calendar.YEAR);
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int targetMonth = calendarTime.get(Calendar.MONTH);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int targetDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

		// The non-negative check keeps future timestamps out of the just-now case, so a future
		// time later today falls to the same-day branch instead.
		if (now - time < 10 * 60 * 1000 && now - time >= 0) {
			return context.getString(R.string.just_now);
		} else if (targetYear == nowYear && targetMonth == nowMonth
				&& targetDay == nowDay) {
			return formatTime(time);
		} else if (isYesterday(calendarTime, nowCalendar)) {
			return context.getString(R.string.yesterday) + " "
					+ formatHourMinute(time);
		} else if (targetYear == nowYear) {
			return formatMonthDayTime(time);
		} else {
			return formatShortDateTime(time);
		}
	}

	/**
	 * Compares calendar fields rather than elapsed time, so one minute past midnight is not today
	 * when checked just before midnight of the previous day.
	 */
	public static boolean isToday(long time) {
		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(time);
		Calendar nowCalendar = Calendar.getInstance();
		int targetYear = calendarTime.get(Calendar.YEAR);
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int targetMonth = calendarTime.get(Calendar.MONTH);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int targetDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
		if (targetYear == nowYear && targetMonth == nowMonth
				&& targetDay == nowDay) {
			return true;
		}
		return false;
	}

	/**
	 * Works like formatRelativeFull without the just-now and same-year cases. Any day other than
	 * today or yesterday, past or future, gets the yy-MM-dd HH:mm form.
	 */
	public static String formatRelativeSimple(Context context, long time) {
		Calendar calendarTime = Calendar.getInstance();
		calendarTime.setTimeInMillis(time);
		Calendar nowCalendar = Calendar.getInstance();
		int targetYear = calendarTime.get(Calendar.YEAR);
		int nowYear = nowCalendar.get(Calendar.YEAR);
		int targetMonth = calendarTime.get(Calendar.MONTH);
		int nowMonth = nowCalendar.get(Calendar.MONTH);
		int targetDay = calendarTime.get(Calendar.DAY_OF_MONTH);
		int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);

		if (targetYear == nowYear && targetMonth == nowMonth
				&& targetDay == nowDay) {
			return formatTime(time);
		} else if (isYesterday(calendarTime, nowCalendar)) {
			return context.getString(R.string.yesterday) + " "
					+ formatHourMinute(time);
		} else {
			return formatShortDateTime(time);
		}
	}

	/**
	 * The method works on a clone so the caller's now calendar is not shifted. Subtracting a day
	 * through Calendar rolls across month and year ends, so YEAR with DAY_OF_YEAR matches the last
	 * day of the previous year when now is the first day of a year.
	 */
	private static boolean isYesterday(Calendar target, Calendar now) {
		Calendar yesterday = (Calendar) now.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		return target.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
				&& target.get(Calendar.DAY_OF_YEAR) == yesterday
						.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * split long number into hour, minute and second
	 * 
	 * @param duration
	 *            in second
	 * @return long[0]=hour, long[1]: minute, long[2]: second
	 */
	public static long[] splitDuration(long duration) {
		// Example: 3725 seconds gives 3725 / 3600 = 1 hour, then 125 / 60 = 2 minutes, leaving 5
		// seconds. Integer division truncates toward zero, so a negative duration yields
		// all-negative parts.
		long[] devidedTime = new long[3];
		long hour = duration / 3600;
		devidedTime[0] = hour;
		long minute = (duration - hour * 3600) / 60;
		devidedTime[1] = minute;
		long second = duration - hour * 3600 - minute * 60;
		devidedTime[2] = second;
		return devidedTime;
	}

}
