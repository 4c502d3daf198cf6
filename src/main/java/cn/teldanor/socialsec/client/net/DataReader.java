/*
 * Blocking HTTP GET client for the certification server. Each public fetch method builds a URL
 * from a path template, calls getJSON to read the whole body as a string, and uses Gson to turn it
 * into an EzidEntity, a bean or a list. getJSON returns null on any failure, and each method
 * passes that null back to its caller. The calls do network I/O on the calling thread, so on
 * Android they must run off the main thread. enableHttpResponseCache installs a process-wide cache
 * that requests made with useCaches set to true may use.
 */
package cn.teldanor.socialsec.client.net;

import android.app.Activity;
import android.content.pm.PackageManager;

import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.utils.IDEncoder;
import cn.teldanor.socialsec.client.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class DataReader {

	/**
	 * Read once when the class loads, so setting the ezid.server property later has no effect.
	 */
	public static final String SERVER_ADDR = System.getProperty("ezid.server", "https://service.example");

	private static final String IMAGE_URL = SERVER_ADDR
			+ "/ezid-socialsec-cert-mobile/res/";

	private static final String USER_INFO_BY_QCODE = "/ezid-socialsec-cert-mobile/v1?code=";

	private static final String USER_INFO_BY_MANUAL = "/ezid-socialsec-cert-mobile/v2?";

	private static final String USER_INFO_BY_IDCARD = "/ezid-socialsec-cert-mobile/v3?n=";

	/**
	 * Relative templates that callers prefix with SERVER_ADDR. CERT_DETAIL_URL, GIFT_URL and
	 * NEWS_URL already contain it. A %d slot needs an integer argument (int or long), and anything
	 * else makes String.format throw IllegalFormatConversionException.
	 */
	private static final String GET_CERT_EVENT = "/ezid-socialsec-cert-mobile/getEvents?su=%s&certFormId=%d&validationCode=%s";

	private static final String GET_CERT_STATUS = "/ezid-socialsec-cert-mobile/getStatus?su=%s&certFormId=%d&validationCode=%s";
	
	private static final String CERT_DETAIL_URL = SERVER_ADDR + "/ezid-socialsec-cert-mobile/eventsPage?su=%s&certFormId=%d&validationCode=%s";
	
	private static final String  CHECK_GIFT = "/ezid-socialsec-cert-mobile/gift/check?su=%s&certFormId=%d&validationCode=%s";
	
	private static final String PRE_CHECK = "/ezid-socialsec-cert-mobile/precheck?version=%d&source=1";
	
	public static final String GIFT_URL = SERVER_ADDR + "/ezid-socialsec-cert-mobile/gift/list?su=%s&certFormId=%d&validationCode=%s";
	public static final String AGREEMENT_URL = SERVER_ADDR + "/ezid-socialsec-cert-mobile/agreement.html";
	private static final String NEWS_URL = SERVER_ADDR + "/ezid-socialsec-cert-mobile/news/list?su=%s&department=%s&idcardNum=%s";
	
	/**
	 * Applied separately to connecting and to each blocking read, so a slow response can take
	 * longer than 30 s in total.
	 */
	private static final int TIMEOUT_15_SECONDS = 15 * 1000;

	public EzidEntity getUserInfoByQcode(String qcodeScanResult) {

		// The scan result is appended as-is, so it must already be URL-safe.
		String url = SERVER_ADDR + USER_INFO_BY_QCODE + qcodeScanResult;
		String data = getJSON(url, false);

		// A body that is not valid JSON for EzidEntity makes Gson throw, and that exception is not
		// caught here.
		return data == null ? null : new Gson().fromJson(data,
				new TypeToken<EzidEntity>() {
				}.getType());
	}

	public EzidEntity getUserInfoByManual(String userName, String idCardId,
			String validateCode) {

		StringBuilder url = new StringBuilder(SERVER_ADDR
				+ USER_INFO_BY_MANUAL);
		String userNameUtf8;
		try {
			// Only the name is percent-encoded, e.g. "Li Ming" becomes "Li+Ming". validateCode and
			// idCardId are appended raw.
			userNameUtf8 = URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		
		url.append("name=").append(userNameUtf8);
		url.append("&validationCode=").append(validateCode);
		url.append("&idcardNum=").append(idCardId);

		String data = getJSON(url.toString(), false);

		return data == null ? null : new Gson().fromJson(data,
				new TypeToken<EzidEntity>() {
				}.getType());
	}
	
	public EzidEntity getUserInfoByIdcard(String idcardNum) {
		// The value from IDEncoder.encode replaces the raw number in the URL.
		String idcardNumEncoded = IDEncoder.encode(idcardNum);
		String url = SERVER_ADDR + USER_INFO_BY_IDCARD + idcardNumEncoded;
		String data = getJSON(url, false);

		return data == null ? null : new Gson().fromJson(data,
				new TypeToken<EzidEntity>() {
				}.getType());
	}

	public List<CertEventEntity> getCertEvent(String su, int certFormId, String validatCode) {
		String url = String.format(GET_CERT_EVENT, su, certFormId, validatCode);
		// The cert event, cert status and precheck calls pass useCaches=true; the other fetches
		// bypass the cache.
		String data = getJSON(SERVER_ADDR + url, true);
		
		return data == null ? null : new Gson().fromJson(data,
				new TypeToken<List<CertEventEntity>>() {
				}.getType());
	}

	public EzidEntity getCertStatus(String su, int certFormId, String validateCode) {
		String url = String.format(GET_CERT_STATUS, su, certFormId, validateCode);
		String data = getJSON(SERVER_ADDR + url, true);

		if (data != null) {
			// The server answers with a JSON array, and only its first element is kept. A null or
			// empty list gives null.
			List<EzidEntity> retVal = new Gson().fromJson(data,
					new TypeToken<List<EzidEntity>>() {
					}.getType());
			if (retVal != null && retVal.size() != 0) {
				return retVal.get(0);
			}
		}
		return null;
	}
	
	public CertPreCheckBean preCheck(Activity activity) {
		String pkg = activity.getPackageName();
		try {
			// Sends the installed app's versionCode. If the package lookup fails, the trace is
			// printed and null is returned.
			int versionCode = activity.getPackageManager()
					.getPackageInfo(pkg, 0).versionCode;
			String url = String.format(PRE_CHECK, versionCode);
			String data = getJSON(SERVER_ADDR + url, true);
			
			return data == null ? null : new Gson().fromJson(data,
					new TypeToken<CertPreCheckBean>() {
					}.getType());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public GiftBean checkGift(String serviceUnit, long certFormId, String validateCode) {
		String url = String.format(CHECK_GIFT, serviceUnit, certFormId, validateCode);
		String data = getJSON(SERVER_ADDR + url, false);
		
		return data == null ? null : new Gson().fromJson(data,
				new TypeToken<GiftBean>() {
				}.getType());
	}

	public List<NewsBean> getNews(String serviceUnit, String departemtn, String idCard) {
		
		// If encoding fails, the raw department is used. NEWS_URL is already absolute, so no
		// prefix is added, and idCard goes in unencoded.
		String departemtnUtf8 = departemtn;
		try {
			departemtnUtf8 = URLEncoder.encode(departemtn, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = String.format(NEWS_URL, serviceUnit, departemtnUtf8, idCard);
		String data = getJSON(url, false);
		
		return data == null ? null : new Gson().fromJson(data,
				new TypeToken<List<NewsBean>>() {
				}.getType());
	}
	
	/**
	 * Returns the body for status 200 or 201, with every line, the last included, ending in "\n".
	 * Any other status, for example 404, leaves the switch and returns null, as do a malformed URL
	 * and an I/O error.
	 */
	public String getJSON(String url, boolean useCaches) {

		try {
			URL u = new URL(url);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("Content-length", "0");
			// When true, the connection may answer from the HttpResponseCache installed by
			// enableHttpResponseCache.
			c.setUseCaches(useCaches);
			c.setAllowUserInteraction(false);
			c.setConnectTimeout(TIMEOUT_15_SECONDS);
			c.setReadTimeout(TIMEOUT_15_SECONDS);
			c.connect();
			int status = c.getResponseCode();

			switch (status) {
			case 200:
			case 201:
				// With no charset given, InputStreamReader decodes with the platform default
				// charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						c.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				try {
					while ((line = br.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					br.close();
				}
				return sb.toString();
			}

		} catch (MalformedURLException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public void enableHttpResponseCache() {
		// 10 × 1024 × 1024 = 10,485,760 bytes.
		long httpCacheSize = 10 * 1024 * 1024; // 10 MiB

		try {
			File httpCacheDir = new File(Utils.getCacheDir(), "https");
			// Looked up by reflection so the code still loads where
			// android.net.http.HttpResponseCache does not exist. Any failure, including a missing
			// class, is only printed.
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
			httpResponseCacheNotAvailable.printStackTrace();
		}
	}

	/**
	 * The token is appended unencoded to the resource path.
	 */
	public static String getImageURL(String token) {
		return IMAGE_URL + token;
	}

	/**
	 * Returns an absolute URL, e.g. ("u1", 42, "abc") gives SERVER_ADDR +
	 * "/ezid-socialsec-cert-mobile/eventsPage?su=u1&certFormId=42&validationCode=abc".
	 */
	public static String getCertDetailUrl(String serviceUnit, int certFormId, String validateCode) {
		return String.format(CERT_DETAIL_URL, serviceUnit, certFormId, validateCode);
		
	}
}
