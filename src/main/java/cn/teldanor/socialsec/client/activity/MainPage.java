/*
 * Home screen, reloaded on every resume: onResume reads the newest primary account from the tasks
 * provider into fields, shows it, then starts RefreshTask to pull the server's certification
 * status and the news. The button either resends a task whose upload_status is NOT_UPLOAD through
 * RecordConfirm, or opens the scanner recorded in the shared preference last_used_scan_method. The
 * news field and the list adapter are replaced together, so a tapped position in newsList is the
 * same index in news.
 */
package cn.teldanor.socialsec.client.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidDataProvider;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.net.DataReader;
import cn.teldanor.socialsec.client.net.NewsBean;
import cn.teldanor.socialsec.client.utils.IdcardUtils;

import com.actionbarsherlock.app.SherlockActivity;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

import edu.sfsu.cs.orange.ocr.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面: shows the primary account with its certification status and the news of its
 * department, and starts a certification. Without an account it hands over to Introduce.
 */
public class MainPage extends SherlockActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView personNameText;
	private TextView personIdcardText;
	private TextView personSuText;
	private TextView certStatusText;
	private TextView certStatusMessageText;
	private ListView newsList;

	/**
	 * Filled by loadPrimaryAccount; the rest of the screen uses it without null checks, which
	 * holds because onResume finishes the activity when no account is found.
	 */
	private EzidEntity ezidEntity;
	/**
	 * upload_status and the stored file paths of the account row, kept only so onClick can resend
	 * an unfinished upload.
	 */
	private int uploadStatus;
	private String picPath;
	private String videoPath;
	private String zipFilePath;
	private String zipFileMd5;
	private String zipFileSize;
	/**
	 * Replaced as a whole in RefreshTask.onPostExecute at the same time as the adapter, so its
	 * order always matches the rows of newsList.
	 */
	private List<NewsBean> news = new ArrayList<NewsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);
		setTitle(R.string.app_name);

		personNameText = (TextView) findViewById(R.id.personNameText);
		personIdcardText = (TextView) findViewById(R.id.personIdcardText);
		personSuText = (TextView) findViewById(R.id.personSuText);
		certStatusText = (TextView) findViewById(R.id.certStatusText);
		certStatusMessageText = (TextView) findViewById(R.id.certStatusMessageText);
		newsList = (ListView) findViewById(R.id.newsList);
		newsList.setOnItemClickListener(this);
		findViewById(R.id.startCertButton).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// Done in onResume rather than onCreate so an account saved by another screen, such as
		// QcodeScan after a relogin, shows up on return here.
		if (!loadPrimaryAccount()) {
			startActivity(new Intent(this, Introduce.class));
			finish();
			return;
		}
		personNameText.setText(ezidEntity.getName());
		personIdcardText.setText(IdcardUtils.getMaskDisplayString(ezidEntity.getIdCardId()));
		personSuText.setText(ezidEntity.getDepartment());
		showCertStatus(ezidEntity.getCertStatus(), ezidEntity.getCertMessage());
		// A new task on every resume; the status cached in the row is shown at once and replaced
		// only if the server answers.
		new RefreshTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads the newest primary account row into ezidEntity, with its columns mapped as
	 * RecordConfirm.saveTaskInfo writes them. False when there is none.
	 */
	private boolean loadPrimaryAccount() {
		// Sorted by _id DESC so that, when several rows carry primery_account=1, the most recently
		// inserted one is used.
		Cursor c = getContentResolver().query(EzidDataProvider.CONTENT_URI_TASKS, null,
				"primery_account=1", null, "_id DESC");
		boolean found = c.moveToFirst();
		if (found) {
			ezidEntity = new EzidEntity();
			ezidEntity.setIdCardId(c.getString(c.getColumnIndex("idcard_id")));
			ezidEntity.setName(c.getString(c.getColumnIndex("user_name")));
			ezidEntity.setValidationCode(c.getString(c.getColumnIndex("val_code")));
			ezidEntity.setSocialSecId(c.getString(c.getColumnIndex("social_sec_id")));
			ezidEntity.setMobileNum(c.getString(c.getColumnIndex("user_phone")));
			ezidEntity.setServiceUnit(c.getString(c.getColumnIndex("location")));
			ezidEntity.setDepartment(c.getString(c.getColumnIndex("department")));
			ezidEntity.setCertFormId(c.getLong(c.getColumnIndex("certform_id")));
			ezidEntity.setCapLocation(c.getString(c.getColumnIndex("cap_location")));
			ezidEntity.setCertStatus(c.getString(c.getColumnIndex("cert_status")));
			ezidEntity.setCertMessage(c.getString(c.getColumnIndex("cert_status_message")));
			uploadStatus = c.getInt(c.getColumnIndex("upload_status"));
			picPath = c.getString(c.getColumnIndex("user_pic_path"));
			videoPath = c.getString(c.getColumnIndex("user_video_path"));
			zipFilePath = c.getString(c.getColumnIndex("zip_pack_path"));
			zipFileMd5 = c.getString(c.getColumnIndex("zip_pack_md5"));
			zipFileSize = c.getString(c.getColumnIndex("zip_pack_size"));
		}
		c.close();
		return found;
	}

	private void showCertStatus(String status, String message) {
		// A row that has never received a status from the server holds null, shown as
		// CERT_STATUS_UNKNOWN; the message is shown as is.
		certStatusText.setText(status == null ? Constants.CERT_STATUS_UNKNOWN : status);
		certStatusMessageText.setText(message);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// A task that was saved but not uploaded is sent again with the zip built then.
		if (uploadStatus == Constants.NOT_UPLOAD) {
			i = new Intent(this, RecordConfirm.class);
			i.putExtra("ezid_entity", ezidEntity);
			i.putExtra("pic_taken_uri", picPath);
			i.putExtra("video_taken_uri", videoPath);
			i.putExtra("zip_file_path", zipFilePath);
			i.putExtra("zip_file_md5", zipFileMd5);
			i.putExtra("zip_file_size", zipFileSize);
			// Started for a result so a gift earned by the resend can be shown in
			// onActivityResult.
			startActivityForResult(i, Constants.ACTIVITY_REQ_CODE);
		} else if (PreferenceManager.getDefaultSharedPreferences(this).getInt(
				"last_used_scan_method", Constants.SCAN_METHOD_BARCODE) == Constants.SCAN_METHOD_IDCARD) {
			i = new Intent(this, CaptureActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(i);
		} else {
			startActivity(new Intent(this, QcodeScan.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the resend path uses ACTIVITY_REQ_CODE; the scanner screens are started without
		// asking for a result.
		if (requestCode == Constants.ACTIVITY_REQ_CODE
				&& resultCode == Constants.ACTIVITY_RET_CODE_SUCCESS_WITH_GIFT) {
			Intent i = new Intent(this, ShowGift.class);
			i.putExtra("ezid_entity", ezidEntity);
			startActivity(i);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NewsBean item = news.get(position);
		Intent i = new Intent(this, WebpageViewer.class);
		i.putExtra("extra_title", item.getTitle());
		i.putExtra("extra_url", item.getUrl());
		// The account's form id, validation code, department, ID card and service unit travel with
		// the URL to WebpageViewer.
		i.putExtra("extra_cert_form_id", ezidEntity.getCertFormId());
		i.putExtra("extra_validate_code", ezidEntity.getValidationCode());
		i.putExtra("extra_department", ezidEntity.getDepartment());
		i.putExtra("extra_idcard_num", ezidEntity.getIdCardId());
		i.putExtra("extra_service_unit", ezidEntity.getServiceUnit());
		startActivity(i);
	}

	/**
	 * Asks the server for the certification status, stores it in the account's row, and fetches
	 * the department's news.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, List<NewsBean>> {

		/**
		 * Captured when the task is constructed on the main thread, so the background work keeps
		 * this resume's account even if a later onResume replaces ezidEntity.
		 */
		private final EzidEntity account = ezidEntity;

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the main thread; null means the server gave no status.
		 */
		private EzidEntity status;

		@Override
		protected List<NewsBean> doInBackground(Void... params) {
			DataReader dr = new DataReader();
			status = dr.getCertStatus(account.getServiceUnit(), (int) account.getCertFormId(),
					account.getValidationCode());
			if (status != null) {
				ContentValues values = new ContentValues();
				values.put("cert_status", status.getCertStatus());
				values.put("cert_status_message", status.getCertMessage());
				// Updates every row with this ID card, so the next resume shows the new status
				// from the database even before the server answers again.
				getContentResolver().update(EzidDataProvider.CONTENT_URI_TASKS, values,
						"idcard_id=?", new String[] { account.getIdCardId() });
			}
			// The news is fetched even when the status request failed; a null list leaves the list
			// on screen as it was.
			return dr.getNews(account.getServiceUnit(), account.getDepartment(),
					account.getIdCardId());
		}

		@Override
		protected void onPostExecute(List<NewsBean> result) {
			if (status != null) {
				// The captured account is updated too, keeping it in step with the screen and the
				// database.
				account.setCertStatus(status.getCertStatus());
				account.setCertMessage(status.getCertMessage());
				showCertStatus(status.getCertStatus(), status.getCertMessage());
			}
			if (result != null) {
				news = result;
				List<String> titles = new ArrayList<String>();
				for (NewsBean item : result) {
					titles.add(item.getTitle());
				}
				newsList.setAdapter(new ArrayAdapter<String>(MainPage.this,
						android.R.layout.simple_list_item_1, titles));
			}
		}
	}
}
