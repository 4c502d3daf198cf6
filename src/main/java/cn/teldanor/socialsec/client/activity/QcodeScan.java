/*
 * Runs a scan through an external app that answers the com.google.zxing.client.android.SCAN
 * intent, stores barcode as the last scan method, then resolves the scanned text to a person with
 * LookupTask. The outcome depends on scanMode, read from the starting intent: a relogin writes the
 * person into the tasks provider through savePrimaryAccount; any other mode starts
 * ConfirmPersonInfo for a result, whose success code passes the confirmed entity on to
 * RecordIntroduce. Both result paths finish this screen.
 */
package cn.teldanor.socialsec.client.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidDataProvider;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.net.DataReader;
import cn.teldanor.socialsec.client.utils.ToastHelper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Asks the QR scanner app for the person's code and looks the person up. With scan_mode 100
 * (relogin) the person becomes the primary account and MainPage opens; otherwise the person is
 * confirmed and the recording starts.
 */
public class QcodeScan extends SherlockActivity {

	/**
	 * From the extra scan_mode, 0 when absent; only SCAN_BARCODE_FOR_RELOGIN changes the path
	 * taken in LookupTask.
	 */
	private int scanMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		setTitle("扫描二维码");
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		scanMode = getIntent().getIntExtra("scan_mode", 0);
		// Skipped on recreation so the scanner, whose result is still pending, is not launched
		// twice.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"),
						Constants.SCANNIN_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				// With no scanner installed the screen stays open and empty until the user leaves
				// with Up.
				ToastHelper.showToast(this, "未找到二维码扫描程序，请先安装");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.SCANNIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK && data != null) {
				// Stored before the lookup runs, so MainPage's start button opens this screen next
				// time even if the lookup fails.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putInt("last_used_scan_method", Constants.SCAN_METHOD_BARCODE).commit();
				// The scanned text is the task's only parameter, read back as codes[0].
				new LookupTask().execute(data.getStringExtra("SCAN_RESULT"));
			} else {
				finish();
			}
		} else if (requestCode == Constants.SCAN_BARCODE_FOR_CERT) {
			// Any other result, a cancel included, only closes this screen; nothing is saved.
			if (resultCode == Constants.ACTIVITY_RET_CODE_SUCCESS) {
				Intent i = new Intent(this, RecordIntroduce.class);
				i.putExtra("ezid_entity", data.getSerializableExtra("ezid_entity"));
				startActivity(i);
			}
			finish();
		}
	}

	/**
	 * Writes the person as the primary account: the row of that ID card is updated, or a new one
	 * is inserted.
	 */
	private void savePrimaryAccount(EzidEntity entity) {
		ContentValues values = new ContentValues();
		values.put("idcard_id", entity.getIdCardId());
		values.put("user_name", entity.getName());
		values.put("val_code", entity.getValidationCode());
		values.put("social_sec_id", entity.getSocialSecId());
		values.put("user_phone", entity.getMobileNum());
		values.put("location", entity.getServiceUnit());
		values.put("department", entity.getDepartment());
		values.put("certform_id", entity.getCertFormId());
		// cap_location, status and file columns are not set, so an update keeps their old values
		// and an insert leaves them unset.
		values.put("primery_account", Constants.PRIMARY_ACCOUNT_TYPE);

		String[] args = new String[] { entity.getIdCardId() };
		Cursor cursor = getContentResolver().query(EzidDataProvider.CONTENT_URI_TASKS, null,
				"idcard_id=?", args, null);
		// The query only chooses between update and insert; the update rewrites every row with
		// this ID card and marks each as primary.
		if (cursor.moveToFirst()) {
			getContentResolver().update(EzidDataProvider.CONTENT_URI_TASKS, values,
					"idcard_id=?", args);
		} else {
			getContentResolver().insert(EzidDataProvider.CONTENT_URI_TASKS, values);
		}
		cursor.close();
	}

	private class LookupTask extends AsyncTask<String, Void, EzidEntity> {

		@Override
		protected EzidEntity doInBackground(String... codes) {
			return new DataReader().getUserInfoByQcode(codes[0]);
		}

		@Override
		protected void onPostExecute(EzidEntity entity) {
			// Null means the lookup failed; the toast is shown and the screen stays open, so the
			// user can leave with Up.
			if (entity == null) {
				ToastHelper.showToast(QcodeScan.this, R.string.user_info_initial_failed);
			} else if (scanMode == Constants.SCAN_BARCODE_FOR_RELOGIN) {
				savePrimaryAccount(entity);
				startActivity(new Intent(QcodeScan.this, MainPage.class));
				// Finished so Back from MainPage does not return to the scan.
				finish();
			} else {
				Intent i = new Intent(QcodeScan.this, ConfirmPersonInfo.class);
				i.putExtra("ezid_entity", entity);
				startActivityForResult(i, Constants.SCAN_BARCODE_FOR_CERT);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
