/*
 * Opens a caller-supplied page in a JavaScript-enabled WebView, titled from the "extra_title"
 * extra. The address comes from "extra_url", with placeholders such as {su} and {certFormId}
 * filled from the other extras, and EzidWebViewClient handles the loads. It reuses the gift
 * screen's layout for its WebView.
 */
package cn.teldanor.socialsec.client.activity;

import android.os.Bundle;
import android.webkit.WebView;

import cn.teldanor.socialsec.client.view.EzidWebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

public class WebpageViewer extends SherlockActivity {
	
	private WebView webview;
	private long certFormId;
	private String validationCode;
	private String department;
	private String idcardNum;
	private String serviceUnit;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_gift);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		setTitle(getIntent().getStringExtra("extra_title"));
		// Defaults to 0 when absent, so {certFormId} is always replaced, with "0" in that case.
		certFormId = getIntent().getLongExtra("extra_cert_form_id", 0L);
		validationCode = getIntent().getStringExtra("extra_validate_code");
		department = getIntent().getStringExtra("extra_department");
		idcardNum = getIntent().getStringExtra("extra_idcard_num");
		serviceUnit = getIntent().getStringExtra("extra_service_unit");
		// placeholders are filled from the extras read above
		generateUrl(getIntent().getStringExtra("extra_url"));
		
		webview = (WebView)findViewById(R.id.webView1);
		webview.setWebViewClient(new EzidWebViewClient(this));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
	}
	
	private void generateUrl(String extraUrl) {
		this.url = extraUrl;
		
		// Any address starting with http, which includes https, is kept as is; anything else
		// becomes a path under the portal. Example: "/gift/list?su={su}" with service unit "A1"
		// becomes the portal address followed by "/gift/list?su=A1".
		if(!url.startsWith("http")) {
			url = "https://portal.example/cert-mobile"+url;
		}
		
		// Extras that are null leave their placeholder text untouched; replace changes every
		// occurrence of a placeholder.
		if(serviceUnit != null){
			url = url.replace("{su}", this.serviceUnit);
		}
		url = url.replace("{certFormId}", Long.toString(certFormId));
		
		if(this.validationCode != null) {
			url = url.replace("{validationCode}", this.validationCode);
		}
		if(this.department != null) {
			url = url.replace("{department}", this.department);
		}
		if(this.idcardNum != null) {
			url = url.replace("{idcardNum}", this.idcardNum);
		}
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
