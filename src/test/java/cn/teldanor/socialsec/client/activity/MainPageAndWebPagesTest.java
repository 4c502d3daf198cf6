/*
 * Checks MainPage against a primary row inserted directly into the task provider, and checks the
 * WebView pages MainPage leads to. MainPage fetches the status and news from the backend and
 * writes the fetched status back into the row. It opens WebpageViewer for a news item, with the
 * placeholders in the item's URL filled from the row. Link taps are played through the page's
 * WebViewClient, where ezid links start or close screens. ShowGift loads the gift list for a
 * person and closes on the completion link.
 */
package cn.teldanor.socialsec.client.activity;

import static cn.teldanor.socialsec.client.TestSupport.open;
import static cn.teldanor.socialsec.client.TestSupport.started;
import static cn.teldanor.socialsec.client.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldanor.socialsec.client.TestSupport;
import cn.teldanor.socialsec.client.data.EzidDataProvider;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.net.DataReader;

import com.ezid.social.R;

import edu.sfsu.cs.orange.ocr.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** MainPage's status and news, the news page and its links, and the gift page. */
@RunWith(RobolectricTestRunner.class)
public class MainPageAndWebPagesTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startBackend();
	}

	private static ShadowWebView web(android.app.Activity a) {
		return (ShadowWebView) shadowOf((WebView) a.findViewById(R.id.webView1));
	}

	/** Plays a tap on a link in the page. */
	private static void tapLink(android.app.Activity a, String url) {
		WebView view = (WebView) a.findViewById(R.id.webView1);
		// The assertion requires the client to take the URL over, so shouldOverrideUrlLoading must
		// return true.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
	}

	@Test
	public void mainPageRefreshesTheStatusAndOpensNewsWithPlaceholdersFilled() throws Exception {
		ContentValues row = new ContentValues();
		row.put("idcard_id", "110101199001011234");
		row.put("user_name", "王 小明");
		row.put("val_code", "8341");
		row.put("location", "su01");
		row.put("department", "城东街道");
		row.put("certform_id", 1001);
		row.put("cert_status", "认证中");
		row.put("primery_account", 1);
		// The row is written before MainPage opens, and its stored status differs from the
		// backend's, so the update can be seen.
		RuntimeEnvironment.getApplication().getContentResolver().insert(EzidDataProvider.CONTENT_URI_TASKS, row);

		final MainPage main = open(MainPage.class, null);
		final TextView status = (TextView) main.findViewById(R.id.certStatusText);
		final ListView news = (ListView) main.findViewById(R.id.newsList);
		// Both the status and the news list arrive in the background, so the test waits for both.
		waitUntil(() -> "待认证".equals(status.getText().toString()) && news.getAdapter() != null);
		assertEquals("请在认证期内完成认证", ((TextView) main.findViewById(R.id.certStatusMessageText)).getText());
		Cursor c = main.getContentResolver().query(EzidDataProvider.CONTENT_URI_TASKS, null, null, null, null);
		c.moveToFirst();
		// The fetched status has been written back into the row.
		assertEquals("待认证", c.getString(c.getColumnIndex("cert_status")));
		c.close();
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("年度认证须知", news.getAdapter().getItem(0));

		news.performItemClick(null, 0, 0);
		Intent item = started(main, WebpageViewer.class);
		WebpageViewer page = open(WebpageViewer.class, item);
		assertEquals("年度认证须知", page.getSupportActionBar().getTitle());
		assertEquals("https://portal.example/cert-mobile/news/notice?su=su01&certFormId=1001"
				+ "&validationCode=8341&department=城东街道&idcardNum=110101199001011234", web(page).getLastLoadedUrl());
		tapLink(page, "https://portal.example/cert-mobile/news/other");
		assertEquals("https://portal.example/cert-mobile/news/other", web(page).getLastLoadedUrl());
		// The startCert link opens CaptureActivity and closes the page.
		tapLink(page, "ezid://startCert");
		assertEquals(CaptureActivity.class.getName(), started(page, CaptureActivity.class).getComponent().getClassName());
		assertTrue(page.isFinishing());

		page = open(WebpageViewer.class, new Intent().putExtra("extra_url", "https://a.example/{su}/{certFormId}/{idcardNum}"));
		// Without an entity, only certFormId gets a value, 0, and the other placeholders stay as
		// written.
		assertEquals("https://a.example/{su}/0/{idcardNum}", web(page).getLastLoadedUrl());
		tapLink(page, "ezid://exit");
		assertTrue(page.isFinishing());
	}

	@Test
	public void showGiftLoadsTheGiftListAndClosesWhenDone() {
		EzidEntity entity = new DataReader().getUserInfoByQcode("QC1002");
		ShowGift gift = open(ShowGift.class, new Intent().putExtra("ezid_entity", entity));
		assertEquals("https://portal.example/cert-mobile/gift/list?su=su01&certFormId=1002&validationCode=5127",
				web(gift).getLastLoadedUrl());
		tapLink(gift, "https://portal.example/cert-mobile/gift/choose?id=2");
		// A choose link loads in place; only the completion link closes the page.
		assertTrue(!gift.isFinishing());
		tapLink(gift, "https://portal.example/cert-mobile/gift/complete");
		assertTrue(gift.isFinishing());
	}
}
