/*
 * Runs the sign-in screen. A tap on the login button first fetches the latest update info on a
 * background thread. That leads either to a forced-update dialog or to input validation and a
 * login on a second thread, guarded by a 15-second timer. Background threads never touch views:
 * they post what codes to the shared handler, which on the main thread saves the phone number,
 * drops any stored password, resumes push tagged with that number, opens the next screen and
 * starts the location service. The progressDialog and timer fields are shared across these steps
 * and cleared together.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cy.haosj.bean.LatestUpdateResult;
import com.cy.haosj.bean.LoginInfo;
import com.cy.haosj.bean.LoginResult;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.bean.UpdatePackInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.HttpClientUtil;
import com.cy.haosj.util.QuitUtil;
import com.cy.haosj.util.UIHelper;
import com.cy.haosj.util.UpdateManager;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseAcitvity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getName();
	/**
	 * These two values are compared against the result code JPush passes to mTagsCallback, not
	 * used as handler what codes.
	 */
	public static final int MESSAGE_CODE_JPUSH_REGISTER_SUCCESS = 0;//jpush success code
	public static final int MESSAGE_CODE_JPUSH_REGISTER_FAIL = 6002;//jpush fail or timeout

	/**
	 * Handler what code for applying push tags; it is kept apart from the login codes 1 to 6 so
	 * the switch never confuses them.
	 */
	public static final int MESSAGE_CODE_PUSH_TAG = 1002;
	private static final int MESSAGE_LOGINED_GOODS = 1;
	private static final int MESSAGE_VISIT_ERROR = 2;
	private static final int MESSAGE_VISIT_TIMEOUT = 3;
	private static final int MESSAGE_LOGINED_NO_GOODS = 4;
	private static final int MESSAGE_UPDATE_INFO_SUCCESS = 5;
	private static final int MESSAGE_UPDATE_INFO_FAIL = 6;

	/**
	 * Delay before the login timer posts MESSAGE_VISIT_TIMEOUT, so a request that has not answered
	 * in 15000 ms ends the wait for the user.
	 */
	private static final int TIMEOUT = 15000;// milliseconds
	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView forgetPasswordTextView;
	private TextView userRegisterTextView;
	private Button loginButton;

	private SharedPreferences preferences;

	private ProgressDialog progressDialog;

	private Timer timer;

	/**
	 * nameString and passString are filled by validateInput and read later by the login thread and
	 * the handler, so validateInput must run first.
	 */
	private String nameString;

	private String passString;
	/**
	 * Every result from the background threads arrives here, so dialogs, toasts and the button are
	 * only touched on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MESSAGE_LOGINED_GOODS:
			{
				SearchGoodsInfo goods = (SearchGoodsInfo)msg.obj;
				try{
					// The number is kept both in memory, for the push receiver's mobile check, and
					// in preferences, so initUI can prefill it next time.
					CommonConstants.MOBILE_NUMBER = nameString;//set mobile number
					preferences
					.edit()
					.putString("_phone_number",
							nameString).commit();
					preferences
							.edit()
							.remove("_login_password").commit();// the password is not kept on the device
					// This enables push for the logged-in number; it must follow the MOBILE_NUMBER
					// assignment above.
					setPushTag(CommonConstants.MOBILE_NUMBER);
					// The next screen is chosen from the goods returned by the login; the goods
					// object is also handed over as the _goodsInfo extra.
					Class<? extends Activity> activityClass = CommonConstants.getActivityClass(goods);
					Intent intent = new Intent(LoginActivity.this,activityClass);
					if (goods != null){
						intent.putExtra("_goodsInfo",goods);
					}
					startActivity(intent);
					AppInfo.finish(LoginActivity.this);
					Intent serviceIntent = new Intent(LoginActivity.this, RequestLocationService.class);
					startService(serviceIntent);
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					// The dialog and timer are cleared even if navigation throws, so a pending
					// timeout cannot fire after a completed login.
					clearDialogAndTimer();
				}
				break;
			}
			case MESSAGE_LOGINED_NO_GOODS:
			{

				try {
					CommonConstants.MOBILE_NUMBER = nameString;//set mobile number
					preferences
							.edit()
							.putString("_phone_number",
									nameString).commit();
					preferences
							.edit()
							.remove("_login_password").commit();// the password is not kept on the device
					setPushTag(CommonConstants.MOBILE_NUMBER);

					// With no goods, passing null picks the default next screen.
					Class<? extends Activity> activityClass = CommonConstants.getActivityClass(null);
					Intent intent = new Intent(LoginActivity.this,activityClass);
					startActivity(intent);
					AppInfo.finish(LoginActivity.this);
					Intent serviceIntent = new Intent(LoginActivity.this, RequestLocationService.class);
					startService(serviceIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					clearDialogAndTimer();
				}

				break;
			}
			case MESSAGE_UPDATE_INFO_SUCCESS:
			{
				final UpdatePackInfo updateInfo = (UpdatePackInfo)msg.obj;
				checkUpdateSuccess(updateInfo);
				break;
			}
			case MESSAGE_UPDATE_INFO_FAIL:
			{
				String message = (String)msg.obj;
				checkUpdateFail(message);
				break;
			}
			// On error the button is re-enabled so the user can retry; msg.obj carries the server
			// or exception message.
			case MESSAGE_VISIT_ERROR:
			{
				clearDialogAndTimer();
				Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				loginButton.setEnabled(true);
				break;
			}
			case MESSAGE_VISIT_TIMEOUT:{
				clearDialogAndTimer();
				Toast.makeText(LoginActivity.this,"连接服务器超时,请稍后再试",Toast.LENGTH_LONG).show();
				loginButton.setEnabled(true);
				break;
			}
			case MESSAGE_CODE_PUSH_TAG: {
				JPushInterface.setTags(getApplicationContext(), (Set<String>) msg.obj, mTagsCallback);
				break;
			}
			default:
				break;
			}
		}
		// Both fields are nulled after use, so calling this twice, or after one side is already
		// gone, does nothing.
		private void clearDialogAndTimer(){
			if (progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (timer != null){
				timer.cancel();
				timer = null;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login_activity);
		AppInfo.addActivity(this);
		Display display = this.getWindowManager().getDefaultDisplay();
		// The screen width is stored in a shared constant for use by other code.
		CommonConstants.DISPALY_WIDTH = display.getWidth();

		preferences = this.getSharedPreferences(
				"myinfo", Context.MODE_PRIVATE);

		initUI();
		registerUI();
		//stop jpush
		JPushInterface.stopPush(this);
		// Push was stopped just above and is resumed only by setPushTag after a successful login;
		// the number is reset so no previous user's state carries over.
		CommonConstants.DRIVER_INFORMATION_HAS_CHECKED = false;//开始新的登录，重新检查个人信息完整性
		CommonConstants.MOBILE_NUMBER = null; // reset mobile number
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this screen always re-enables the button, even if a login or update check
		// left it disabled.
		loginButton.setEnabled(true);
	}

	//initialization ui.
	private void initUI()
	{

		usernameEditText = (EditText) findViewById(R.id.login_edit_username);
		passwordEditText = (EditText) findViewById(R.id.login_edit_password);
		forgetPasswordTextView = (TextView) findViewById(R.id.login_text_forget_password);
		userRegisterTextView = (TextView) findViewById(R.id.login_text_user_register);
		loginButton = (Button) findViewById(R.id.login_button_login);
		// A saved number prefills the username and moves focus to the password field.
		String mobile = preferences.getString(
				"_phone_number", null);
		if (!TextUtils.isEmpty(mobile)) {
			usernameEditText.setText(mobile);
			passwordEditText.requestFocus();
		}
		// Successful logins remove _login_password, so this prefill only applies if some other
		// code stored a password.
		String password = preferences.getString("_login_password",null);
		if (!TextUtils.isEmpty(password)){
			passwordEditText.setText(password);
			passwordEditText.requestFocus();
		}
	}

	//register all listener
	private void registerUI()
	{
		usernameEditText.setOnClickListener(this);
		passwordEditText.setOnClickListener(this);
		forgetPasswordTextView.setOnClickListener(this);
		userRegisterTextView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	/**
	 * Shown when the update check fails: "continue" proceeds straight to userLogin, while "cancel"
	 * only re-enables the button.
	 */
	private void checkUpdateFail(String message){
		UIHelper.customerConfirmDialog(this,
				"检查版本信息失败",
				message,
				"继续登陆",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						userLogin();
					}
				}, "取消登陆",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						loginButton.setEnabled(true);
					}
				});
	}
	/**
	 * The update info is always stored globally first. A login is blocked only when the server
	 * marks the update important and its versionCode is above the installed one.
	 */
	private void checkUpdateSuccess(final UpdatePackInfo updateInfo){
		CommonConstants.updateInfo = updateInfo;
		AppInfo app = (AppInfo)getApplication();
		int currentVersion = app.getPackageInfo().versionCode;
		boolean doLogin = false;
		// Worked example: important with versionCode 12 against installed 11 shows the dialog;
		// versionCode 11 against 11, or a non-important update, logs in directly.
		if (updateInfo != null && updateInfo.isImportant()){
			if (updateInfo.getVersionCode() > currentVersion){
				UpdateManager updateManager = new UpdateManager(LoginActivity.this,updateInfo);
				// Each way of leaving the update flow (later, cancel, download error) re-enables
				// the button and drops any progress dialog, so the user can try again.
				updateManager.setOnUpdateLaterListener(new UpdateManager.OnUpdateLaterListener() {
					@Override
					public void onUpdateLater() {
						loginButton.setEnabled(true);
						if (progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
				updateManager.setOnUpdateCanceledListener(new UpdateManager.OnUpdateCanceledListener() {
					@Override
					public void onUpdateCanceled() {
						loginButton.setEnabled(true);
						if (progressDialog != null){
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				});
				updateManager.setOnDownloadErrorListener(new UpdateManager.OnDownloadErrorListener() {
					@Override
					public void onErrorOccurred(final String errorMessage) {
						UIHelper.customerPromptDialog(LoginActivity.this,
								"更新下载APK文件出错",
								errorMessage,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										loginButton.setEnabled(true);
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;
										}
									}
								});
					}
				});
				updateManager.showUpdateDialog();
			}else{
				doLogin = true;
			}
		}else{
			doLogin = true;
		}

		if (doLogin){
			userLogin();
		}
	}
	//user login
	private void userLogin()
	{
		// validateInput also captures the trimmed name and password; if it fails, the button is
		// re-enabled here.
		boolean validate = validateInput();
		if (validate)
		{
			final AppInfo app = CommonConstants.getAppInfoForAction(this,false);
			if (app != null){
				progressDialog = ProgressDialog.show(this, null, "正在登录...");
				// The dialog can be cancelled with back, but that does not stop the login thread
				// or its timer.
				progressDialog.setCancelable(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// only one time.
						timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(MESSAGE_VISIT_TIMEOUT);
							}
						};
						timer.schedule(task, TIMEOUT);
						try{
							// This call blocks, which is why it runs off the main thread.
							LoginResult result = app.login(nameString, passString);
							if (result != null && result.isSuccess()){
								final LoginInfo loginInfo = result.getLogin();
								// If the result is successful but carries no login info, no
								// message is sent, and only the 15 s timer ends the wait.
								if (loginInfo != null){
									// save session id
									HttpClientUtil.setSessionId(result.getLogin().getSessionId());
									SearchGoodsInfo goods = loginInfo.getGoodsInfo();
									if (goods != null){
										Message m = new Message();
										m.what = MESSAGE_LOGINED_GOODS;
										m.obj = goods;
										handler.sendMessage(m);
									}else{
										handler.sendEmptyMessage(MESSAGE_LOGINED_NO_GOODS);
									}
								}
							}else{
								// A failed result uses the server's message; a null result falls
								// back to a generic "server error" text.
								Message m = new Message();
								m.what = MESSAGE_VISIT_ERROR;
								if (result != null){
									m.obj = result.getErrorMessage();
								}else{
									m.obj = "访问服务器错误，请稍后再试";
								}
								handler.sendMessage(m);
							}
						}catch(Exception ex){
							Log.e(LoginActivity.class.getName(), ex.getMessage(), ex);
							handler.obtainMessage(MESSAGE_VISIT_ERROR,ex.getMessage()).sendToTarget();
						}
					}
				}).start();
			}
		}else{
			loginButton.setEnabled(true);
		}
	}
	/**
	 * The button is disabled for the whole check-and-login chain; each outcome path re-enables it.
	 */
	private void checkUpdate(){
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null){
			loginButton.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						LatestUpdateResult result = app.latestUpdateInfo();
						// Every outcome posts exactly one update message: success with the info
						// (which may be null), or failure with the server message, a fixed text or
						// the exception message.
						if (result != null){
							if (result.isSuccess()){
								UpdatePackInfo updateInfo = result.getUpdatePackInfo();
								handler.obtainMessage(MESSAGE_UPDATE_INFO_SUCCESS,updateInfo).sendToTarget();
							}else{
								handler.obtainMessage(MESSAGE_UPDATE_INFO_FAIL,
										result.getErrorMessage()).sendToTarget();
							}
						}else{
							handler.obtainMessage(MESSAGE_UPDATE_INFO_FAIL,"HTTP请求更新失败").sendToTarget();
						}
					}catch(Exception ex){
						Log.e(TAG,ex.getMessage(),ex);
						handler.obtainMessage(MESSAGE_UPDATE_INFO_FAIL,ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}
	@Override
	public void onClick(View v) {
		// A login tap starts with the update check, not the login itself; the other taps open the
		// forgot-password or registration screens.
		switch (v.getId()) {
		case R.id.login_button_login: {
			checkUpdate();
			break;
		}
		case R.id.login_text_forget_password: {
			startActivity(new Intent(this, PassForgetActivity.class));
			break;
		}
		case R.id.login_text_user_register: {
			Intent intent = new Intent(this, DriverRegisterActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	//validate the input informatino
	public boolean validateInput(){
		// A name is required after trimming, and a password must be 6 to 16 characters: for
		// example, 5 characters fails, while 6 or 16 pass.
		boolean result = false;
		nameString = usernameEditText.getText().toString().trim();
		passString = passwordEditText.getText().toString().trim();
		if (nameString == null || nameString.equals("")) {
			Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT)
					.show();
			return result;
		}
		if (passString.length() < 6 || passString.length() > 16) {
			Toast.makeText(LoginActivity.this, "请输入密码(6位到16位)",
					Toast.LENGTH_SHORT).show();
			return result;
		}
		result = true;
		return result;
	}
	/**
	 * Receives the result of JPushInterface.setTags, which the handler calls for
	 * MESSAGE_CODE_PUSH_TAG.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case MESSAGE_CODE_JPUSH_REGISTER_SUCCESS:
					Log.i(TAG, "Set tag and alias success");
					break;

				case MESSAGE_CODE_JPUSH_REGISTER_FAIL:
					Log.i(TAG,"Failed to set alias and tags due to timeout. Try again after 60s.");
					if (HttpClientUtil.isConnected(getApplicationContext())) {
						// After a timeout, and only while online, the same tags are reposted for
						// 60000 ms later. This repeats until success, a different error, or no
						// network.
						handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_CODE_PUSH_TAG,
								tags), 1000 * 60);
					} else {
						Log.i(TAG, "No network");
					}
					break;

				default:
					// Any other code is only logged, with no retry.
					Log.e(TAG, "Failed with errorCode = " + code);
			}
		}
	};
	/**
	 * Resumes push, then turns a comma-separated tag string into a set; for example "a,b" gives
	 * {a, b}, while an empty tag resumes push without tags.
	 */
	private void setPushTag(String tag) {
		//开始获取推送
		JPushInterface.resumePush(this);
		if (!TextUtils.isEmpty(tag)) {
			String[] tags = tag.split(",");
			//设置Tag
			Set<String> tagsSet = new HashSet<String>();
			for (String s : tags) {
				// One invalid part drops the whole set and returns, so no tags are sent.
				if (!HttpClientUtil.isValidTagAndAlias(s)) {
					return;
				}
				tagsSet.add(s);
			}
			// The tags are applied through the handler so the retry in mTagsCallback can reuse the
			// same path.
			handler.sendMessage(handler.obtainMessage(MESSAGE_CODE_PUSH_TAG,tagsSet));
		}
	}
	@Override
	public void onBackPressed() {
		// Back on the login screen quits the program instead of returning to any earlier screen.
		QuitUtil.quitProgram(this);
	}
}
