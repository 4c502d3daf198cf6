/*
 * Runs DataReader against the backend that TestSupport.startBackend starts before each test. The
 * first test checks that each request yields the expected field from the backend's data, and that
 * the cache and URL helpers behave as expected. The second checks that unknown codes, wrong
 * validation codes and unreachable hosts all give null rather than an exception.
 */
package cn.teldanor.socialsec.client.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.http.HttpResponseCache;

import cn.teldanor.socialsec.client.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class DataReaderTest {

	private DataReader dr;

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
		// A fresh DataReader is made for every test, after the backend is up.
		dr = new DataReader();
	}

	@Test
	public void everyCallIsAnsweredFromTheBackendsData() {
		assertEquals("王 小明", dr.getUserInfoByQcode("QC1001").getName());
		assertEquals("SS1001", dr.getUserInfoByManual("王 小明", "110101199001011234", "8341").getSocialSecId());
		assertEquals(1001, dr.getUserInfoByIdcard("110101199001011234").getCertFormId());
		// These three calls expect form 1001 to have no upload yet: an empty event list, the
		// pending status and a gift status of "false".
		assertTrue(dr.getCertEvent("su01", 1001, "8341").isEmpty());
		assertEquals("待认证", dr.getCertStatus("su01", 1001, "8341").getCertStatus());
		assertEquals("false", dr.checkGift("su01", 1001, "8341").getStatus());
		assertTrue(dr.preCheck(Robolectric.buildActivity(Activity.class).get()).isSupported());
		assertEquals("年度认证须知", dr.getNews("su01", "城东街道", "110101199001011234").get(0).getTitle());

		TestSupport.mountSdCard();
		dr.enableHttpResponseCache();
		assertNotNull(HttpResponseCache.getInstalled());

		// Both URL helpers are static and must build on the ezid.server system property. The
		// certificate detail URL must carry su01, 1001 and 8341 as the query parameters su,
		// certFormId and validationCode, in that order.
		String server = System.getProperty("ezid.server");
		assertEquals(server + "/ezid-socialsec-cert-mobile/res/a1", DataReader.getImageURL("a1"));
		assertEquals(server + "/ezid-socialsec-cert-mobile/eventsPage?su=su01&certFormId=1001&validationCode=8341",
				DataReader.getCertDetailUrl("su01", 1001, "8341"));
	}

	@Test
	public void failedRequestsGiveNull() throws Exception {
		// An unknown QR code and the wrong validation code 0000 must each come back as null.
		assertNull(dr.getUserInfoByQcode("NO-SUCH-CODE"));
		assertNull(dr.getUserInfoByManual("王 小明", "110101199001011234", "0000"));
		assertNull(dr.getCertStatus("su01", 1001, "0000"));
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
		// getJSON therefore meets a refused connection and must return null.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertNull(dr.getJSON("http://127.0.0.1:" + closed.getLocalPort() + "/x", false));
	}
}
