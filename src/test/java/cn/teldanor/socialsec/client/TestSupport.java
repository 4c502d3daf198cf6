/*
 * Shared helpers for the Robolectric tests: starting a local HTTP backend once and publishing its
 * address as a system property, faking a mounted SD card and the media provider, building
 * activities, reading which activity another one started, playing swipes, and polling the main
 * looper until a condition holds. The helpers that look at started activities consume intents from
 * the shadow's queue, so a test that calls one and then another sees only what is left.
 */
package cn.teldanor.socialsec.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ViewFlipper;

import com.ezid.social.R;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.backend.BackendStub;

/** Starts the backend stand-in once per JVM, plays the SD card, and waits for background work. */
public final class TestSupport {

	/** Call before DataReader loads: its SERVER_ADDR reads ezid.server once. */
	public static void startBackend() throws Exception {
		// The property doubles as the once-only flag, so later calls in the same JVM reuse the
		// first server. Port 0 lets the system pick a free port, which is then read back from the
		// bound address.
		if (System.getProperty("ezid.server") == null) {
			HttpServer server = BackendStub.start(0);
			System.setProperty("ezid.server", "http://127.0.0.1:" + server.getAddress().getPort());
		}
	}

	/** Plays the SD card, and the media scanner that a camera intent's file:// output passes through. */
	public static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider below under the media authority, so calls made to that authority
		// reach this class.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * setup runs create, start and resume, so the returned activity is already resumed.
	 */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The class name of the activity that a started, or null. */
	public static String nextStarted(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Waits until a starts an activity of the given type, passing over other started intents. */
	public static Intent started(Activity a, Class<?> type) throws InterruptedException {
		// A one-element array lets the lambda pass the matching intent out.
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			Intent next;
			// Drains the queue: intents for other activities, and intents without a component, are
			// discarded and not put back.
			while ((next = shadowOf(a).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** A finger swipe from fromX to toX across the screen, then the page animation. */
	public static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// All three events sit at y = 100 and are 20 ms apart. For a swipe from 300 to 20 the
		// points are 300, 160 and 20.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The host draws nothing, so the page animation that a draw would run is run here.
		Animation out = ((ViewFlipper) a.findViewById(R.id.viewFlipper)).getOutAnimation();
		if (out != null) {
			Transformation step = new Transformation();
			// Stepping the animation at its start time and again at start plus duration carries it
			// to its end, which is when its end callbacks run.
			out.setStartTime(t);
			out.getTransformation(t, step);
			out.getTransformation(t + out.getDuration(), step);
		}
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs anything already posted to the main looper, so a condition that is
			// already met costs no sleep.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause gives work on other threads time to post back, and the next idle then runs
			// it.
			Thread.sleep(10);
		}
	}
}
