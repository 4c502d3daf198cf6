/*
 * Displays the gift list page for a completed certification in a WebView, building the page
 * address from the entity passed in the "ezid_entity" extra. The up button and item id 1 close the
 * screen, and pause and resume are reported to the analytics agent.
 */
package cn.teldanor.socialsec.client.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.view.GiftWebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

public class ShowGift extends SherlockActivity {

	private WebView webview;
	private EzidEntity userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_gift);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		setTitle("\u8ba4\u8bc1\u5b8c\u6210");
		
		// The caller must supply this extra, because all three query values below are read from it
		// with no null check.
		userInfo = (EzidEntity)getIntent().getSerializableExtra("ezid_entity");
		
		webview = (WebView)findViewById(R.id.webView1);
		// GiftWebViewClient handles the page loads in this view, and JavaScript is left at its
		// default here.
		webview.setWebViewClient(new GiftWebViewClient(this));
		
		// The service unit, form id and validation code go into the query exactly as String.format
		// renders them, with no URL encoding.
		String webUrl = String.format("https://portal.example/cert-mobile/gift/list?su=%s&certFormId=%d&validationCode=%s", userInfo.getServiceUnit(), userInfo.getCertFormId(), userInfo.getValidationCode());
		
		webview.loadUrl(webUrl);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Umeng Activity Events
	 */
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
