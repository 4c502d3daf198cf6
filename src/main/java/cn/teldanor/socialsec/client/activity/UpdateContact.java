/*
 * Lets the user edit the mobile number on the entity from the "ezid_entity" extra and returns the
 * updated entity as the activity result. The field is pre-filled from the entity, and the confirm
 * button validates it. Only a non-blank number produces a result; closing through up or item 1
 * finishes without setting one.
 */
package cn.teldanor.socialsec.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.utils.ToastHelper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

public class UpdateContact extends SherlockActivity implements View.OnClickListener {
	
	private EditText personPhoneText;
	private EzidEntity ezidEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.EzidTheme);
		// Window features must be requested before the content view is set, which happens after
		// super.onCreate below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_contact);
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		this.getSupportActionBar().setTitle("\u66f4\u65b0\u8054\u7cfb\u65b9\u5f0f");
		this.findViewById(R.id.confirmInfoButton).setOnClickListener(this);		
		
		personPhoneText = (EditText)this.findViewById(R.id.personPhoneText);
		
		// The entity must be present, since its number is read right away with no null check.
		ezidEntity = (EzidEntity)this.getIntent().getSerializableExtra("ezid_entity");	
		
		if(ezidEntity.getMobileNum() != null) {
			personPhoneText.setText(ezidEntity.getMobileNum());
		}
	}

	@Override
	public void onClick(View arg0) {
		if (checkInput()) {
			// This stores the raw field text, not the trimmed value checkInput tested, so
			// surrounding spaces are kept.
			ezidEntity.setMobileNum(this.personPhoneText.getText().toString());
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("ezid_entity", ezidEntity);
			// The caller receives a success result with the QR code input type and the updated
			// entity in the same bundle.
			bundle.putInt("user_info_input_type", Constants.QCODE_INPUT_USER_INFO);
			intent.putExtras(bundle);
			this.setResult(Constants.ACTIVITY_RET_CODE_SUCCESS, intent);
			finish();
		}
	}

	private boolean checkInput() {
		boolean result = false;
		// Trimming first makes a field of only spaces count as empty; in that case a toast is
		// shown and the screen stays open.
		String phoneNumberText = personPhoneText.getText().toString().trim();
		if (phoneNumberText == null || "".equals(phoneNumberText)) {
			ToastHelper.showToast(this, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u586b\u5199\u60a8\u7684\u8054\u7cfb\u624b\u673a");
		} else {
			result = true;
		}

		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Item id 1 and the home/up button both close the screen without a result and report the
		// item as handled.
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
