/*
 * Turns a timestamp string of epoch milliseconds into a relative label: a just-now text, minutes
 * or hours ago, yesterday, the day before, or a yyyy-MM-dd date.
 */
package com.talmeren.wph.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	@SuppressLint("SimpleDateFormat")
	public static String compareDateTime(String createdAt) throws ParseException{
		String result = "";
		if(createdAt == null || "".equals(createdAt))
			return result;
		// A non-numeric string throws NumberFormatException here rather than ParseException.
		Date dt = new Date(Long.valueOf(createdAt));
		Date now_date = new Date();
		long long_dt = dt.getTime();
		long long_currDt = now_date.getTime();
		// Each unit below is truncated integer division. For example, 5400 s gives min 90, hours 1
		// and day 0, so the result is "1小时前". A future time gives negative values, and the result
		// stays empty.
		long second = (long_currDt - long_dt )/(1000);
		long min = second / 60;
		long hours = min / 60;
		long day = hours / 24;
		if(day > 0){
			if(day == 1)
				result = "昨天";
			else if(day == 2)
				result = "前天";
			else{
				SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
				result = simpleDate.format(dt);
			}
		}else if(hours > 0){
			result = hours + "小时前";
		}else if(min > 0){
			result = min + "分钟前";
		}else if(second > 0){
			result = "刚刚";
		}
		return result;
	}
}
