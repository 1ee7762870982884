/*
 * Shows the driver's personal centre: on each resume it loads the driver's details on a worker
 * thread and fills in the version row from the stored update package info, and it routes row taps
 * to other screens, the update dialog or logout. Worker threads do not set text themselves; they
 * send messages to the shared handler, which runs on the main thread and fills the name and
 * account fields, shows error toasts or opens the login screen. The truck photo is fetched on the
 * worker and applied through truckPhoto.post. The version row's tag carries the UpdatePackInfo
 * from setUpdateInfo to the click handler.
 */
package com.cy.haosj;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.bean.DriverDetailResult;
import com.cy.haosj.bean.DriverInfo;
import com.cy.haosj.bean.UpdatePackInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.CharSequenceUtil;
import com.cy.haosj.util.UIHelper;
import com.cy.haosj.util.UpdateManager;
import com.zaltenix.activity.WeizhangActivity;

public class PersonCentrolActivity extends BaseAcitvity implements
		View.OnClickListener {

	private static final String TAG = PersonCentrolActivity.class.getName();
	private ImageButton backButton;
	private Button logoutButton;
	private TextView driverNameTextView;
	private TextView accountTextView;
	private TextView checkVersionTextView;
	private ImageView versionNewImage;
	private ImageView truckPhoto;

	private RelativeLayout layoutSet;
	private RelativeLayout layoutUpdatePass;
	private RelativeLayout layoutContact;
	private RelativeLayout layoutVersionCheck;
	private RelativeLayout layoutAbout;
	private RelativeLayout layoutHistory;
	private RelativeLayout layoutWeizhangQuery;
	private RelativeLayout layoutFeedback;

	/**
	 * These codes are read by handler.handleMessage; 9527 is also sent alongside them and is
	 * mapped there to UIHelper.sendAppLoginUI.
	 */
	private static final int MESSAGE_CODE_DRIVER_DETAIL_SUCCESS = 1;
	private static final int MESSAGE_CODE_DRIVER_DETAIL_FAIL = 2;

	private static final int MESSAGE_CODE_LOGOUT_SUCCESS = 3;
	private static final int MESSAGE_CODE_LOGOUT_FAIL = 4;
	
	private static final int MESSAGE_CODE_UPDATE_INFO_FAIL = 5;
	private static final int MESSAGE_CODE_UPDATE_INFO_SUCCESS = 6;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.personcentrol_activity);
		// initUI must run first, because registerUI calls setOnClickListener on the fields that
		// initUI fills; in the other order those fields are still null.
		initUI();
		registerUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These run on every resume, not only on creation, so the details and version row are
		// reloaded each time the screen returns to the foreground.
		initDriverData();
		initUpdateData();
	}

	private void initUpdateData() {
		// The update info goes through the handler rather than to setUpdateInfo directly, so it is
		// applied on a later pass of the main loop; a null CommonConstants.updateInfo is shown as
		// "already latest".
		handler.obtainMessage(MESSAGE_CODE_UPDATE_INFO_SUCCESS,
				CommonConstants.updateInfo).sendToTarget();
	}

	private void initDriverData() {
		// When no AppInfo is returned, no thread starts and the name and account fields keep their
		// layout text.
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DriverDetailResult result = app.driverDetail();
						if (result != null) {
							if (result.isSuccess()) {
								DriverInfo driver = result.getDriverInfo();
								// The success message is sent before the photo download, so name
								// and account appear without waiting for the image; a null driver
								// still goes through and the handler blanks both fields.
								handler.obtainMessage(
										MESSAGE_CODE_DRIVER_DETAIL_SUCCESS,
										driver).sendToTarget();
								if (driver != null) {
									try {
										if (!TextUtils.isEmpty(driver
												.getTruckPhoto())) {
											// The image is loaded on this worker thread; only
											// setImageBitmap is posted to the view, so the view is
											// touched on its own thread, and a null bitmap leaves
											// the old image.
											final Bitmap photo = app.getImage(
													driver.getTruckPhoto(),
													350, 0);
											truckPhoto.post(new Runnable() {
												@Override
												public void run() {
													if (photo != null)
														truckPhoto
																.setImageBitmap(photo);
												}
											});

										}
									} catch (Exception ex) {
										// A photo failure is only logged; the name and account
										// already sent stay on screen.
										Log.e(TAG, ex.getMessage(), ex);
									}
								}
							} else {
								// Error code -1 sends 9527, which opens the login UI; any other
								// code shows the server's error message in a toast. A null result
								// sends nothing at all.
								if (result.getErrorCode() == -1) {
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(
											MESSAGE_CODE_DRIVER_DETAIL_FAIL,
											result.getErrorMessage())
											.sendToTarget();
								}
							}
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						// Any exception from driverDetail ends as a failure toast carrying the
						// exception message.
						handler.obtainMessage(MESSAGE_CODE_DRIVER_DETAIL_FAIL,
								ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}

	private void initUI() {
		backButton = (ImageButton) findViewById(R.id.personal_button_back);
		logoutButton = (Button) findViewById(R.id.personal_button_logout);
		driverNameTextView = (TextView) findViewById(R.id.personal_text_company);
		accountTextView = (TextView) findViewById(R.id.personal_text_account);
		checkVersionTextView = (TextView) findViewById(R.id.personal_text_version_check);
		versionNewImage = (ImageView) findViewById(R.id.personal_image_new_version);
		truckPhoto = (ImageView) findViewById(R.id.personal_truck_photo);

		layoutSet = (RelativeLayout) findViewById(R.id.personal_layout_set);
		layoutUpdatePass = (RelativeLayout) findViewById(R.id.personal_layout_update_pass);
		layoutContact = (RelativeLayout) findViewById(R.id.personal_layout_contact);
		layoutVersionCheck = (RelativeLayout) findViewById(R.id.personal_layout_version_check);
		layoutAbout = (RelativeLayout) findViewById(R.id.personal_layout_about);
		layoutHistory = (RelativeLayout) findViewById(R.id.personal_layout_transport_history);
		layoutWeizhangQuery = (RelativeLayout) findViewById(R.id.personal_layout_weizhang_query);
		layoutFeedback = (RelativeLayout) findViewById(R.id.personal_layout_feedback);
	}

	private void registerUI() {
		backButton.setOnClickListener(this);
		layoutSet.setOnClickListener(this);
		layoutUpdatePass.setOnClickListener(this);
		layoutContact.setOnClickListener(this);
		layoutVersionCheck.setOnClickListener(this);
		layoutAbout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		layoutHistory.setOnClickListener(this);
		layoutWeizhangQuery.setOnClickListener(this);
		layoutFeedback.setOnClickListener(this);
	}

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * every message sent from the worker threads is handled there, where views can be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_CODE_DRIVER_DETAIL_SUCCESS:
				DriverInfo driverInfo = (DriverInfo) msg.obj;
				if (driverInfo != null) {
					driverNameTextView.setText(driverInfo.getDriverName());
					// 账号暂时用手机号
					accountTextView.setText("账号:" + driverInfo.getDriverMobile());
				} else {
					// A null DriverInfo (a success result without driver data) clears both fields
					// instead of leaving the layout text.
					driverNameTextView.setText(CharSequenceUtil.emptyText());
					accountTextView.setText(CharSequenceUtil.emptyText());
				}
				break;
			case MESSAGE_CODE_DRIVER_DETAIL_FAIL:
			// Both failure codes share one toast that appends msg.obj to the prefix.
			case MESSAGE_CODE_UPDATE_INFO_FAIL:
				Toast.makeText(PersonCentrolActivity.this,
						"系统错误：" + msg.obj, Toast.LENGTH_SHORT).show();
				
				break;
			// Success and failure of logout both start LoginActivity and finish this screen.
			case MESSAGE_CODE_LOGOUT_SUCCESS:
				// 跳转到系统登录界面
				Intent intentLogin = new Intent(PersonCentrolActivity.this,
						LoginActivity.class);
				startActivity(intentLogin);
				AppInfo.finish(PersonCentrolActivity.this);
				break;
			case MESSAGE_CODE_LOGOUT_FAIL:
				// 跳转到系统登录界面
				Intent intent = new Intent(PersonCentrolActivity.this,
						LoginActivity.class);
				startActivity(intent);
				AppInfo.finish(PersonCentrolActivity.this);
				break;
			case MESSAGE_CODE_UPDATE_INFO_SUCCESS:
				UpdatePackInfo updateInfo = (UpdatePackInfo) msg.obj;
				setUpdateInfo(updateInfo);
				break;
			// Sent by the workers when a result has error code -1.
			case 9527:
				UIHelper.sendAppLoginUI(PersonCentrolActivity.this);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Compares the update's versionCode with the installed one: installed 12 and update 13 gives
	 * newVersion, the text " 新版本" plus the version name, both side drawables and a visible badge;
	 * update 12, 11 or a null update gives the "latest" text, only the left drawable and a hidden
	 * badge.
	 */
	private void setUpdateInfo(UpdatePackInfo updateInfo) {
		AppInfo app = (AppInfo)this.getApplication();
		PackageInfo pack = app.getPackageInfo();
		boolean newVersion = false;
		if (updateInfo != null) {
			if (updateInfo.getVersionCode() > pack.versionCode) {
				newVersion = true;
			}
		}
		// The tag is set even when the update is not newer, so a tap on the row still opens the
		// update dialog whenever a package object exists; only a null leaves the tap with no
		// effect.
		layoutVersionCheck.setTag(updateInfo);
		if (newVersion && updateInfo != null) {
			checkVersionTextView.setText(String.format(" 新版本%s",
					updateInfo.getVersionName()));

			// setCompoundDrawables draws nothing for a drawable without bounds, so the drawables
			// come from getBoundedDrawable.
			checkVersionTextView.setCompoundDrawables(getBoundedDrawable(R.drawable.person_update), null,
					getBoundedDrawable(R.drawable.person_6), null);
			versionNewImage.setVisibility(View.VISIBLE);
		} else {
			checkVersionTextView.setText(" 目前已是最新版本");
			checkVersionTextView.setCompoundDrawables(
					getBoundedDrawable(R.drawable.person_update), null, null,
					null);
			versionNewImage.setVisibility(View.GONE);
		}
	}
	/**
	 * Gives the drawable bounds from (0,0) to its minimum width and height, the size needed by
	 * setCompoundDrawables.
	 */
	private Drawable getBoundedDrawable(int resid){
		Drawable draw = getResources().getDrawable(resid);
		draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
		return draw;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键
		case R.id.personal_button_back:
			AppInfo.finish(this);
			break;
		// 设置
		case R.id.personal_layout_set:
			Intent intent = new Intent(PersonCentrolActivity.this,
					PersonalInfoActivity.class);
			startActivity(intent);
			break;
		// 修改密码
		case R.id.personal_layout_update_pass:
			startActivity(new Intent(this, UpdatePasswordActivity.class));
			break;
		case R.id.personal_layout_transport_history:
			startActivity(new Intent(this, HistoryActivity.class));
			break;
		case R.id.personal_layout_weizhang_query:
			startActivity(new Intent(this, WeizhangActivity.class));
			break;
		// 联系我们
		case R.id.personal_layout_contact:
			startActivity(new Intent(this, ContactActivity.class));
			break;
		// 意见反馈
		case R.id.personal_layout_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		// 版本检查
		case R.id.personal_layout_version_check:
			// Reads back the package stored by setUpdateInfo; before the first resume or with null
			// info this is null and the tap does nothing.
			UpdatePackInfo pack = (UpdatePackInfo)layoutVersionCheck.getTag();
			if (pack != null) {
				UpdateManager um = new UpdateManager(this, pack);
				// A download error is shown in a prompt dialog whose only action dismisses it.
				um.setOnDownloadErrorListener(new UpdateManager.OnDownloadErrorListener() {
					@Override
					public void onErrorOccurred(String message) {
						UIHelper.customerPromptDialog(PersonCentrolActivity.this, "更新下载APK文件出错", message,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
					}
				});
				um.showUpdateDialog();
			}
			break;
		case R.id.personal_layout_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.personal_button_logout:
			// Logout runs on a worker thread; a null result sends nothing, error code -1 opens the
			// login UI, and any other outcome, including an exception, ends on the login screen
			// through the success or failure message.
			AppInfo app = CommonConstants.getAppInfoForAction(this);
			if (app != null) {
				new Thread() {
					@Override
					public void run() {
						Log.d(TAG, "Logout Button is pressed.");
						try {
							CommonResult result = app.logout();
							if (result != null) {
								if (result.isSuccess()) {
									handler.sendEmptyMessage(MESSAGE_CODE_LOGOUT_SUCCESS);
								} else {
									if (result.getErrorCode() == -1) {
										handler.sendEmptyMessage(9527);
									} else {
										handler.obtainMessage(
												MESSAGE_CODE_LOGOUT_FAIL,
												result.getErrorMessage())
												.sendToTarget();
									}
								}
							}
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage(), ex);
							handler.obtainMessage(MESSAGE_CODE_LOGOUT_FAIL,
									ex.getMessage()).sendToTarget();
						}
					}
				}.start();
			}
			break;
		default:
			break;
		}
	}

}
