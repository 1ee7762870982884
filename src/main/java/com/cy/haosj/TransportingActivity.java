/*
 * Shows the load a driver is carrying now and lets the driver finish or act on it. onResume puts
 * up a loading layer. It then either reuses the cached goodsInfo or calls initData, which fetches
 * matched goods on a worker thread. Every worker posts its outcome to the shared handler. The
 * handler runs on the main thread and updates views, dialogs or navigation. setData fills the
 * route and contact views and hides the loading layer. Clicks start the unload confirmation, the
 * owner call flow, a hotline call, a retry, or the detail, profile and latest-goods screens.
 */
package com.cy.haosj;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.bean.MatchedGoodsResult;
import com.cy.haosj.bean.RegisterType;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.CharSequenceUtil;
import com.cy.haosj.util.QuitUtil;
import com.cy.haosj.util.UIHelper;

/**
 * 运输中
 * 
 */
public class TransportingActivity extends BaseAcitvity implements
		View.OnClickListener {
	private final String TAG = TransportingActivity.class.getName();

	private Button contactButton, verifyUploadButton, latestGoodsButton,
			callButton;
	// 个人中心按钮
	private Button centrolButton;

	private TextView fromTextView, toTextView;

	private TextView customerName, companyName;

	private LinearLayout linearLayout;

	// 加载层
	private TextView loadingTextView;
	// 内容层
	private LinearLayout layoutContent;

	/**
	 * The what codes that the workers below post to handler; 9527 is sent separately for results
	 * with errorCode -1.
	 */
	private static final int MESSAGE_CODE_VERIFY_UPLOAD_SUCCESS = 3,
			MESSAGE_CODE_VERIFY_UPLOAD_FAIL = 4,
			MESSAGE_CODE_MATCHED_GOODS_SUCCESS = 5,
			MESSAGE_CODE_MATCHED_GOODS_FAIL = 6,MESSAGE_CODE_CALL_TRUCK_SUCCESS=7,
					MESSAGE_CODE_CALL_TRUCK_FAIL=8;

	/**
	 * Created by the verify-upload click; clearDialog cancels it and drops the reference when a
	 * result arrives.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Cached result of the last successful matchedGoods call; onResume redraws from it instead of
	 * fetching again, and the detail click forwards it as the _goodsInfo extra.
	 */
	private SearchGoodsInfo goodsInfo;

	/**
	 * Owner phone taken from goodsInfo in setData; only a non-empty number overwrites it, and both
	 * the click and the success message check it before dialing.
	 */
	private String contactMobile=null;

	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper and each
	 * case may touch views; the worker threads only post messages to it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Every request below posts this when the server returns errorCode -1; any progress
			// dialog is dropped before UIHelper.sendAppLoginUI.
			case 9527:// 登陆超时 需要跳转到登陆界面登陆
				clearDialog();
				UIHelper.sendAppLoginUI(TransportingActivity.this);
				break;
			case MESSAGE_CODE_MATCHED_GOODS_SUCCESS:
				// Cached before rendering so a later onResume can redraw without another request.
				SearchGoodsInfo info = (SearchGoodsInfo) msg.obj;
				goodsInfo = info;
				setData(info);
				break;
			case MESSAGE_CODE_VERIFY_UPLOAD_SUCCESS:
				clearDialog();
				// Only the prompt's confirm button leaves: it opens MainActivity and removes this
				// screen through AppInfo.finish.
				UIHelper.customerPromptDialog(TransportingActivity.this,
						"提交请求成功", "确认卸车完成您可以再次开始找货，好司机竭诚为您服务",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										TransportingActivity.this,
										MainActivity.class));
								AppInfo.finish(TransportingActivity.this);
							}
						});

				break;
			case MESSAGE_CODE_VERIFY_UPLOAD_FAIL:
				clearDialog();

				// The first button opens LoginActivity and finishes all tracked activities; the
				// second fires the verify button's click again, which repeats the whole request
				// with a new progress dialog.
				UIHelper.customerConfirmDialog(TransportingActivity.this,
						"提交请求失败", "是否重新请求数据?", "登陆界面",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								startActivity(new Intent(
										TransportingActivity.this,
										LoginActivity.class));

								AppInfo.finishAll();
							}
						}, "重新请求", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 重新提交卸车完成
								verifyUploadButton.performClick();
							}
						});

				break;
				
			case MESSAGE_CODE_CALL_TRUCK_SUCCESS:
				// Checked again because the request ran asynchronously; ACTION_CALL dials at once,
				// which Android allows only with the CALL_PHONE permission.
				if(!TextUtils.isEmpty(contactMobile))
				{
					startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+contactMobile)));
				}else{
					Toast.makeText(TransportingActivity.this, "货主联系方式为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGE_CODE_CALL_TRUCK_FAIL:
				Toast.makeText(TransportingActivity.this, "业务繁忙，请稍后", Toast.LENGTH_SHORT).show();
				break;
			
			case MESSAGE_CODE_MATCHED_GOODS_FAIL:
				String message = (String) msg.obj;

				String showText = "";

				// Example: obj "timeout" gives 数据加载失败:timeout,点击重新获取数据, while a null obj (null
				// result or exception) gives the plain text.
				if (TextUtils.isEmpty(message)) {
					showText = "数据加载失败,点击重新获取数据";
				} else {
					showText = "数据加载失败:" + message + ",点击重新获取数据";
				}
				loadingTextView.setText(showText);
				// The true tag turns the loading text into a retry button; onClick checks it and
				// resets it, so each failure allows one retry.
				loadingTextView.setTag(true);
				break;
			}
		}

		/**
		 * 清除对话框引用
		 */
		private void clearDialog() {
			// Cancels only a dialog that is still showing, then drops the reference so a later
			// result does not touch it again.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
				progressDialog = null;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with AppInfo so that finish and finishAll can close it; loading is left to
		// onResume so it runs each time the screen comes back.
		AppInfo.addActivity(this);
		setContentView(R.layout.goods_transporting);
		initUI();
		registerUI();
	}

	/**
	 * 设置数据
	 */
	private void setData(SearchGoodsInfo goodsInfo) {
		// An empty name or company falls back to CharSequenceUtil.emptyText().
		if (!TextUtils.isEmpty(goodsInfo.getCustomerName()))// 货主名称(发布货源时候的联系人姓名)
		{
			customerName.setText(goodsInfo.getCustomerName());
		} else {
			customerName.setText(CharSequenceUtil.emptyText());
		}

		if (!TextUtils.isEmpty(goodsInfo.getCompanyName()))// 公司名称(发布货源时候的公司名称)
		{
			companyName.setText(goodsInfo.getCompanyName());
		} else {
			companyName.setText(CharSequenceUtil.emptyText());
		}
		
		if(!TextUtils.isEmpty(goodsInfo.getContactMobile()))
		{
			contactMobile=goodsInfo.getContactMobile();
		}

		RoutelineEntity searchGoodsLine = goodsInfo.getGoodsLine();// 货源路线
		// 始发地
		// 目的地
		if (searchGoodsLine != null) {
			// Example: province A, city B and area C show as A-B-C.
			fromTextView.setText(String
					.format("%s-%s-%s",
							searchGoodsLine.getOrigProvinceName(),
							searchGoodsLine.getOrigCityName(),
							searchGoodsLine.getOrigAreaName()));

			toTextView.setText(String.format("%s-%s-%s",
					searchGoodsLine.getDestProvinceName(),
					searchGoodsLine.getDestCityName(),
					searchGoodsLine.getDestAreaName()));
		} else {
			UIHelper.customerPromptDialog(TransportingActivity.this, "承运信息已失效",
					"承运信息已失效,请重新登陆", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(
									TransportingActivity.this,
									LoginActivity.class));
							AppInfo.finishAll();
						}
					});
		}
		// Runs on both branches, so the content layer shows even behind the expired-record prompt.
		setLoading(false);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A null AppInfo starts no request, and the loading layer set by onResume stays up.
		final AppInfo app = CommonConstants.getAppInfoForAction(this);

		if (app != null) {
			new Thread(new Runnable() {

				public void run() {
					try {
						MatchedGoodsResult result = app.matchedGoods();

						// Success posts the goods info, errorCode -1 posts 9527, other failures
						// post the server message, and a null result or an exception posts the
						// failure code with no text.
						if (result != null) {
							if (result.isSuccess()) {
								handler.obtainMessage(
										MESSAGE_CODE_MATCHED_GOODS_SUCCESS,
										result.getGoodsInfo()).sendToTarget();
							} else {
								if (result.getErrorCode() == -1) {
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(
											MESSAGE_CODE_MATCHED_GOODS_FAIL,
											result.getErrorMessage())
											.sendToTarget();
								}
							}
						} else {
							handler.sendEmptyMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL);
						}

					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						handler.sendEmptyMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL);
					}
				}
			}).start();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		contactButton = (Button) findViewById(R.id.transporting_contact);
		verifyUploadButton = (Button) findViewById(R.id.transporting_verify_upload);
		latestGoodsButton = (Button) findViewById(R.id.title_button_latest_goods);
		centrolButton = (Button) findViewById(R.id.title_button_driver);

		fromTextView = (TextView) findViewById(R.id.transporting_from);
		toTextView = (TextView) findViewById(R.id.transporting_to);

		customerName = (TextView) findViewById(R.id.transporting_customer_name);
		companyName = (TextView) findViewById(R.id.transporting_company_name);

		linearLayout = (LinearLayout) findViewById(R.id.transporting_linear_layout);

		loadingTextView = (TextView) findViewById(R.id.transporting_loading);

		layoutContent = (LinearLayout) findViewById(R.id.transporting_content);
		
		// Not part of enableUI, so it stays clickable while loading.
		callButton=(Button) findViewById(R.id.transporting_contact_customer);
	}

	/**
	 * 设置加载层
	 * 
	 * @param loading
	 *            是否加载
	 * @param message
	 *            显示的内容
	 */
	private void setLoading(boolean loading, String message) {
		// The loading text and the content layer are shown one at a time, and while loading the
		// main buttons are disabled through enableUI.
		loadingTextView.setText(message);
		loadingTextView.setVisibility(loading ? View.VISIBLE : View.GONE);
		layoutContent.setVisibility(loading ? View.GONE : View.VISIBLE);

		enableUI(!loading);
	}

	private void setLoading(boolean loading) {
		setLoading(loading, "数据加载中...");
	}

	/**
	 * 设置界面是否可用
	 * 
	 * @param enable
	 */
	private void enableUI(boolean enable) {
		contactButton.setEnabled(enable);
		verifyUploadButton.setEnabled(enable);
		latestGoodsButton.setEnabled(enable);
		centrolButton.setEnabled(enable);
		linearLayout.setEnabled(enable);
	}

	/**
	 * 注册界面事件
	 */
	private void registerUI() {
		contactButton.setOnClickListener(this);
		verifyUploadButton.setOnClickListener(this);
		latestGoodsButton.setOnClickListener(this);
		centrolButton.setOnClickListener(this);
		linearLayout.setOnClickListener(this);

		loadingTextView.setOnClickListener(this);
		
		callButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading goes up first, so the buttons stay disabled until setData finishes; after a
		// failure they stay disabled while the retry text is shown.
		setLoading(true);
		if (goodsInfo != null) {
			setData(goodsInfo);
		} else {
			initData();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.transporting_linear_layout:
			// Ignored until goodsInfo has loaded.
			if (goodsInfo != null) {
				Intent intent = new Intent(this, GoodsDetailActivity.class);
				intent.putExtra("_goodsInfo", goodsInfo);
				startActivity(intent);
			}
			break;
		case R.id.transporting_verify_upload:

			final AppInfo app = CommonConstants.getAppInfoForAction(this);

			if (app != null) {
				// The user can cancel the dialog, but the worker still runs and still posts its
				// result.
				progressDialog = ProgressDialog.show(this, null,
						"数据请求中,请等待...");
				progressDialog.setCancelable(true);

				new Thread(new Runnable() {

					public void run() {

						try {
							// Unlike initData, a null result posts a fixed server-error text and
							// an exception posts its own message.
							CommonResult result = app.verifyUpload();

							if (result != null) {
								if (result.isSuccess()) {
									handler.sendEmptyMessage(MESSAGE_CODE_VERIFY_UPLOAD_SUCCESS);
								} else {
									if (result.getErrorCode() == -1) {
										handler.sendEmptyMessage(9527);
									} else {
										handler.obtainMessage(
												MESSAGE_CODE_VERIFY_UPLOAD_FAIL,
												result.getErrorMessage())
												.sendToTarget();
									}
								}
							} else {
								handler.obtainMessage(MESSAGE_CODE_VERIFY_UPLOAD_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
							}
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage(), ex);
							handler.obtainMessage(MESSAGE_CODE_VERIFY_UPLOAD_FAIL,ex.getMessage()).sendToTarget();
						}
					}
				}).start();

			}

			break;

			// 联系货主
		case R.id.transporting_contact_customer:
			// Checked before the request, so callTruck is never called without a number to dial.
			if(!TextUtils.isEmpty(contactMobile))
			{
				callTruck();
			}else{
				Toast.makeText(TransportingActivity.this, "货主联系方式为空", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.transporting_contact:
			// Dials the fixed service number from CommonConstants directly.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + CommonConstants.CONTACT_PHONE));
			startActivity(intent);
			break;
		case R.id.transporting_loading:
			// The tag stays null until the first load failure, so clicks on the loading text do
			// nothing during a normal load.
			Boolean clickAble = (Boolean) loadingTextView.getTag();

			if (clickAble != null && clickAble.booleanValue()) {
				loadingTextView.setTag(false);
				loadingTextView.setText("数据重新加载中,请稍后...");
				initData();
			}
			break;
		case R.id.title_button_driver:
			startActivity(new Intent(this, PersonCentrolActivity.class));
			overridePendingTransition(R.anim.anim_enter2, R.anim.anim_exit2);
			break;
		case R.id.title_button_latest_goods:
			Intent latestGoodsIntent = new Intent(this, LatestGoodsActivity.class);
			// The extras tell LatestGoodsActivity that the driver is carrying a load and pass the
			// PC_AUDITED register type.
			latestGoodsIntent.putExtra("_goods_transporting", true);
			latestGoodsIntent.putExtra("_driver_register_type",
					RegisterType.PC_AUDITED.getType());

			startActivity(latestGoodsIntent);
			overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
			break;
		}
	}

	/**
	 * 请求车辆
	 */
	private void callTruck() {
		// Runs appInfo.callTruck() off the main thread; on success the handler dials
		// contactMobile, and errorCode -1 leads to the login screen.
		final AppInfo appInfo = CommonConstants.getAppInfoForAction(this);
		if (appInfo != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						CommonResult result = appInfo.callTruck();

						if (result != null) {
							if (result.isSuccess()) {
								handler.sendEmptyMessage(MESSAGE_CODE_CALL_TRUCK_SUCCESS);
							} else {
								if (result.getErrorCode() == -1) {
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(MESSAGE_CODE_CALL_TRUCK_FAIL,result.getErrorMessage()).sendToTarget();
								}
							}

						}

					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						handler.obtainMessage(MESSAGE_CODE_CALL_TRUCK_FAIL,
								ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back calls QuitUtil.quitProgram instead of the default finish.
		QuitUtil.quitProgram(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
