/*
 * One shared instance; a new SimpleDateFormat per call avoids sharing that class across threads,
 * and Locale.US keeps the digits ASCII whatever the device language.
 */
package cn.teldanor.socialsec.client.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final DateUtils instance = new DateUtils();

	public static DateUtils getInstance() {
		return instance;
	}

	/**
	 * Today as yyyyMMdd, for example 20261216.
	 */
	public String getYYYYMMDD() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
