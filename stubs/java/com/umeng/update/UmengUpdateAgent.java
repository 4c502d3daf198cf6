/*
 * Stand-in for Umeng's app update service, which no package registry serves. It keeps the calls
 * the app makes and never offers an update.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}
}
