/*
 * Shows the captured photo, a video thumbnail and the user's masked details for confirmation, then
 * saves the capture as a task record and optionally uploads it. onCreate reads the user entity and
 * both file paths from intent extras and wires the views only when both files exist. SaveTask
 * builds the shared taskInfo field on a background thread (reusing a zip named in the intent or
 * zipping anew) and writes a row to the tasks provider. Its onPostExecute then either finishes
 * with a saved result code or calls uploadTask, which starts HttpMultipartPost. The handler
 * receives the upload outcome; on success it updates the row, deletes files and runs
 * CheckGiftTask, whose result picks the activity's result code before finishing.
 */
package cn.teldanor.socialsec.client.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidDataProvider;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.data.TaskInfo;
import cn.teldanor.socialsec.client.net.DataReader;
import cn.teldanor.socialsec.client.net.GiftBean;
import cn.teldanor.socialsec.client.net.HttpMultipartPost;
import cn.teldanor.socialsec.client.utils.DateUtils;
import cn.teldanor.socialsec.client.utils.FileUtils;
import cn.teldanor.socialsec.client.utils.IdcardUtils;
import cn.teldanor.socialsec.client.utils.MD5Generator;
import cn.teldanor.socialsec.client.utils.ToastHelper;
import cn.teldanor.socialsec.client.utils.Utils;
import cn.teldanor.socialsec.client.utils.ZipUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;

/**
 * The activity itself is the click listener only for the upload button; the other views get
 * anonymous listeners.
 */
public class RecordConfirm extends SherlockActivity implements
		View.OnClickListener {

	private Button uploadButton;

	private Button deleteButton;

	private ImageView photoImage;

	private ImageView videoImage;

	private TextView personNameText;

	private TextView personIdcardText;

	private TextView personSuText;

	private TextView personPhoneText;
	
	private TextView serviceTermText;

	/**
	 * Deserialized from the "ezid_entity" extra; onCreate also stores the capture location on it,
	 * which saveTaskInfo later writes to the cap_location column.
	 */
	private EzidEntity userInfo;

	/**
	 * Stays null until SaveTask's background step runs initTaskInfo; uploadTask checks for null
	 * before using it.
	 */
	private TaskInfo taskInfo;

	/**
	 * Both paths come from intent extras and serve the preview, the size check before zipping and
	 * cleanFiles.
	 */
	private String picPath;

	private String videoPath;

	private static final int MENU_SAVE_ACTION_ID = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the inflated views and
		// action bar use it.
		setTheme(R.style.EzidTheme);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_record_confirm);
		setTitle("确认认证信息");
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);

		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		uploadButton = (Button) findViewById(R.id.uploadButton);

		photoImage = (ImageView) findViewById(R.id.photoImage);

		videoImage = (ImageView) findViewById(R.id.videoImage);

		personNameText = (TextView) findViewById(R.id.personNameText);

		personIdcardText = (TextView) findViewById(R.id.personIdcardText);

		personSuText = (TextView) findViewById(R.id.personSuText);

		personPhoneText = (TextView) findViewById(R.id.personPhoneText);
		
		serviceTermText = (TextView) findViewById(R.id.serviceTermText);

		userInfo = (EzidEntity) getIntent().getSerializableExtra("ezid_entity");
		picPath = getIntent().getStringExtra("pic_taken_uri");
		videoPath = getIntent().getStringExtra("video_taken_uri");

		// When a file is missing, checkFiles shows a dialog that finishes the activity, and
		// nothing below runs, so the upload button gets no listener.
		if ( checkFiles() ) {
			
			
			final File picPathFile = new File(picPath);
			Uri url = Uri.fromFile(picPathFile);
	
			// ImageLoader is a process-wide singleton, so it is configured only on first use;
			// RGB_565 and in-sample scaling keep the decoded photo small in memory.
			if ( !ImageLoader.getInstance().isInited() ) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.build();
	
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						getApplicationContext())
						.memoryCache(new WeakMemoryCache())
						.defaultDisplayImageOptions(options).build();
	
				ImageLoader.getInstance().init(config);
			}
	
			// The file URI string is passed so the loader reads the photo from local storage.
			ImageLoader.getInstance().displayImage(url.toString(), photoImage);
			
			photoImage.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	
					intent.setAction(Intent.ACTION_VIEW);
	
					intent.setDataAndType(Uri.fromFile(picPathFile), "image/*");
	
					startActivity(intent);
				}
			});
	
			// If the video cannot be decoded this returns null and the image view stays empty.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Images.Thumbnails.MINI_KIND);
			videoImage.setImageBitmap(bitmap);
	
			videoImage.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
	
					// CLEAR_TOP is added to the video viewer intent only; the photo viewer intent
					// has no flags.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
					Uri uri = Uri.fromFile(new File(videoPath));
	
					intent.setDataAndType(uri, "video/*");
	
					startActivity(intent);
				}
			});
			
			serviceTermText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecordConfirm.this, ShowAgreement.class);
					startActivity(intent);					
				}
			});
	
			personNameText.setText(userInfo.getName());
			// in order not do leak the info of the user. pls only show the
			// mask string to user
			personIdcardText.setText(IdcardUtils.getMaskDisplayString(userInfo
					.getIdCardId()));
			personSuText.setText(userInfo.getDepartment());
			personPhoneText.setText(userInfo.getMobileNum());
			// The location is taken when this screen opens, not when the file was captured.
			userInfo.setCapLocation(Utils.getLocation(this));
	
			uploadButton.setOnClickListener(this);
		}

	}
	
	/**
	 * Returns true only when both files exist; otherwise it shows a non-cancelable error dialog
	 * whose only button finishes the activity, and returns false.
	 */
	private boolean checkFiles() {
		boolean filesExist = false;
		File picFilePath = new File(picPath);
		File videoFilePath = new File(videoPath);
		if ( picFilePath.exists() && videoFilePath.exists() )
			filesExist = true;
		else {
			Dialog alertDialog = new AlertDialog.Builder(this).setTitle("错误")
					.setMessage("您拍摄视频已损坏，请重新认证. 若您有任何疑问，请拨打服务热线:400-555-0100")
					
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							RecordConfirm.this.finish();
						}
					})
					.setCancelable(false).create();

			alertDialog.show();			
		}
		
		return filesExist;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 1, item id MENU_SAVE_ACTION_ID, order 2; shown as an action so saving is always
		// reachable.
		MenuItem item = menu.add(1, MENU_SAVE_ACTION_ID, 2,
				R.string.save_action_bar_txt);
		item.setTitle(R.string.save_action_bar_txt);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired with the lifecycle so session time is
		// counted per visible period.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View view) {

		if (view.getId() == R.id.uploadButton) {
			onClickUploadButton();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Save runs SaveTask without upload; id 1 and the home arrow both go through the leave
		// confirmation rather than finishing directly.
		switch (item.getItemId()) {

		case MENU_SAVE_ACTION_ID:
			SaveTask st = new SaveTask(false);
			st.execute();
			break;
		case 1:
			closeActivity();
			break;
		case android.R.id.home: 
			closeActivity();
			break;
		default:
			return super.onOptionsItemSelected(item);

		}

		return true;
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose: the positive button just dismisses
	 * it and the negative button finishes the activity without saving.
	 */
	public void closeActivity() {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("警告")
				.setMessage("您的认证信息尚未提交,确定返回?")
				.setPositiveButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						RecordConfirm.this.finish();
					}
				}).setCancelable(false).create();
		alertDialog.show();
	}

	/**
	 * Saving always precedes upload, because uploadTask needs the taskInfo that SaveTask builds.
	 */
	private void onClickUploadButton() {
		SaveTask task = new SaveTask(true);
		task.execute();

	}
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	// The back key opens the same confirmation dialog as the home arrow.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ) {
   		 closeActivity();
    	 return false;
		}

    	return false;
    	
    }  

	/**
	 * Checks run in a fixed order: network, then taskInfo present, then video validity, then task
	 * validity; only when all pass does HttpMultipartPost start, and its outcome arrives through
	 * handler.
	 */
	private void uploadTask() {
		if (!Utils.isNetworkConnected(this)) {

			ToastHelper.showToast(
					RecordConfirm.this,
					R.string.network_unavailable);

		} else {

			if (taskInfo != null) {
				if (!Utils.isVideoValid(taskInfo)) {
					Dialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("拍摄视频不符合要求")
							.setMessage(
									"您手机拍摄的视频不符合要求，可能是您手机不支持需要的视频拍摄."
											+ "请尝试用其他手机进行认证. 若您有任何疑问，请拨打服务热线4005550100")

							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											RecordConfirm.this
													.finish();
										}
									}).setCancelable(false)
							.create();

					alertDialog.show();
				} else {
					if (Utils.isTaksInfoValid(taskInfo)) {
						HttpMultipartPost post = new HttpMultipartPost(
								RecordConfirm.this, taskInfo,
								handler);
						post.execute();

					} else {
						// An invalid task gets one of two messages, depending on whether external
						// storage is available.
						if (!Utils.isSDAvailable()) {
							ToastHelper.showToast(
									this,
									R.string.sdcard_exception);
						} else {
							ToastHelper
									.showToastLong(
											RecordConfirm.this,
											R.string.task_info_unavailable);
						}
					}
				}
			} else {
				ToastHelper
						.showToast(
								RecordConfirm.this,
								R.string.user_info_initial_failed);
			}
		}
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views and start AsyncTasks.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// HttpMultipartPost sends one of these two codes to this handler.
			switch (msg.what) {
			// upload succeeded
			case Constants.UPLOAD_SUCCESS:

				// The in-memory status and the database row are both set to UPLOAD_SUCCESS before
				// the local files are removed. After that the activity finishes from CheckGiftTask
				// with a success result, with or without a gift.
				taskInfo.setStatus(Constants.UPLOAD_SUCCESS);
				updateUploadStatus(Constants.UPLOAD_SUCCESS);
				cleanFiles();
				
				CheckGiftTask cgt = new CheckGiftTask();
				cgt.execute();

				break;

			// upload failed
			case Constants.UPLOAD_FAILED:
				// The failure text is read from the message bundle under the key "error_msg".
				String errMsg = msg.getData().getString("error_msg");
				ToastHelper.showToastLong(
						RecordConfirm.this, errMsg);

				break;
			}
		}
	};

	/**
	 * Runs the network gift check off the main thread, then finishes the activity with a result
	 * code that tells the caller whether a gift is available.
	 */
	private class CheckGiftTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pd;

		public CheckGiftTask() {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// The dialog is dismissed before finish so it is not left attached to a finishing
			// activity.
			pd.dismiss();
			//有礼品
			if ( result )
				setResult(Constants.ACTIVITY_RET_CODE_SUCCESS_WITH_GIFT);
			//无礼品
			else
				setResult(Constants.ACTIVITY_RET_CODE_SUCCESS);
			RecordConfirm.this.finish();
			
		}

		@Override
		protected void onPreExecute() {
			// ProgressDialog.show already displays the dialog; the null check keeps a second one
			// from being created.
			if (pd == null) {
				pd = ProgressDialog.show(RecordConfirm.this, "提示", "上传完成，请稍候...");

				pd.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return checkGift();
		}
	}

	/**
	 * A single save path for both the menu and the upload button; isUpload decides whether a
	 * successful save ends the activity or continues to uploadTask.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog pd;
		
		boolean isUpload = false;

		public SaveTask(boolean isUploadFlag) {
			this.isUpload = isUploadFlag;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			

			pd.dismiss();

			// False only when initTaskInfo failed, for example when the files changed size since
			// capture; the dialog then forces the activity to finish.
			if ( result ) {
				if ( isUpload )
					uploadTask();
				else {
					Toast.makeText(RecordConfirm.this, "认证信息保存成功，您可以稍后上传该认证信息", Toast.LENGTH_SHORT).show();
					RecordConfirm.this.setResult(Constants.ACTIVITY_RET_CODE_SUCCESS_2);
					RecordConfirm.this.finish();
				}
			}
			else {
				Dialog alertDialog = new AlertDialog.Builder(RecordConfirm.this).setTitle("拍摄视频不符合要求")
						.setMessage("您手机拍摄的视频已损坏，请重新认证. 若您有任何疑问，请拨打服务热线:400-555-0100")
				
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								RecordConfirm.this.finish();
							}
						})
						.setCancelable(false).create();

				alertDialog.show();				
			}

		}

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = ProgressDialog.show(RecordConfirm.this, "提示", "正在保存信息...");

				pd.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The database row is written only after taskInfo has a zip path, size and MD5.
			if ( initTaskInfo() ) {
				saveTaskInfo();
				
				checkGift();
				
				return true;
			}
			
			return false;
		}
	}

	/**
	 * Two paths build the zip fields. If the intent already names a zip, its path, size and MD5
	 * are copied from extras and nothing is zipped. Otherwise both files must still have the sizes
	 * recorded at capture before a new zip is made; any mismatch leaves the result false.
	 */
	private boolean initTaskInfo() {
		boolean initSuccess = false;
	
		taskInfo = new TaskInfo();
		taskInfo.setUserEntity(userInfo);
		taskInfo.setPicPath(picPath);
		taskInfo.setVideoPath(videoPath);
		

		//如果提交给服务器的是同一个zip文件，就不用初始化taskinfo了,下次提交的时候也不在此处理了
		if ( getIntent().getStringExtra("zip_file_path") != null ) {
			taskInfo.setZipFileSize(getIntent().getStringExtra("zip_file_size"));
			taskInfo.setZipFilePath(getIntent().getStringExtra("zip_file_path"));
			taskInfo.setZipFileMd5(getIntent().getStringExtra("zip_file_md5"));
			
			initSuccess = true;
		}
		//否则，需要重新生成zip文件，并生成md5，filesize等
		else {
			boolean isSameFile = true;

			long picSize = FileUtils.getFileSize(picPath);

			// A missing size extra defaults to 0, so any non-empty photo fails the check and no
			// zip is made.
			if (picSize != getIntent().getLongExtra("pic_taken_size", 0))
				isSameFile = false;
			else {

				long videoSize = FileUtils.getFileSize(videoPath);
				if (videoSize != getIntent().getLongExtra("video_taken_size",
						0))
					isSameFile = false;
			}

			// only zip when the captured files still match the recorded sizes
			if (isSameFile) {
				
				// The archive name comes from the ID card number; an existing archive is deleted
				// first so appZip writes a fresh file.
				File zipFile = Utils.getOutputZipFileName(taskInfo
						.getUserEntity().getIdCardId());
	
				if (zipFile == null) {
					ToastHelper.showToast(this, R.string.file_creation_failed);
				} else {
					if (zipFile.exists())
						FileUtils.deleteFile(zipFile.getAbsolutePath());
					
					// Size, path and MD5 are stored only after a successful zip, so a failed zip
					// leaves them unset.
					initSuccess = doZipFile(zipFile);
					if ( initSuccess ) {
						String zipSizeStr = calculateFileSize(zipFile.getAbsolutePath());
						taskInfo.setZipFileSize(zipSizeStr);
						taskInfo.setZipFilePath(zipFile.getAbsolutePath());
						String md5 = MD5Generator.md5sum(zipFile.getAbsolutePath());
						taskInfo.setZipFileMd5(md5);							
					}
				}
			}
		}
		

		return initSuccess;
	}
	
	/**
	 * Sizes of at least one MiB are shown with two decimals, others in whole KiB by integer
	 * division: 3,670,016 bytes gives "3.50MB", 524,288 bytes gives "512KB" and 800 bytes gives
	 * "0KB".
	 */
	private String calculateFileSize(String zipFilePath) {
		long zipFileSize = FileUtils.getFileSize(zipFilePath);

		StringBuilder zipFileSizeStr = new StringBuilder();
		if (zipFileSize / (1024 * 1024) >= 1) {
			double toMB = zipFileSize / (double) (1024 * 1024);

			DecimalFormat dcmFmt = new DecimalFormat("0.00");

			String formatStr = dcmFmt.format(toMB);

			zipFileSizeStr.append(formatStr).append("MB");

		} else {
			zipFileSizeStr.append(zipFileSize / 1024).append("KB");
		}
		
		return zipFileSizeStr.toString();
	}
	
	/**
	 * Zipping needs external storage mounted and both paths set and present; any failing condition
	 * returns false, and a storage problem or zip failure also shows a toast.
	 */
	private boolean doZipFile(File zipFile) {
		boolean zipSuccess = false;
		String state = Environment.getExternalStorageState();
		// have SD card
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			if (taskInfo.getPicPath() != null
					&& taskInfo.getVideoPath() != null) {

				if (FileUtils.isFileExist(taskInfo.getPicPath())
						&& FileUtils.isFileExist(taskInfo.getVideoPath())) {
				
					// The whole folder containing the photo is archived, not just the two files.
					String folderPath = FileUtils.getFolderName(taskInfo
							.getPicPath());
				
					zipSuccess = ZipUtils.appZip(
								zipFile.getAbsolutePath(), folderPath);

						if (!zipSuccess) {
							ToastHelper.showToast(this,
									R.string.sdcard_exception);
						}

				}
			}

		} else {
			ToastHelper.showToast(this, R.string.sdcard_exception);
		}

		return zipSuccess;
	}

	/**
	 * Runs only on the fresh-zip path, since a reused zip already has its row. The row is matched
	 * on idcard_id: an existing row is updated and keeps its stored account type, otherwise a new
	 * row is inserted.
	 */
	private void saveTaskInfo() {

		if ( getIntent().getStringExtra("zip_file_path") == null ) {
			ContentValues values = new ContentValues();
			values.put("user_name", taskInfo.getUserEntity().getName());
			values.put("val_code", taskInfo.getUserEntity()
					.getValidationCode());
			values.put("user_pic_path", taskInfo.getPicPath());
			values.put("user_video_path", taskInfo.getVideoPath());
			values.put("zip_pack_path", taskInfo.getZipFilePath());
			values.put("zip_pack_md5", taskInfo.getZipFileMd5());
			values.put("upload_status", Constants.NOT_UPLOAD);
			values.put("create_time",
					DateUtils.getInstance().getYYYYMMDD());
			values.put("zip_pack_size", taskInfo.getZipFileSize());
	
			values.put("social_sec_id", taskInfo.getUserEntity()
					.getSocialSecId());
			values.put("user_phone", taskInfo.getUserEntity()
					.getMobileNum());
			values.put("location", taskInfo.getUserEntity()
					.getServiceUnit());
			values.put("department", taskInfo.getUserEntity()
					.getDepartment());
			values.put("certform_id", taskInfo.getUserEntity()
					.getCertFormId());
			values.put("cap_location", taskInfo.getUserEntity()
					.getCapLocation());
			// Computed before the lookup; if a row for this ID card already exists, the next
			// branch replaces this value with the stored one.
			values.put("primery_account", isPrimeryAccount());
	
			Cursor cursor = this.getContentResolver().query(
					EzidDataProvider.CONTENT_URI_TASKS, null,
					"idcard_id=?",
					new String[] { taskInfo.getUserEntity().getIdCardId() },
					null);
	
			if (cursor != null && cursor.moveToNext()) {
				values.put("primery_account",
						cursor.getInt(cursor
								.getColumnIndex("primery_account")));
				this.getContentResolver()
						.update(EzidDataProvider.CONTENT_URI_TASKS,
								values,
								"idcard_id=?",
								new String[] { taskInfo.getUserEntity()
										.getIdCardId() });
	
			} else {
	
				// idcard_id is added only on insert, because the update already selects the row by
				// it.
				values.put("idcard_id", taskInfo.getUserEntity()
						.getIdCardId());
	
				this.getContentResolver().insert(
						EzidDataProvider.CONTENT_URI_TASKS, values);
			}
			// The cursor is closed on both branches once the write is done.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

	}

	/**
	 * Returns PRIMARY_ACCOUNT_TYPE only when the tasks table is empty, which makes the first saved
	 * task the primary account. Otherwise returns OTHER_ACCOUNT_TYPE.
	 */
	private int isPrimeryAccount() {
		Cursor cursor = this.getContentResolver().query(
				EzidDataProvider.CONTENT_URI_TASKS, null, null, null,
				null);

		int accountType = Constants.PRIMARY_ACCOUNT_TYPE;
		if (cursor.moveToNext()) {

			accountType = Constants.OTHER_ACCOUNT_TYPE;
		}

		cursor.close();
		return accountType;
	}

	/**
	 * Only updates an existing row for this ID card and never inserts one, so with no saved row
	 * the status change is lost.
	 */
	private void updateUploadStatus(int status) {
		ContentValues values = new ContentValues();
		values.put("upload_status", status);

		Cursor cursor = this.getContentResolver().query(
				EzidDataProvider.CONTENT_URI_TASKS, null,
				"idcard_id=?",
				new String[] { taskInfo.getUserEntity().getIdCardId() },
				null);

		if (cursor != null && cursor.moveToNext()) {

			this.getContentResolver()
					.update(EzidDataProvider.CONTENT_URI_TASKS,
							values,
							"idcard_id=?",
							new String[] { taskInfo.getUserEntity()
									.getIdCardId() });
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

	}

	/**
	 * Removes the video and the ID card image located through Utils.getOutputMediaFile; the photo
	 * at picPath and the zip archive are left on disk.
	 */
	private void cleanFiles() {

		File videoFile = new File(videoPath);
		if (videoFile.exists()) {
			videoFile.delete();
		}
		
		File idcardFile = Utils.getOutputMediaFile(Constants.MEDIA_TYPE_IMAGE_IDCARD,
				userInfo.getIdCardId());
		if (idcardFile.exists()) {
			idcardFile.delete();
		}
	}
	
	/**
	 * Makes a network request, so it is called only from doInBackground. It returns true only when
	 * the server returns a bean whose status equals "true", ignoring case; a null bean gives
	 * false.
	 */
	private boolean checkGift() {
		DataReader dr = new DataReader();

		GiftBean gb = dr.checkGift(userInfo.getServiceUnit(), userInfo.getCertFormId(), userInfo.getValidationCode());
		
		if ( gb == null )
			return false;

		return "true".equalsIgnoreCase(gb.getStatus());
	}

}
