/*
 * One static method on java.util.zip with default compression; a single buffer is reused for every
 * entry.
 */
package cn.teldanor.socialsec.client.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/**
	 * Zips the files directly inside folderPath into zipPath, each under its own name. Returns
	 * false when the folder cannot be listed or a file cannot be read or written.
	 */
	public static boolean appZip(String zipPath, String folderPath) {
		// listFiles gives null when the path is not a folder or cannot be read; an empty folder
		// gives an empty array and so an archive with no entries.
		File[] files = new File(folderPath).listFiles();
		if (files == null) {
			return false;
		}
		ZipOutputStream out = null;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipPath));
			byte[] buffer = new byte[8192];
			for (File file : files) {
				// Subfolders are skipped, so the archive is flat.
				if (!file.isFile()) {
					continue;
				}
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.closeEntry();
			}
			// Closing writes the zip's central directory; without it the archive cannot be read.
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
