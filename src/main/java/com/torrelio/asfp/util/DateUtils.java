/*
 * Turns yyyy-MM-dd HH:mm:ss text into a date-only string, a Date or a relative label, and checks
 * whether a yyyy-MM-dd day lies within 24 hours of now. Each call builds fresh SimpleDateFormat
 * objects in the default time zone.
 */
package com.torrelio.asfp.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * Callers must pass parsable text, because a failed parse leaves currentTime null and
	 * formatting it then throws.
	 */
	public static String getDateToString(String time) {
		Date currentTime = null;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			currentTime = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd");
		return formatter1.format(currentTime);
	}

	// Returns the original text if it cannot be parsed
	public static String daysBetween(String now) {
		try {
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ParsePosition pos = new ParsePosition(0);

			// Parsing with a ParsePosition returns null instead of throwing, so bad input fails at
			// d1.getTime() and lands in the catch.
			Date d1 = sd.parse(now, pos);

			Date d2 = new Date();
			long diff = d2.getTime() - d1.getTime();

			System.out.println(diff + "间隔");
			String data = "";
			// Because of integer division, anything under 11000 ms old reads as just now, and so
			// does any future time; 125000 ms gives 2 minutes and 5400000 ms gives 1 hour.
			if (diff < 0) {
				data = "刚刚";
			} else if (diff / 1000 <= 10 && diff >= 0) {
				data = "刚刚";
			} else if (diff / 1000 < 60 && diff / 1000 > 10) {
				int ss = (int) (diff % (1000 * 60) / (1000));
				data = ss + "秒前";
			} else if (diff / (1000 * 60) < 60 && diff / (1000 * 60) > 0) {
				// 分钟前

				int minute = (int) (diff % (1000 * 60 * 60) / (1000 * 60));
				data = minute + "分钟前";

			} else if (diff / (1000 * 60 * 60) < 24 && diff / (1000 * 60 * 60) > 0) {
				// 小时前

				int hour = (int) (diff / (1000 * 60 * 60));
				data = hour + "小时前";

			} else if (diff / (1000 * 60 * 60 * 24) < 3 && diff / (1000 * 60 * 60 * 24) > 0) {
				// 天前

				int day = (int) (diff / (1000 * 60 * 60 * 24));
				data = day + "天前";

			} else {

				// Gaps of three days or more show only the date part.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(now);

				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				data = sdf1.format(date);
			}
			now = data;
		} catch (Exception e) {
		}
		return now;
	}

	public static Date getDate(String time) {
		Date currentTime = null;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			currentTime = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return currentTime;
	}
	
	public static Boolean isReturnDate(String date){
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Boolean isreturn = false;
		if(date != null && !"".equals(date)){
			Date d1 = sd.parse(date, pos);
			Date d2 = new Date();
			long diff = d2.getTime() - d1.getTime();
			// A yyyy-MM-dd value parses to midnight. At 15:00 that day diff is 54000000, which is
			// within 86400000, so the result is true; at 01:00 the next day it is 90000000, so
			// false. Future days give true.
			if(diff <= 1000*60*60*24){
				//资料未超出24小时加载	
				isreturn = true;
			}else{
				//资料超出24小时不加载
				isreturn = false;
			}
		}
		return isreturn;
	}
}
