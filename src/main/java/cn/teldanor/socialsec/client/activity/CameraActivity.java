/*
 * Chains external activities by request code: onCreate launches the image capture,
 * onActivityResult turns EXT_PIC_TAKEN_CODE into the video request, EXT_VIDEO_TAKEN_CODE into
 * RecordConfirm, and PIC_VIDEO_REQUEST_CODE into an optional ShowGift before closing. The camera
 * apps are told where to write through EXTRA_OUTPUT, so their returned data is not used; the files
 * are found again by rebuilding their paths from ezidEntity. ezidEntity comes from the starting
 * intent and must carry an ID card.
 */
package cn.teldanor.socialsec.client.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.utils.ToastHelper;
import cn.teldanor.socialsec.client.utils.Utils;

import com.actionbarsherlock.app.SherlockActivity;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * Asks the camera app for a photo, then a video, both into ezid/&lt;idcard&gt;/, and hands them to
 * RecordConfirm. It closes when a capture is cancelled or RecordConfirm returns.
 */
public class CameraActivity extends SherlockActivity {

	private EzidEntity ezidEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		setTitle("认证拍摄");
		// Re-read from the intent on every creation, so it is present again after recreation
		// without any saved state.
		ezidEntity = (EzidEntity) getIntent().getSerializableExtra("ezid_entity");
		// Only on a fresh start; after recreation the camera request is still pending and its
		// result arrives in onActivityResult, so launching here again would open a second camera.
		if (savedInstanceState == null) {
			capture(MediaStore.ACTION_IMAGE_CAPTURE, Constants.MEDIA_TYPE_IMAGE,
					Constants.EXT_PIC_TAKEN_CODE);
		}
	}

	private File mediaFile(int type) {
		return Utils.getOutputMediaFile(type, ezidEntity.getIdCardId());
	}

	private void capture(String action, int mediaType, int requestCode) {
		File file = mediaFile(mediaType);
		// Null means the ID card's folder could not be made on external storage; the screen closes
		// because the camera would have nowhere to write.
		if (file == null) {
			ToastHelper.showToast(this, R.string.sdcard_exception);
			finish();
			return;
		}
		Intent i = new Intent(action);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(i, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Tested before the RESULT_OK check so every result of RecordConfirm, with a gift or not,
		// ends here and closes this screen.
		if (requestCode == Constants.PIC_VIDEO_REQUEST_CODE) {
			if (resultCode == Constants.ACTIVITY_RET_CODE_SUCCESS_WITH_GIFT) {
				Intent i = new Intent(this, ShowGift.class);
				i.putExtra("ezid_entity", ezidEntity);
				startActivity(i);
			}
			finish();
		} else if (resultCode != RESULT_OK) {
			finish();
		} else if (requestCode == Constants.EXT_PIC_TAKEN_CODE) {
			capture(MediaStore.ACTION_VIDEO_CAPTURE, Constants.MEDIA_TYPE_VIDEO,
					Constants.EXT_VIDEO_TAKEN_CODE);
		} else if (requestCode == Constants.EXT_VIDEO_TAKEN_CODE) {
			// The same paths given to the camera are rebuilt from the ID card; length() gives the
			// bytes the camera wrote.
			File pic = mediaFile(Constants.MEDIA_TYPE_IMAGE);
			File video = mediaFile(Constants.MEDIA_TYPE_VIDEO);
			Intent i = new Intent(this, RecordConfirm.class);
			i.putExtra("ezid_entity", ezidEntity);
			i.putExtra("pic_taken_uri", pic.getAbsolutePath());
			i.putExtra("pic_taken_size", pic.length());
			i.putExtra("video_taken_uri", video.getAbsolutePath());
			i.putExtra("video_taken_size", video.length());
			startActivityForResult(i, Constants.PIC_VIDEO_REQUEST_CODE);
		}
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
