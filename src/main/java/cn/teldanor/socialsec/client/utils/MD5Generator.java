/*
 * Streams the file through MessageDigest in 8 KB chunks, so a large video or zip is hashed without
 * loading it whole.
 */
package cn.teldanor.socialsec.client.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Generator {

	/**
	 * Lowercase hex MD5 of the file's bytes, or null when it cannot be read.
	 */
	public static String md5sum(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// b & 0xff turns the signed byte into 0..255 so %02x prints exactly two digits; a
				// byte of -1 gives ff, and 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			// Closed on every path; a failure while closing is ignored because the result is
			// already decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
