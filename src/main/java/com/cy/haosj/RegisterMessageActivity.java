/*
 * Offers registration by text message. Two buttons each open the messaging app with a fixed target
 * number and the body "Y", one button closes the screen through AppInfo, and one opens the login
 * screen. The text is composed in the messaging app, so the user still has to send it.
 */
package com.cy.haosj;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class RegisterMessageActivity extends BaseAcitvity implements View.OnClickListener {

	private Button buttonBack;
	private Button buttonLogin;
	private Button messageMobile;
	private Button messageUnicom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.register_message);

		buttonBack = (Button) findViewById(R.id.register_message_button_back);

		buttonLogin = (Button) findViewById(R.id.register_message_back_login);

		messageMobile = (Button) findViewById(R.id.register_message_mobile);

		messageUnicom = (Button) findViewById(R.id.register_message_unicom);

		buttonBack.setOnClickListener(this);

		buttonLogin.setOnClickListener(this);

		messageMobile.setOnClickListener(this);

		messageUnicom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_message_button_back:
			AppInfo.finish(this);
			break;
		case R.id.register_message_mobile:
			// The two operator buttons differ only in the target number; both send the same body,
			// "Y".
			sendMessage("10600000001", "Y");
			break;
		case R.id.register_message_unicom:
			sendMessage("10600000002", "Y");
			break;
		case R.id.register_message_back_login:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param to
	 *            短信目标
	 * @param msg
	 *            短信内容
	 */
	private void sendMessage(String to, String msg) {
		// An smsto: URI with ACTION_SENDTO opens a messaging app addressed to the number, and
		// "sms_body" prefills the text.
		Uri uri = Uri.parse(String.format("smsto:%s", to));
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", msg);
		startActivity(it);
	}

}
