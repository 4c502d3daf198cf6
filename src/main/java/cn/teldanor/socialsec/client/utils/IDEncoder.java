/*
 * One static method with no state; the flags keep the result usable inside a URL query.
 */
package cn.teldanor.socialsec.client.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes the ID card number for the v3 query: URL-safe Base64 of its UTF-8 bytes, without
 * padding or line breaks.
 */
public class IDEncoder {

	public static String encode(String idcardNum) {
		try {
			return Base64.encodeToString(idcardNum.getBytes("UTF-8"),
					Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not reached
			// in practice; a null number instead throws from getBytes.
			return null;
		}
	}
}
