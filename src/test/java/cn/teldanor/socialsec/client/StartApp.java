/*
 * Runs the app's launcher activity under Robolectric and walks through at most three screens,
 * printing each activity's class, title and visible texts. The backend is started first so that
 * requests the screens make have a server to reach. Each screen is built from the intent the one
 * before it started. The walk ends when a screen starts nothing, or when an alert dialog is
 * showing; then the dialog's texts are printed, its negative button is pressed and the run stops.
 */
package cn.teldanor.socialsec.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (not a test): runs the launcher activity as a new user would and follows the
 * screens it opens, printing what each shows. mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startBackend();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.ezid.social");
		// Takes the first launcher match for the package; get(0) throws if no activity matches.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		// setClassName changes launch itself, so on the first pass next and launch are the same
		// intent object.
		Intent next = launch.setClassName("com.ezid.social", launcher.activityInfo.name);
		for (int screen = 0; screen < 3 && next != null; screen++) {
			final Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
			// Only the first screen does background work before moving on. Peek leaves the started
			// intent queued, so getNextStartedActivity below still finds it.
			if (screen == 0) {
				// the splash waits for the pre-check, then opens the next screen or asks to close
				TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null
						|| activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
			}
			StringBuilder texts = new StringBuilder();
			collectTexts(activity.getWindow().getDecorView(), texts);
			System.out.println("screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle()
					+ "\"" + texts);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				StringBuilder dialogTexts = new StringBuilder();
				collectTexts(dialog.getWindow().getDecorView(), dialogTexts);
				System.out.println("  dialog:" + dialogTexts);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println("  pressed 确定; " + activity.getClass().getSimpleName()
						+ (activity.isFinishing() ? " closes" : " stays"));
				return;
			}
			// This consumes the started intent, and a null ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("  opens: " + next.getComponent().getClassName());
			}
		}
	}

	private static void collectTexts(View view, StringBuilder out) {
		// A Button is a TextView, so button labels are printed too. Hidden or empty views are
		// skipped, and the walk does not descend below a TextView.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
