/*
 * Drives the certification capture path screen by screen. CameraActivity is opened for a person
 * fetched from the backend. The camera app is played by writing files to the requested output
 * paths and returning results. RecordConfirm is then opened from the intent CameraActivity starts.
 * The tests cover the save path, refusal when files changed or the SD card is gone, upload and its
 * effects on the row, local files and backend records, the error and back-key dialogs, and
 * uploading a saved zip later from MainPage.
 */
package cn.teldanor.socialsec.client.activity;

import static cn.teldanor.socialsec.client.TestSupport.open;
import static cn.teldanor.socialsec.client.TestSupport.started;
import static cn.teldanor.socialsec.client.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teldanor.socialsec.client.TestSupport;
import cn.teldanor.socialsec.client.data.EzidDataProvider;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.net.DataReader;
import cn.teldanor.socialsec.client.utils.DateUtils;
import cn.teldanor.socialsec.client.utils.MD5Generator;

import com.ezid.social.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** Capture, save and upload a certification, from CameraActivity on, with the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CaptureAndUploadTest {

	/**
	 * Set by capture and read by shoot, so shoot only works once capture has opened the camera.
	 */
	private CameraActivity camera;
	/**
	 * Kept so a test can reopen RecordConfirm with the same intent, or hand that intent back to
	 * the camera as a result.
	 */
	private IntentForResult confirmRequest;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// The SD card must read as mounted before capture, because the photo path is checked under
		// external storage; one test unmounts it later.
		TestSupport.mountSdCard();
	}

	private static EzidEntity person(String qcode) {
		// Fetches the person from the backend, so startBackend must already have run.
		return new DataReader().getUserInfoByQcode(qcode);
	}

	/** Plays the camera app: writes the file at EXTRA_OUTPUT and answers RESULT_OK. */
	private File shoot(String action, int bytes) throws Exception {
		// Consumes the camera's pending request; the action check confirms that the photo request
		// comes before the video request.
		IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(action, request.intent.getAction());
		File file = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] content = new byte[bytes];
		// Seeding with the size makes the content repeatable for each size. Random bytes barely
		// compress, so the zip size follows the byte counts.
		new Random(bytes).nextBytes(content);
		FileOutputStream out = new FileOutputStream(file);
		out.write(content);
		out.close();
		// Delivering RESULT_OK makes CameraActivity go on to its next request.
		shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, null);
		return file;
	}

	/** CameraActivity takes the photo and the video, then opens RecordConfirm. */
	private RecordConfirm capture(EzidEntity entity, int photoBytes, int videoBytes) throws Exception {
		camera = open(CameraActivity.class, new Intent().putExtra("ezid_entity", entity));
		File photo = shoot(MediaStore.ACTION_IMAGE_CAPTURE, photoBytes);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ezid/" + entity.getIdCardId()),
				photo.getParentFile());
		shoot(MediaStore.ACTION_VIDEO_CAPTURE, videoBytes);
		// After the video, CameraActivity asks RecordConfirm for a result. That intent carries the
		// file paths and the photo size recorded at capture.
		confirmRequest = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(photoBytes, confirmRequest.intent.getLongExtra("pic_taken_size", 0));
		return open(RecordConfirm.class, confirmRequest.intent);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Cursor row(String idcard) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				EzidDataProvider.CONTENT_URI_TASKS, null, "idcard_id=?", new String[] { idcard }, null);
		// Fails the test when no row matches. The cursor is returned positioned on the first row,
		// and the caller closes it.
		assertTrue(c.moveToFirst());
		return c;
	}

	private static String column(Cursor c, String name) {
		return c.getString(c.getColumnIndex(name));
	}

	private static void save(RecordConfirm confirm) throws Exception {
		// Presses the options item with id 100. Saving runs in the background, so the helper waits
		// for the page to finish.
		shadowOf(confirm).clickMenuItem(100);
		waitUntil(confirm::isFinishing);
	}

	@Test
	public void captureShowsThePersonAndPhotoOrAnErrorWhenFilesAreMissing() throws Exception {
		EzidEntity entity = person("QC1003");
		final RecordConfirm confirm = capture(entity, 2000, 5000);
		assertEquals("赵敏", text(confirm, R.id.personNameText));
		assertEquals("320102********3456", text(confirm, R.id.personIdcardText));
		assertEquals("城西街道", text(confirm, R.id.personSuText));
		assertEquals("13800000003", text(confirm, R.id.personPhoneText));
		waitUntil(() -> ((ImageView) confirm.findViewById(R.id.photoImage)).getDrawable() != null);

		// Removing the video behind the intent makes a newly opened RecordConfirm show the error
		// dialog, and that dialog's positive button closes the page.
		new File(confirmRequest.intent.getStringExtra("video_taken_uri")).delete();
		RecordConfirm broken = open(RecordConfirm.class, confirmRequest.intent);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("错误", shadowOf(error).getTitle());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(broken::isFinishing);

		camera = open(CameraActivity.class, new Intent().putExtra("ezid_entity", entity));
		IntentForResult photo = shadowOf(camera).getNextStartedActivityForResult();
		// Cancelling the photo request closes the camera at once.
		shadowOf(camera).receiveResult(photo.intent, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
	}

	@Test
	public void saveZipsTheFolderAndStoresThePrimaryRow() throws Exception {
		EzidEntity entity = person("QC1003");
		// 699,500 photo bytes plus 1,000 video bytes plus zip headers come to just over 684 ×
		// 1,024 bytes (700,500 / 1,024 ≈ 684.1), which is expected as 684KB.
		RecordConfirm confirm = capture(entity, 699500, 1000);
		save(confirm);
		assertEquals(99, shadowOf(confirm).getResultCode());
		assertEquals("认证信息保存成功，您可以稍后上传该认证信息", ShadowToast.getTextOfLatestToast());

		Cursor c = row(entity.getIdCardId());
		File zip = new File(Environment.getExternalStorageDirectory(), "ezid/320102197803033456.zip");
		assertEquals(zip.getAbsolutePath(), column(c, "zip_pack_path"));
		assertEquals(MD5Generator.md5sum(zip.getAbsolutePath()), column(c, "zip_pack_md5"));
		assertEquals("684KB", column(c, "zip_pack_size"));
		assertEquals(1, c.getInt(c.getColumnIndex("upload_status")));
		// This is the first row saved, so it is marked primary; the second person saved below gets
		// 0.
		assertEquals(1, c.getInt(c.getColumnIndex("primery_account")));
		assertEquals(DateUtils.getInstance().getYYYYMMDD(), column(c, "create_time"));
		c.close();

		// 1,572,864 bytes is exactly 1.5 × 1,048,576, so with the 100-byte video and the headers
		// the expected text moves to MB with two decimals, 1.50MB.
		save(capture(person("QC1004"), 1572864, 100));
		c = row("320102196604044567");
		assertEquals("1.50MB", column(c, "zip_pack_size"));
		assertEquals(0, c.getInt(c.getColumnIndex("primery_account")));
		c.close();
	}

	@Test
	public void saveRefusesFilesChangedSinceCaptureAndAMissingSdCard() throws Exception {
		RecordConfirm confirm = capture(person("QC1003"), 2000, 5000);
		// Appending one byte makes the photo differ from the size recorded at capture. The save is
		// then refused with a dialog and no zip is written.
		new FileOutputStream(confirmRequest.intent.getStringExtra("pic_taken_uri"), true).write(1);
		shadowOf(confirm).clickMenuItem(100);
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("拍摄视频不符合要求", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ezid/320102197803033456.zip").exists());

		confirm = capture(person("QC1003"), 2000, 5000);
		// With the card reported as removed, the save stops with a toast instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(confirm).clickMenuItem(100);
		waitUntil(() -> "SD卡不可用，请检查SD卡".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void uploadPostsTheZipMarksTheRowAndOpensTheGift() throws Exception {
		EzidEntity entity = person("QC1002");
		final RecordConfirm confirm = capture(entity, 3000, 8000);
		File idcardImage = new File(Environment.getExternalStorageDirectory(), "ezid/110101198502022345/idcard.jpg");
		// An ID-card image in the person's folder, which the upload is expected to delete.
		idcardImage.createNewFile();
		confirm.findViewById(R.id.uploadButton).performClick();
		waitUntil(confirm::isFinishing);
		// A finished upload ends the page with result 102. The row goes to status 3, the video is
		// removed and the photo is kept.
		assertEquals(102, shadowOf(confirm).getResultCode());

		Cursor c = row(entity.getIdCardId());
		assertEquals(3, c.getInt(c.getColumnIndex("upload_status")));
		assertFalse(new File(column(c, "user_video_path")).exists());
		assertTrue(new File(column(c, "user_pic_path")).exists());
		c.close();
		assertFalse(idcardImage.exists());
		DataReader dr = new DataReader();
		// The backend now reports the certification as submitted, with exactly one event.
		assertEquals("已提交", dr.getCertStatus("su01", 1002, "5127").getCertStatus());
		assertEquals(1, dr.getCertEvent("su01", 1002, "5127").size());

		// Handing result 102 back to the camera makes it open ShowGift for the same person and
		// close.
		shadowOf(camera).receiveResult(confirmRequest.intent, 102, null);
		Intent gift = started(camera, ShowGift.class);
		assertEquals("李华", ((EzidEntity) gift.getSerializableExtra("ezid_entity")).getName());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void uploadProblemsAreToldAndBackOrTermsAreOffered() throws Exception {
		EzidEntity entity = person("QC1003");
		RecordConfirm confirm = capture(entity, 2000, 5000);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network makes the upload stop with a toast. The saved network object
		// is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		confirm.findViewById(R.id.uploadButton).performClick();
		waitUntil(() -> "网络不可用，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()));

		shadowOf(cm).setActiveNetworkInfo(network);
		// A wrong validation code makes the backend reject the upload. The stored row still holds
		// 1 at column position 6, where a successful upload leaves 3.
		entity.setValidationCode("0000");
		confirm = capture(entity, 2000, 5000);
		confirm.findViewById(R.id.uploadButton).performClick();
		waitUntil(() -> "验证码错误，上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, row(entity.getIdCardId()).getInt(6));

		// Back opens a warning; its positive button only dismisses it, and the page stays open.
		confirm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("警告", shadowOf(warning).getTitle());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !warning.isShowing());
		assertFalse(confirm.isFinishing());

		// The service-terms text opens ShowAgreement, which loads DataReader.AGREEMENT_URL into
		// its WebView.
		confirm.findViewById(R.id.serviceTermText).performClick();
		ShowAgreement terms = open(ShowAgreement.class, started(confirm, ShowAgreement.class));
		assertEquals("服务条款", terms.getSupportActionBar().getTitle());
		assertEquals(DataReader.AGREEMENT_URL,
				((ShadowWebView) shadowOf(terms.findViewById(R.id.webView1))).getLastLoadedUrl());

		// The same warning's negative button closes the page.
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(confirm::isFinishing);
	}

	@Test
	public void uploadLaterSendsTheSavedZipFromMainPage() throws Exception {
		save(capture(person("QC1004"), 2000, 5000));
		File zip = new File(Environment.getExternalStorageDirectory(), "ezid/320102196604044567.zip");
		// A fixed modification time lets the test show afterwards that the upload does not rewrite
		// the zip.
		zip.setLastModified(1000);

		MainPage main = open(MainPage.class, null);
		main.findViewById(R.id.startCertButton).performClick();
		// MainPage finds the saved zip and opens RecordConfirm for a result with the zip's path,
		// instead of starting a new capture.
		IntentForResult again = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(zip.getAbsolutePath(), again.intent.getStringExtra("zip_file_path"));
		RecordConfirm confirm = open(RecordConfirm.class, again.intent);
		confirm.findViewById(R.id.uploadButton).performClick();
		waitUntil(confirm::isFinishing);
		// Uploading a saved zip ends with result 100 rather than the 102 of a fresh capture.
		assertEquals(100, shadowOf(confirm).getResultCode());
		assertEquals(1000, zip.lastModified());
		assertEquals(3, row("320102196604044567").getInt(6));
	}
}
