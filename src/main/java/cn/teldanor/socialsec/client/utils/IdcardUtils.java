/*
 * One static method that builds a masked copy of the number for display.
 */
package cn.teldanor.socialsec.client.utils;

/**
 * 身份证号码显示辅助类
 */
public class IdcardUtils {

	/**
	 * Keeps the first 6 and the last 4 characters and masks each one between with '*'. Null, and
	 * a number of 10 characters or fewer, come back unchanged.
	 */
	public static String getMaskDisplayString(String idcard) {
		if (idcard == null || idcard.length() <= 10) {
			return idcard;
		}
		StringBuilder sb = new StringBuilder(idcard.substring(0, 6));
		// For 18 characters the loop runs from 6 to 13, adding 8 stars: ABCDEFGHIJKLMNOPQR becomes
		// ABCDEF********OPQR.
		for (int i = 6; i < idcard.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(idcard.substring(idcard.length() - 4)).toString();
	}
}
