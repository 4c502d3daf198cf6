/*
 * All four public variants resolve their text and duration, then go through show, which posts a
 * Runnable to a Handler on the main looper.
 */
package cn.teldanor.socialsec.client.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: callers include AsyncTask.doInBackground, so the toast is always
 * posted to the main thread.
 */
public class ToastHelper {

	public static void showToast(Context context, int resId) {
		// The resource string is looked up on the calling thread, before posting.
		show(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showToastLong(Context context, int resId) {
		show(context, context.getString(resId), Toast.LENGTH_LONG);
	}

	public static void showToastLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}

	private static void show(final Context context, final String text, final int duration) {
		// Posting instead of running inline means even a main-thread caller sees the toast only
		// after its current work returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}
}
