/*
 * Shows the contact phone number from CommonConstants and offers two actions: close the screen, or
 * call that number and then close the screen.
 */
package com.cy.haosj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cy.haosj.constants.CommonConstants;

/**
 * 联系我们
 */
public class ContactActivity extends BaseAcitvity implements View.OnClickListener{
	private ImageButton backButton;  //后退按钮
	private Button contactButton;  //电话联系按钮
	private TextView contactPhone;  //电话

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.contact_activity);
		initUI();
		registerUI();		
	}	
	
	private void initUI() {
		backButton = (ImageButton) findViewById(R.id.contact_button);
		contactButton = (Button) findViewById(R.id.contact_button2);
		
		contactPhone = (TextView) findViewById(R.id.contact_phone);
		contactPhone.setText(CommonConstants.CONTACT_PHONE);
	}
	private void registerUI() {
		backButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()){
		case R.id.contact_button:{
			AppInfo.finish(this);
			break;
		}
		case R.id.contact_button2: {
			// ACTION_CALL places the call directly instead of opening the dialer, so Android
			// requires the CALL_PHONE permission for it.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConstants.CONTACT_PHONE));
			startActivity(intent);
			// The screen closes right after the call starts, so returning from the call does not
			// come back to it.
			AppInfo.finish(this);
			break;
		}
		}
	}
}
