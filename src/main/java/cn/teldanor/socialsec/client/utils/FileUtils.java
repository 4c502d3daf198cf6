/*
 * Thin wrappers over java.io.File taking path strings; a missing file never throws here but shows
 * up in the return value.
 */
package cn.teldanor.socialsec.client.utils;

import java.io.File;

public class FileUtils {

	/**
	 * The size in bytes, 0 when the file is missing.
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
		return file.exists() ? file.length() : 0;
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/**
	 * The folder that holds the file, e.g. /sdcard/ezid/123 for /sdcard/ezid/123/pic.jpg.
	 */
	public static String getFolderName(String path) {
		// Null when the path has no parent part, such as a bare file name.
		return new File(path).getParent();
	}
}
