/*
 * Lets the user change the account password. The submit click checks the form with validate, shows
 * a cancellable progress dialog and calls appInfo.passwordUpdate on a worker thread. The worker
 * posts the outcome to the main-thread handler, which closes the dialog and then shows a success
 * prompt, a failure toast or the login screen. Both the back button and the success prompt leave
 * through AppInfo.finish.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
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

/**
 * 修改密码
 * 
 */
@SuppressLint("HandlerLeak")
public class UpdatePasswordActivity extends BaseAcitvity implements
		View.OnClickListener {
	private static final String TAG = UpdatePasswordActivity.class.getName();

	private ImageButton backButton;
	private Button submitButton;

	private EditText oldPasswordEditText, newPassEditText,
			newPassAgainEditText;

	private ProgressDialog progressDialog;

	/**
	 * The what codes the worker posts; 9527 is used for errorCode -1.
	 */
	private static final int MESSAGE_CODE_UPDATE_PASSWORD_SUCCESS = 1,
			MESSAGE_CODE_UPDATE_PASSWORD_FAIL = 2;

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CODE_UPDATE_PASSWORD_SUCCESS:
				clearDialog();
				UIHelper.customerPromptDialog(UpdatePasswordActivity.this, "信息提示",
						"您已经成功地修改了密码", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								AppInfo.finish(UpdatePasswordActivity.this);
							}
						});
				break;
			case MESSAGE_CODE_UPDATE_PASSWORD_FAIL:
				clearDialog();
				// msg.obj holds the server message, a fixed server-error text for a null result,
				// or the exception message; for example, "wrong password" shows 修改密码失败:wrong
				// password.
				Toast.makeText(UpdatePasswordActivity.this,
						"修改密码失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 9527:// 登陆超时 需要跳转到登陆界面登陆
				clearDialog();
				UIHelper.sendAppLoginUI(UpdatePasswordActivity.this);
				break;
			}
		}

		// Dismisses any dialog that was created but keeps the reference.
		private void clearDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.update_pass_activity);
		initUI();
		registerUI();
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		backButton = (ImageButton) findViewById(R.id.update_pass_back);
		submitButton = (Button) findViewById(R.id.update_pass_submit);

		oldPasswordEditText = (EditText) findViewById(R.id.update_pass_old_password);
		newPassEditText = (EditText) findViewById(R.id.update_pass_new_password);
		newPassAgainEditText = (EditText) findViewById(R.id.update_pass_new_password_again);
	}

	/**
	 * 注册界面事件
	 */
	private void registerUI() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_pass_back:
			AppInfo.finish(this);
			break;
		case R.id.update_pass_submit:
			// Nothing is sent unless validate passes and getAppInfoForAction returns non-null.
			if (validate()) {
				final AppInfo appInfo = CommonConstants
						.getAppInfoForAction(this);

				if (appInfo != null) {
					progressDialog = ProgressDialog.show(this, null, "正在提交...");
					progressDialog.setCancelable(true);

					new Thread(new Runnable() {
						public void run() {
							try {
								// Both fields are read and trimmed on the worker thread when it
								// runs; the repeat field is used only by validate.
								String oldPassword = oldPasswordEditText
										.getText().toString().trim();
								String newPassword = newPassEditText.getText()
										.toString().trim();

								CommonResult result = appInfo.passwordUpdate(
										oldPassword, newPassword);

								if (result != null) {
									if (result.isSuccess()) {
										handler.sendEmptyMessage(MESSAGE_CODE_UPDATE_PASSWORD_SUCCESS);
									} else {
										// errorCode -1 is routed to 9527, the login-timeout path.
										if (result.getErrorCode() == -1) {
											handler.sendEmptyMessage(9527);
										} else {
											handler.obtainMessage(
													MESSAGE_CODE_UPDATE_PASSWORD_FAIL,
													result.getErrorMessage())
													.sendToTarget();
										}
									}
								} else {
									handler.obtainMessage(MESSAGE_CODE_UPDATE_PASSWORD_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
								}

							} catch (Exception ex) {
								Log.e(TAG, ex.getMessage(), ex);
								handler.obtainMessage(
										MESSAGE_CODE_UPDATE_PASSWORD_FAIL,
										ex.getMessage()).sendToTarget();
							}
						}
					}).start();
				}
			}
			break;
		}
	}

	/**
	 * 验证表单
	 * 
	 * @return
	 */
	private boolean validate() {
		// All three values are trimmed before checking, so "abc " and "abc" count as matching new
		// passwords.
		String oldPassword = oldPasswordEditText.getText().toString().trim();
		String newPassword = newPassEditText.getText().toString().trim();
		String newPasswordAgain = newPassAgainEditText.getText().toString()
				.trim();

		boolean flag = false;

		// The checks stop at the first problem and show its own toast; flag becomes true only when
		// all three checks pass.
		if (TextUtils.isEmpty(oldPassword)) {
			Toast.makeText(UpdatePasswordActivity.this, "请输入旧密码",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(newPassword)) {
			Toast.makeText(UpdatePasswordActivity.this, "请输入新密码",
					Toast.LENGTH_SHORT).show();
		} else if (!newPassword.equals(newPasswordAgain)) {
			Toast.makeText(UpdatePasswordActivity.this, "两次输入的新密码不一致",
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
