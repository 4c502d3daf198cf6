/*
 * Presents a relogin screen with an up-enabled action bar; its only button hands control to the QR
 * scanner.
 */
package cn.teldanor.socialsec.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.teldanor.socialsec.client.Constants;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;

/**
 * Its only action opens the QR scanner in the relogin scan mode and closes this screen, so back
 * does not return here.
 */
public class Relogin extends SherlockActivity implements View.OnClickListener {

	private Button scanBarCodeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the window and action bar are
		// created.
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		setTitle("\u91cd\u65b0\u767b\u9646");
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		setContentView(R.layout.activity_relogin);
		scanBarCodeButton = (Button)findViewById(R.id.scanBarCodeButton);
		scanBarCodeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent(this, QcodeScan.class);
		// The scanner reads this extra to choose its behaviour after a scan.
		intent.putExtra("scan_mode", Constants.SCAN_BARCODE_FOR_RELOGIN);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item id 1 and the home/up button both close the screen and report the item as handled;
		// any other id goes to the superclass.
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
}
