/*
 * Static helpers shared by the capture and upload screens. Every path lies under one folder,
 * Constants.EZID_FOLDER_NAME on external storage: each person's media in a subfolder named by the
 * ID, and the zip of that subfolder beside it. The validity checks read a TaskInfo and touch the
 * file system, so they reflect the files as they are at the time of the call.
 */
package cn.teldanor.socialsec.client.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.TaskInfo;

import java.io.File;

public class Utils {

	private static File getEzidDir() {
		return new File(Environment.getExternalStorageDirectory(), Constants.EZID_FOLDER_NAME);
	}

	public static File getCacheDir() {
		return new File(getEzidDir(), "cache");
	}

	/**
	 * The last known network location as "lat,lng", or "" when there is none.
	 */
	public static String getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider's cached fix is read and no new fix is requested, so the
		// result can be old or absent.
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Joined with Java's default double formatting: latitude 31.2 and longitude 121.5 give
		// "31.2,121.5".
		return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSDAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The file of the given media type (1 photo, 2 video, 3 ID-card image) in ezid/&lt;id&gt;/ on
	 * external storage; the folder is made if needed. Null when it cannot be made.
	 */
	public static File getOutputMediaFile(int type, String id) {
		File dir = new File(getEzidDir(), id);
		// isDirectory is checked first so an existing folder is kept; if a plain file has that
		// name, mkdirs fails and null is returned.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		switch (type) {
		case Constants.MEDIA_TYPE_VIDEO:
			return new File(dir, "video.mp4");
		case Constants.MEDIA_TYPE_IMAGE_IDCARD:
			return new File(dir, "idcard.jpg");
		// Any type other than video and ID-card image, unknown values included, maps to photo.jpg.
		default:
			return new File(dir, "photo.jpg");
		}
	}

	/**
	 * ezid/&lt;id&gt;.zip, beside the folder that gets zipped; null when ezid/ cannot be made.
	 */
	public static File getOutputZipFileName(String id) {
		File dir = getEzidDir();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		// Zipping ezid/<id>/ into a file outside that folder keeps the archive from containing
		// itself.
		return new File(dir, id + ".zip");
	}

	public static boolean isVideoValid(TaskInfo taskInfo) {
		// Valid only when the path is set and the file holds at least one byte; a missing file
		// counts as size 0.
		return taskInfo.getVideoPath() != null && FileUtils.getFileSize(taskInfo.getVideoPath()) > 0;
	}

	public static boolean isTaksInfoValid(TaskInfo taskInfo) {
		// Requires the person, an existing zip and a stored MD5; the size field plays no part.
		return taskInfo.getUserEntity() != null && taskInfo.getZipFilePath() != null
				&& FileUtils.isFileExist(taskInfo.getZipFilePath())
				&& taskInfo.getZipFileMd5() != null;
	}
}
