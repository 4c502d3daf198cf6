/*
 * Covers the start of a certification. MainPage sends a first-time user to Introduce, and the
 * tests page through Introduce and press its buttons. Relogin goes through QcodeScan and stores a
 * primary account. QcodeScan passes a confirmed person through ConfirmPersonInfo and UpdateContact
 * to RecordIntroduce and then CameraActivity. Screens are opened one at a time from the intents
 * their predecessors start, and each result is fed back by hand, so the tests follow the same
 * chain of requests and results the app uses.
 */
package cn.teldanor.socialsec.client.activity;

import static cn.teldanor.socialsec.client.TestSupport.nextStarted;
import static cn.teldanor.socialsec.client.TestSupport.open;
import static cn.teldanor.socialsec.client.TestSupport.started;
import static cn.teldanor.socialsec.client.TestSupport.swipe;
import static cn.teldanor.socialsec.client.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldanor.socialsec.client.TestSupport;
import cn.teldanor.socialsec.client.data.EzidDataProvider;
import cn.teldanor.socialsec.client.data.EzidEntity;

import com.ezid.social.R;

import edu.sfsu.cs.orange.ocr.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** First use, relogin and identifying the person, from MainPage and QcodeScan on. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyPersonTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	private static int indicator(Activity a) {
		// Reads which drawable resource the page indicator was created from, so the current page
		// can be compared by resource id.
		return shadowOf(((ImageView) a.findViewById(R.id.indicateImage)).getDrawable()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Plays the QR scanner app: answers QcodeScan's request with the code. */
	private static IntentForResult scan(QcodeScan scan, String code) {
		// Consumes the scan request, checks that it targets the ZXing scan action, and answers
		// with the code in SCAN_RESULT, as the scanner app would.
		IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
		shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return request;
	}

	@Test
	public void firstUseShowsIntroducePagesAndStartsTheScannerOrRelogin() throws Exception {
		assertEquals(Introduce.class.getName(), nextStarted(open(MainPage.class, null)));
		Introduce intro = open(Introduce.class, null);
		// A left-to-right swipe on the first page leaves the first page showing.
		swipe(intro, 20, 300); // no page before the first
		assertEquals(R.drawable.image_introduce_frame1_indicate, indicator(intro));
		swipe(intro, 300, 20);
		assertEquals(R.drawable.image_introduce_frame2_indicate, indicator(intro));
		swipe(intro, 300, 20);
		// The fourth swipe, made on the last page, changes nothing, so the flipper still shows the
		// third frame.
		swipe(intro, 300, 20); // no page after the last
		assertEquals(R.drawable.image_introduce_frame3_indicate, indicator(intro));
		assertEquals(R.id.introduceFrame3View, ((android.widget.ViewFlipper) intro.findViewById(R.id.viewFlipper))
				.getCurrentView().getId());
		swipe(intro, 20, 300);
		assertEquals(R.drawable.image_introduce_frame2_indicate, indicator(intro));

		intro.findViewById(R.id.startCertButton).performClick();
		assertEquals(QcodeScan.class.getName(), nextStarted(intro));
		// With last_used_scan_method set to 1, the same button starts CaptureActivity instead of
		// QcodeScan.
		PreferenceManager.getDefaultSharedPreferences(intro).edit().putInt("last_used_scan_method", 1).commit();
		intro.findViewById(R.id.startCertButton).performClick();
		assertEquals(CaptureActivity.class.getName(), nextStarted(intro));
		intro.findViewById(R.id.reLoginButton).performClick();
		assertEquals(Relogin.class.getName(), nextStarted(intro));
	}

	@Test
	public void reloginStoresTheScannedPersonAsPrimaryAccount() throws Exception {
		Relogin relogin = open(Relogin.class, null);
		relogin.findViewById(R.id.scanBarCodeButton).performClick();
		Intent toScan = shadowOf(relogin).getNextStartedActivity();
		// Relogin closes itself as soon as it starts the scan.
		assertTrue(relogin.isFinishing());

		QcodeScan unknown = open(QcodeScan.class, toScan);
		scan(unknown, "NO-SUCH-CODE");
		// An unknown code brings a toast and leaves the scan screen open.
		waitUntil(() -> "用户信息初始化失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());

		final QcodeScan scan = open(QcodeScan.class, toScan);
		scan(scan, "QC1001");
		final MainPage main = open(MainPage.class, started(scan, MainPage.class));
		assertEquals("王 小明", text(main, R.id.personNameText));
		assertEquals("110101********1234", text(main, R.id.personIdcardText));
		assertEquals("城东街道", text(main, R.id.personSuText));
		waitUntil(() -> "待认证".equals(text(main, R.id.certStatusText)));

		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				EzidDataProvider.CONTENT_URI_TASKS, null, "primery_account=1", null, null);
		// The rescanned person is the only primary row.
		assertEquals(1, c.getCount());
		c.close();
		// Now that a primary row is stored, Introduce forwards to MainPage.
		assertEquals(MainPage.class.getName(), nextStarted(open(Introduce.class, null)));
	}

	@Test
	public void identifyConfirmsThePersonUpdatesThePhoneAndStartsRecording() throws Exception {
		final QcodeScan scan = open(QcodeScan.class, new Intent());
		IntentForResult scanRequest = scan(scan, "QC1001");
		waitUntil(() -> shadowOf(scan).peekNextStartedActivityForResult() != null);
		// A successful scan records 2 as the last used method.
		assertEquals(2, PreferenceManager.getDefaultSharedPreferences(scan).getInt("last_used_scan_method", 0));
		IntentForResult confirmRequest = shadowOf(scan).getNextStartedActivityForResult();
		// Different request codes keep the scanner's result apart from the confirmation's result.
		assertNotEquals(scanRequest.requestCode, confirmRequest.requestCode);

		ConfirmPersonInfo confirm = open(ConfirmPersonInfo.class, confirmRequest.intent);
		assertEquals("110101********1234", text(confirm, R.id.personIdcardText));
		assertEquals("王 小明", text(confirm, R.id.personNameText));
		assertEquals("城东街道", text(confirm, R.id.personSuText));
		confirm.findViewById(R.id.confirmInfoButton).performClick();
		IntentForResult updateRequest = shadowOf(confirm).getNextStartedActivityForResult();

		UpdateContact update = open(UpdateContact.class, updateRequest.intent);
		EditText phone = (EditText) update.findViewById(R.id.personPhoneText);
		assertEquals("13800000001", phone.getText().toString());
		// Spaces alone count as empty, so the toast appears and the page stays open.
		phone.setText("  ");
		update.findViewById(R.id.confirmInfoButton).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号码不能为空，请填写您的联系手机", ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
		phone.setText("13900000009");
		update.findViewById(R.id.confirmInfoButton).performClick();
		// A valid number ends UpdateContact with result 100 at once, so no wait is needed.
		assertEquals(100, shadowOf(update).getResultCode());

		// Results are passed back by hand: UpdateContact's result goes to ConfirmPersonInfo, which
		// closes, and then ConfirmPersonInfo's result goes to QcodeScan, which starts
		// RecordIntroduce.
		shadowOf(confirm).receiveResult(updateRequest.intent, 100, shadowOf(update).getResultIntent());
		assertTrue(confirm.isFinishing());
		shadowOf(scan).receiveResult(confirmRequest.intent, 100, shadowOf(confirm).getResultIntent());
		Intent toRecord = shadowOf(scan).getNextStartedActivity();
		assertEquals(RecordIntroduce.class.getName(), toRecord.getComponent().getClassName());

		RecordIntroduce record = open(RecordIntroduce.class, toRecord);
		swipe(record, 300, 20);
		assertEquals(R.drawable.image_recorde_introduce_indicate_2, indicator(record));
		record.findViewById(R.id.startRecordButton).performClick();
		Intent toCamera = shadowOf(record).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), toCamera.getComponent().getClassName());
		// The new number travels in the entity handed to the camera.
		assertEquals("13900000009", ((EzidEntity) toCamera.getSerializableExtra("ezid_entity")).getMobileNum());
	}
}
