/*
 * Loads the page at DataReader.AGREEMENT_URL into a WebView, with an Up button that closes the
 * screen; analytics are paused and resumed along with the activity.
 */
package cn.teldanor.socialsec.client.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.teldanor.socialsec.client.net.DataReader;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the terms of service page.
 */
public class ShowAgreement extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		// Borrows the gift screen's layout, which must keep a WebView with the id webView1 for the
		// cast below to work.
		setContentView(R.layout.activity_show_gift);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		setTitle("服务条款");

		((WebView) findViewById(R.id.webView1)).loadUrl(DataReader.AGREEMENT_URL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up is a plain finish, returning to whichever screen opened this one rather than a fixed
		// parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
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
