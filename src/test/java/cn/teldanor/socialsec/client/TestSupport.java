package cn.teldanor.socialsec.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import stub.backend.BackendStub;

/** Starts the backend stand-in once per JVM, plays the SD card, and waits for background work. */
public final class TestSupport {

	/** Call before DataReader loads: its SERVER_ADDR reads ezid.server once. */
	public static void startBackend() throws Exception {
		if (System.getProperty("ezid.server") == null) {
			HttpServer server = BackendStub.start(0);
			System.setProperty("ezid.server", "http://127.0.0.1:" + server.getAddress().getPort());
		}
	}

	public static void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}
}
