/*
 * Formats the current time or a given Date with fixed SimpleDateFormat patterns in the default
 * time zone, and parses "yyyy-MM-dd HH:mm:ss" strings back into Dates. Each pattern is a single
 * static formatter shared by every call.
 */
package com.cy.haosj.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

	private static final SimpleDateFormat formatYMDH = new SimpleDateFormat(
			"yyyy-MM-dd HH");

	private static final SimpleDateFormat formatMDHM = new SimpleDateFormat(
			"MM-dd HH:mm");

	private static final SimpleDateFormat formatYMDHMS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * The pattern holds literal "00" for minutes and seconds, so 14:37:05 is written as
	 * "14:00:00", cutting the time down to the hour.
	 */
	private static final SimpleDateFormat formatIdleTimeYMDHMS = new SimpleDateFormat(
			"yyyy-MM-dd HH:00:00");

	/**
	 * Gives a display label down to the hour, with Chinese year, month, day and hour units.
	 */
	private static final SimpleDateFormat idleTimeFormat = new SimpleDateFormat(
			"yyyy年 MM月 dd日   HH点");
	
	public static final String formatYMDH() {
		Calendar cal = Calendar.getInstance();
		return formatYMDH.format(cal.getTime());
	}

	public static final String formatMDHM() {
		Calendar cal = Calendar.getInstance();
		return formatMDHM.format(cal.getTime());
	}
	
	public static final String formatIdleTime(Date idleTime) {
		return idleTimeFormat.format(idleTime);
	}
	
	/**
	 * On a ParseException the stack trace is printed and null is returned, so callers must handle
	 * null.
	 */
	public static final Date parseYMDHMS(String dateString) {
		Date date = null;
		try {
			date = formatYMDHMS.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public static final String formatYMDHMS(Date date) {
		return formatYMDHMS.format(date);
	}

	public static final String formatIdleTimeYMDHMS(Date date) {
		return formatIdleTimeYMDHMS.format(date);
	}
}
