/*
 * Tests DateUtils against times built relative to the current clock, so they pass on any day.
 * Return dates count from today onward, and publish times read as relative text up to days; other
 * inputs come back as a date or unchanged.
 */
package com.torrelio.asfp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class DateUtilsTest {

	/**
	 * Formats the instant millisAgo before now; a negative value gives a future time, so -3 *
	 * 86400000L is three days ahead.
	 */
	private static String format(String pattern, long millisAgo) {
		return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis() - millisAgo));
	}

	@Test
	public void returnDateIsRefusedOnceItsDayHasPassed() {
		assertTrue(DateUtils.isReturnDate(format("yyyy-MM-dd", 0)));
		assertTrue(DateUtils.isReturnDate(format("yyyy-MM-dd", -3 * 86400000L)));
		assertFalse(DateUtils.isReturnDate(format("yyyy-MM-dd", 3 * 86400000L)));
		assertFalse(DateUtils.isReturnDate(""));
	}

	@Test
	public void publishTimeReadsAsTimeAgo() {
		assertEquals("刚刚", DateUtils.daysBetween(format("yyyy-MM-dd HH:mm:ss", 0)));
		assertEquals("5分钟前", DateUtils.daysBetween(format("yyyy-MM-dd HH:mm:ss", 5 * 60000L + 1000)));
		assertEquals("2小时前", DateUtils.daysBetween(format("yyyy-MM-dd HH:mm:ss", 2 * 3600000L + 1000)));
		assertEquals("2天前", DateUtils.daysBetween(format("yyyy-MM-dd HH:mm:ss", 2 * 86400000L + 1000)));
		// A timestamp years in the past comes back as its date part only, just as getDateToString
		// returns it.
		assertEquals("2020-01-02", DateUtils.daysBetween("2020-01-02 03:04:05"));
		assertEquals("2020-01-02", DateUtils.getDateToString("2020-01-02 03:04:05"));
		assertEquals("not a date", DateUtils.daysBetween("not a date"));
	}
}
