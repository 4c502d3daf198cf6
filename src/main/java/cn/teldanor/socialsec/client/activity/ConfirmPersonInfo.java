/*
 * Shows the person's details from the entity passed in under "ezid_entity" and lets them confirm
 * before editing contact details. The confirm button opens UpdateContact for a result with the
 * same entity. A success result from it is handed back to whichever screen opened this one, and
 * this screen then closes. The action bar's home item also closes it, and the analytics session
 * follows onResume and onPause.
 */
package cn.teldanor.socialsec.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.utils.IdcardUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ezid.social.R;
import com.umeng.analytics.MobclickAgent;

public class ConfirmPersonInfo extends SherlockActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the layout is inflated with
		// it.
		setTheme(R.style.EzidTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_person_info);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		setTitle("确认个人信息");
		
		personIdCardText = (TextView)findViewById(R.id.personIdcardText);
		personNameText = (TextView)findViewById(R.id.personNameText);
		personSocialSecText = (TextView)findViewById(R.id.personSuText);
		confirmInfoButton = (Button)findViewById(R.id.confirmInfoButton);
		// The next lines read the entity directly, so every caller must put it in the intent under
		// this key.
		ezidEntity = (EzidEntity)getIntent().getSerializableExtra("ezid_entity");
		
		//设置id文本
		personIdCardText.setText(IdcardUtils.getMaskDisplayString(ezidEntity.getIdCardId()));
		personNameText.setText(ezidEntity.getName());
		personSocialSecText.setText(ezidEntity.getDepartment());
		
		confirmInfoButton.setOnClickListener(confirmInfoButtonListener);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request matches the call in ConfirmInfoButtonListener. Only a success result is
		// passed back with the same data and closes this screen; any other result leaves it open.
		if(requestCode == Constants.ACTIVITY_REQ_CODE) {
			if(resultCode == Constants.ACTIVITY_RET_CODE_SUCCESS) {
				setResult(Constants.ACTIVITY_RET_CODE_SUCCESS, data);
				finish();
			}
		}
	}


	/**
	 * 用户完成社保登录，点击确认按钮，跳转到修改联系方式页面，并希望能够修改联系方式信息
	 */
	class ConfirmInfoButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The entity goes on under the same key as it came in, plus the input type, so
			// UpdateContact gets what this screen received.
			Intent i = new Intent(ConfirmPersonInfo.this, UpdateContact.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("ezid_entity", ezidEntity);
			bundle.putInt("user_info_input_type", Constants.QCODE_INPUT_USER_INFO);
			i.putExtras(bundle);
			// The request code used here is the one onActivityResult checks for.
			startActivityForResult(i, Constants.ACTIVITY_REQ_CODE);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean success = true;

		switch (item.getItemId()) {
		// Item id 1 and the home button both close the screen; any other item is left to the
		// superclass, whose result is returned.
		case 1:
			finish();
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			success = super.onOptionsItemSelected(item);
		}

		return success;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Umeng session tracking is paired with the activity lifecycle, paused here and resumed in
		// onResume.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Created when the instance is built, so it already exists when onCreate attaches it to the
	 * button.
	 */
	private View.OnClickListener confirmInfoButtonListener =
		new ConfirmInfoButtonListener();
	private Button confirmInfoButton;
	private TextView personIdCardText;
	private TextView personNameText;
	private TextView personSocialSecText;
	private Button rescanButton;
	private EzidEntity ezidEntity;
	
	
}
