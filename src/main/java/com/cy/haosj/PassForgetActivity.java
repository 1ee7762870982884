/*
 * Runs a password-reset screen: the user enters an 11-digit mobile number, asks for an SMS code,
 * then submits that code with a new password typed twice. Each network call runs on its own thread
 * and reports back by posting a message code to the handler, which updates the widgets on the
 * activity's thread. Requesting a code starts two timers that share fields with the handler: a
 * one-second tick driving the button countdown and an 80-second one-shot timeout. Every outcome
 * message except the countdown tick dismisses the progress dialog and cancels the timeout; the
 * countdown stops on failure, on timeout, when it reaches zero, or in onDestroy.
 */
package com.cy.haosj;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.UIHelper;

import java.util.Timer;
import java.util.TimerTask;

public class PassForgetActivity extends BaseAcitvity implements View.OnClickListener {

	private static final String TAG = PassForgetActivity.class.getName();
	private EditText mobileEditText;
	private EditText verifyCodeEditText;
	private EditText passwordEditText;
	private EditText againPassEditText;
	private Button getVerifyCodeButton;
	private ImageButton backButton;
	private ProgressDialog progressDialog;
	/**
	 * One-shot timeout for the SMS code request; it is created on the worker thread, and
	 * clearDialogAndTimer cancels it as soon as any outcome message arrives.
	 */
	private Timer timer;
	/**
	 * Drives the countdown; it is set to null each time it is cancelled outside onDestroy, so the
	 * handler's null checks skip a second cancel.
	 */
	private Timer verifyCodeTimer;
	private Button submitButton;
	
	/**
	 * Number of countdown ticks; at one tick per second the button stays disabled about 60
	 * seconds.
	 */
	private static final int VERIFY_CODE_GET_PERIOD = 60; //60 seconds
	private static final String VERIFY_CODE_GET_TEXT =  "获取短信验证码";
	
	private static final int MESSAGE_CODE_MSG_VERIFY_SUCCESS = 1;
	private static final int MESSAGE_CODE_MSG_VERIFY_FAIL = 2;
	private static final int MESSAGE_CODE_FORGET_PASSWORD_SUCCESS = 3;
	private static final int MESSAGE_CODE_FORGET_PASSWORD_FAIL = 4;
	private static final int MESSAGE_CODE_MSG_VERIFY_TIMEOUT = 5;
	private static final int MESSAGE_CODE_UPDATE_BUTTON_STATUS = 6;
	
	/**
	 * In milliseconds, counted from when the worker thread schedules it, just before the request
	 * is sent.
	 */
	private static final long VERIFY_CODE_GET_TIME_OUT = 80000;  // 80 seconds
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity;
	 * messages posted from worker and timer threads are handled there, where views may be touched.
	 */
	private Handler handler = new Handler(){
		private void clearDialogAndTimer(){
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			if(timer!=null){
				timer.cancel();
			}
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_CODE_MSG_VERIFY_SUCCESS:
				clearDialogAndTimer();
				Toast.makeText(PassForgetActivity.this, "获取短信验证码成功", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_MSG_VERIFY_FAIL:
				clearDialogAndTimer();
				if(verifyCodeTimer!=null){
					verifyCodeTimer.cancel();
					verifyCodeTimer =null;
				}
				getVerifyCodeButton.setEnabled(true);
				getVerifyCodeButton.setText(VERIFY_CODE_GET_TEXT);
				// Clearing the tag resets the countdown, so the next request starts again from the
				// full period.
				getVerifyCodeButton.setTag(null);
				Toast.makeText(PassForgetActivity.this, "获取短信验证码不成功:"+msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_FORGET_PASSWORD_SUCCESS:
				clearDialogAndTimer();
				UIHelper.customerPromptDialog(PassForgetActivity.this, "信息提示", "忘记密码修改成功", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppInfo.finish(PassForgetActivity.this);
					}});
				break;
			case MESSAGE_CODE_FORGET_PASSWORD_FAIL:
				clearDialogAndTimer();
				Toast.makeText(PassForgetActivity.this, "提交失败:"+msg.obj, Toast.LENGTH_LONG).show();
				break;
			case MESSAGE_CODE_MSG_VERIFY_TIMEOUT:
				clearDialogAndTimer();
				if(verifyCodeTimer!=null){
					verifyCodeTimer.cancel();
					verifyCodeTimer =null;
				}
				getVerifyCodeButton.setEnabled(true);
				getVerifyCodeButton.setText(VERIFY_CODE_GET_TEXT);
				getVerifyCodeButton.setTag(null);
				Toast.makeText(PassForgetActivity.this, "获取短信验证码超时,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_UPDATE_BUTTON_STATUS:
				setVerifyCodeButtonStatus();
				break;
			// Posted when the reset request returns error code -1; it dismisses the dialog and
			// opens the login screen through UIHelper.
			case 9527:
				clearDialogAndTimer();
				UIHelper.sendAppLoginUI(PassForgetActivity.this);
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.forget_password_activity);
		initUI();
		registerUI();
	}
	
	private void initUI(){
		backButton = (ImageButton) findViewById(R.id.forget_back);
		getVerifyCodeButton = (Button) findViewById(R.id.forget_pass_get_verify_code);
		submitButton = (Button) findViewById(R.id.forget_pass_button_submit);
		verifyCodeEditText = (EditText) findViewById(R.id.forget_pass_verify_code);
		passwordEditText = (EditText) findViewById(R.id.forget_pass_new_pass);
		againPassEditText = (EditText) findViewById(R.id.forget_pass_new_pass_again);
		mobileEditText = (EditText) findViewById(R.id.forget_pass_mobile);
		getVerifyCodeButton.setText(VERIFY_CODE_GET_TEXT);
	}
	
	/**
	 * Keeps the seconds left in the button's tag. Worked example: on the first tick the tag is
	 * null, so secondLeft starts at 60, drops to 59 and the button shows 59 seconds. After 60
	 * ticks the tag holds 0, and the next tick re-enables the button, clears the tag and stops the
	 * timer.
	 */
	private void setVerifyCodeButtonStatus(){
		Object tag = getVerifyCodeButton.getTag();
		Integer secondLeft ;
		if(tag == null){
			secondLeft = VERIFY_CODE_GET_PERIOD;
			getVerifyCodeButton.setTag(secondLeft);
		}else{
			secondLeft =(Integer) tag;
		}
		if(secondLeft>0){
			getVerifyCodeButton.setEnabled(false);
			secondLeft--;
			getVerifyCodeButton.setText(String.format("%s ( %d秒 )", VERIFY_CODE_GET_TEXT, secondLeft));
			getVerifyCodeButton.setTag(secondLeft);
		}else{
			getVerifyCodeButton.setEnabled(true);
			getVerifyCodeButton.setText(VERIFY_CODE_GET_TEXT);
			getVerifyCodeButton.setTag(null);
			verifyCodeTimer.cancel();
			verifyCodeTimer =null;
		}
		
	}

	private void registerUI(){
		backButton.setOnClickListener(this);
		getVerifyCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){	
		case R.id.forget_back:
			AppInfo.finish(this);
			break;
		case R.id.forget_pass_get_verify_code: {
			String mobile = mobileEditText.getText().toString().trim();
			// The mobile number must be non-empty, all digits and exactly 11 characters after
			// trimming; for example, a 10-digit entry is rejected before any dialog or timer
			// starts.
			if(TextUtils.isEmpty(mobile)||!TextUtils.isDigitsOnly(mobile)||mobile.length()!=11){
				Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
				break;
			}
			AppInfo app = CommonConstants.getAppInfoForAction(this);
			// When getAppInfoForAction returns null, no dialog, timer or request is started.
			if (app != null) {
				progressDialog = ProgressDialog.show(this, null, "请稍后...");
				progressDialog.setCancelable(true);
				// A zero delay makes the first tick disable the button at once, followed by one
				// tick per second at a fixed rate.
				verifyCodeTimer = new Timer();
				verifyCodeTimer.scheduleAtFixedRate(new TimerTask(){

					@Override
					public void run() {
						handler.sendEmptyMessage(MESSAGE_CODE_UPDATE_BUTTON_STATUS);
					}}, 0, 1000);
				
				new Thread(new Runnable() {
					public void run() {
						timer = new Timer();
						timer.schedule(new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(MESSAGE_CODE_MSG_VERIFY_TIMEOUT);
							}
						}, VERIFY_CODE_GET_TIME_OUT);
						try {
							CommonResult result = app.forgetMsgVerify(mobile);
							// A null result posts nothing, so the dialog stays until the timeout
							// message arrives or the user cancels it.
							if (result != null) {
								if (result.isSuccess()) {
									handler.sendEmptyMessage(MESSAGE_CODE_MSG_VERIFY_SUCCESS);
								} else {
									handler.obtainMessage(MESSAGE_CODE_MSG_VERIFY_FAIL, result.getErrorMessage()).sendToTarget();
								}
							}
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage(), ex);
							// Failures use the same message as a rejected request, so the
							// countdown is stopped and the button is re-enabled.
							handler.obtainMessage(MESSAGE_CODE_MSG_VERIFY_FAIL, ex.getMessage()).sendToTarget();
						}
					}
				}).start();
			}
			break;
		}
		case R.id.forget_pass_button_submit:
			// validate shows its own toast for the first bad field, so nothing more happens here
			// when it returns false.
			if(this.validate()){
				AppInfo app = CommonConstants.getAppInfoForAction(this);
				if (app != null) {
					progressDialog = ProgressDialog.show(this, "", "正在提交...");
					progressDialog.setCancelable(true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// The field values are read on the worker thread, after validate
								// has accepted them on the UI thread.
								String mobile = mobileEditText.getText().toString().trim();
								String verifyCode = verifyCodeEditText.getText().toString().trim();
								String password = passwordEditText.getText().toString().trim();
								CommonResult result = app.passwordForget(verifyCode, mobile, password);
								// No timeout timer runs for the submit, so a null result is
								// reported as a failure.
								if (result != null) {
									if (result.isSuccess()) {
										handler.sendEmptyMessage(MESSAGE_CODE_FORGET_PASSWORD_SUCCESS);
									} else {
										if(result.getErrorCode()==-1){//-1表示该用户会话已经超时，需要重新登陆
											handler.sendEmptyMessage(9527);
										}else{
											handler.obtainMessage(MESSAGE_CODE_FORGET_PASSWORD_FAIL, result.getErrorMessage()).sendToTarget();
										}
									}
								} else {
									handler.obtainMessage(MESSAGE_CODE_FORGET_PASSWORD_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
								}
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(MESSAGE_CODE_FORGET_PASSWORD_FAIL, e.getMessage()).sendToTarget();
							}
						}
					}).start();
				}
			}
			break;
			
		}
	}
	
	/**
	 * Checks the fields in order: mobile, code, new password, then the match. The first failure
	 * shows a toast and returns false. Both passwords are trimmed before they are compared, so
	 * "abc " and "abc" count as equal.
	 */
	private boolean validate(){
		String mobile = mobileEditText.getText().toString().trim();
		String verifyCode = verifyCodeEditText.getText().toString().trim();
		String pwd = passwordEditText.getText().toString().trim();
		String againPwd = againPassEditText.getText().toString().trim();
		if(TextUtils.isEmpty(mobile)||!TextUtils.isDigitsOnly(mobile)||mobile.length()!=11){
			Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(verifyCode)){
			Toast.makeText(this, "请填写验证码", Toast.LENGTH_SHORT).show();
			return false;			
		}
		if(TextUtils.isEmpty(pwd)){
			Toast.makeText(this, "请填写新密码", Toast.LENGTH_SHORT).show();
			return false;			
		}
		if(!pwd.equals(againPwd)){
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown and the timeout end with the screen.
		if(verifyCodeTimer!=null){
			verifyCodeTimer.cancel();
		}
		if(timer!=null){
			timer.cancel();
		}
	}

}
