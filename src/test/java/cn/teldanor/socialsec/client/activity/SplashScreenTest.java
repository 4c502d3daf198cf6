/*
 * Exercises SplashScreen's version pre-check against the backend. When the installed version is
 * accepted, the splash starts MainPage and closes; on a first run MainPage then passes on to
 * Introduce and closes too. When the version code is lowered to 0, the splash instead shows the
 * server's message in a dialog and closes once the dialog's negative button is pressed.
 */
package cn.teldanor.socialsec.client.activity;

import static cn.teldanor.socialsec.client.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.teldanor.socialsec.client.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	@Test
	public void supportedVersionOpensMainPageWhichOpensIntroduceOnFirstUse() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The check runs in the background, so the test waits for the started intent; peek leaves
		// that intent queued for the next line.
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
		waitUntil(splash::isFinishing);

		MainPage main = Robolectric.buildActivity(MainPage.class, next).setup().get();
		assertEquals(Introduce.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void unsupportedVersionShowsTheServersMessageAndCloses() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.ezid.social").versionCode = 0;
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的版本过低，请升级到最新版本后再认证",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(splash::isFinishing);
	}
}
