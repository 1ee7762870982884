/*
 * Shows the goods a driver has been matched with and lets them quote a price, abandon the quote,
 * call the contact number or open other screens. onResume either redraws the cached
 * SearchGoodsInfo or starts initData, whose background thread calls AppInfo.matchedGoods and posts
 * a result code to handler. handler runs on the main thread and calls setData, which fills the
 * views and ends loading. The abandon button runs cancelTransport the same way and, on success,
 * returns to MainActivity. setLoading switches between the loading text and the content, and
 * disables the buttons while loading.
 */
package com.cy.haosj;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cy.haosj.constants.TruckStateType;
import com.cy.haosj.util.QuitUtil;
import com.cy.haosj.util.UIHelper;

public class WaitToPriceActivity extends BaseAcitvity implements View.OnClickListener {
	private static final String TAG = WaitToPriceActivity.class.getName();

	/**
	 * Message.what codes that the worker threads post; each one, like 9527, has a matching case in
	 * handler.
	 */
	private static final int MESSAGE_CODE_MATCHED_GOODS_SUCCESS = 5;

	private static final int MESSAGE_CODE_MATCHED_GOODS_FAIL = 6;

	private static final int MESSAGE_CODE_CANCEL_TRANSPORT_SUCCESS = 1;
	private static final int MESSAGE_CODE_CANCEL_TRANSPORT_FAIL = 2;

	private TextView companyTextView;

	private TextView fromTextView;

	private TextView toTextView;

	private TextView leaveTimeTextView;

	private Button priceButton;

	private Button abandonButton;

	private Button contactButton;

	private TextView loadingTextView;

	private LinearLayout layoutContent;

	private Button latestGoodsButton;

	private Button centrolButton;

	/**
	 * Last matched goods, written by the worker threads. Once it is set, onResume redraws it
	 * instead of querying again, and the price button checks it before opening GoodsInfoActivity.
	 */
	private SearchGoodsInfo goodsInfo;

	/**
	 * Created with no Looper argument while the activity is constructed, so messages are handled
	 * on the main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CODE_CANCEL_TRANSPORT_SUCCESS:
				setLoading(false);
				Intent intent = new Intent(WaitToPriceActivity.this,
						MainActivity.class);
				startActivity(intent);
				AppInfo.finish(WaitToPriceActivity.this);
				break;
			case MESSAGE_CODE_CANCEL_TRANSPORT_FAIL:
				String errorMessage = (String) msg.obj;
				Toast.makeText(WaitToPriceActivity.this,
						"放弃承运失败,原因：" + errorMessage, Toast.LENGTH_LONG).show();
				setLoading(false);
				break;
			case MESSAGE_CODE_MATCHED_GOODS_SUCCESS:
				SearchGoodsInfo goodsInfo = (SearchGoodsInfo) msg.obj;
				setData(goodsInfo);
				break;

			case MESSAGE_CODE_MATCHED_GOODS_FAIL:
				// A tag of true turns the loading text into a retry button; see the
				// wait_to_price_loading case in onClick.
				loadingTextView.setText("加载数据失败,点击重新加载数据");
				loadingTextView.setTag(true);
				break;

			// login authentication failed
			case 9527:
				setLoading(false);
				UIHelper.sendAppLoginUI(WaitToPriceActivity.this);
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.wait_to_price);
		initUI();
		registerUI();
	}

	/**
	 * Called on the main thread with non-null goods. A missing route line means the carrier data
	 * cannot be shown, so the user is sent back to login and every activity is finished.
	 */
	private void setData(SearchGoodsInfo goodsInfo) {
		companyTextView.setText(goodsInfo.getCustomerName());
		leaveTimeTextView.setText(goodsInfo.getRequiredLeaveTime());
		RoutelineEntity line = goodsInfo.getGoodsLine();
		if (line != null) {
			// Joins province, city and area with dashes; for example, names A, B and C give
			// "A-B-C".
			fromTextView.setText(String.format("%s-%s-%s",
					line.getOrigProvinceName(), line.getOrigCityName(),
					line.getOrigAreaName()));
			toTextView.setText(String.format("%s-%s-%s",
					line.getDestProvinceName(), line.getDestCityName(),
					line.getDestAreaName()));
		} else {
			UIHelper.customerPromptDialog(this, "承运信息已失效", "承运信息已失效,请重新登陆",
					"重新登陆", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							startActivity(new Intent(WaitToPriceActivity.this,
									LoginActivity.class));
							AppInfo.finishAll();
						}
					});
		}
		// Runs in both branches, so the content and buttons come back even when the dialog is
		// shown.
		setLoading(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the content and disables the buttons until setData or a handler case ends loading.
		setLoading(true);
		if (goodsInfo != null) {
			setData(goodsInfo);
		} else {
			initData();
		}
	}

	private void initData() {
		// The network call runs on its own thread and reports only through handler, because views
		// must not be touched off the main thread.
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						MatchedGoodsResult result = app.matchedGoods();
						if (result != null) {
							if (result.isSuccess()) {
								goodsInfo = result.getGoodsInfo();
								if (goodsInfo != null) {
									Message msg = new Message();
									msg.what = MESSAGE_CODE_MATCHED_GOODS_SUCCESS;
									msg.obj = goodsInfo;
									handler.sendMessage(msg);
								}
							} else {
								// Error code -1 goes to the login case 9527. Other failures, null
								// results and exceptions all post MATCHED_GOODS_FAIL, which offers
								// a retry.
								if (result.getErrorCode() == -1) {
									handler.sendEmptyMessage(9527);
								} else {
									handler.sendEmptyMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL);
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

	private void initUI() {
		priceButton = (Button) findViewById(R.id.wait_to_price_price);
		abandonButton = (Button) findViewById(R.id.wait_to_price_abandon);
		contactButton = (Button) findViewById(R.id.wait_to_price_contact_me);
		latestGoodsButton = (Button) findViewById(R.id.title_button_latest_goods);
		centrolButton = (Button) findViewById(R.id.title_button_driver);
		companyTextView = (TextView) findViewById(R.id.wait_to_price_text_company);
		leaveTimeTextView = (TextView) findViewById(R.id.wait_to_price_leave_time);
		fromTextView = (TextView) findViewById(R.id.wait_to_price_from);
		toTextView = (TextView) findViewById(R.id.wait_to_price_to);
		loadingTextView = (TextView) findViewById(R.id.wait_to_price_loading);
		layoutContent = (LinearLayout) findViewById(R.id.wait_to_price_content);
	}

	/**
	 * Covers only the five buttons and not the loading text, so the retry tap still works while
	 * they are disabled.
	 */
	public void enableUI(boolean enable) {
		priceButton.setEnabled(enable);
		abandonButton.setEnabled(enable);
		contactButton.setEnabled(enable);
		latestGoodsButton.setEnabled(enable);
		centrolButton.setEnabled(enable);
	}

	private void setLoading(boolean loading) {
		setLoading(loading, "数据加载中...");
	}

	private void setLoading(boolean loading, String hint) {
		loadingTextView.setText(hint);
		// The loading text and the content are always set to opposite visibility.
		loadingTextView.setVisibility(loading ? View.VISIBLE : View.GONE);
		layoutContent.setVisibility(!loading ? View.VISIBLE : View.GONE);
		enableUI(!loading);
	}

	private void registerUI() {
		latestGoodsButton.setOnClickListener(this);
		centrolButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
		priceButton.setOnClickListener(this);
		abandonButton.setOnClickListener(this);
		loadingTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_button_driver: {
			startActivity(new Intent(this, PersonCentrolActivity.class));
			overridePendingTransition(R.anim.anim_enter2, R.anim.anim_exit2);
			break;
		}
		case R.id.title_button_latest_goods: {
			Intent intent = new Intent(this, LatestGoodsActivity.class);
			intent.putExtra("_driver_register_type",
					RegisterType.PC_AUDITED.getType());
			startActivity(intent);
			overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
			break;
		}
		case R.id.wait_to_price_price: {
			// Quoting is allowed only when goods are cached, their truck state is SEARCHING and
			// their id is positive; otherwise a toast asks the user to log in again.
			if (goodsInfo == null || TruckStateType.SEARCHING.getType() != goodsInfo.getTruckState()
					||( goodsInfo.getGoodsId() <= 0)) {
				Toast.makeText(this, "数据状态错误，请重新登陆后再试",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent(this, GoodsInfoActivity.class);
			// Passed as an extra object, so SearchGoodsInfo must be Serializable or Parcelable.
			intent.putExtra("_goodsInfo", goodsInfo);
			startActivity(intent);
			break;
		}
		case R.id.wait_to_price_abandon: {
			// Asks for confirmation first; the second listener only closes the dialog.
			UIHelper.customerConfirmDialog(this, "放弃报价", "是否放弃本次报价?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							final AppInfo app = CommonConstants
									.getAppInfoForAction(WaitToPriceActivity.this);
							if (app != null) {
								// Set before the thread starts, so the disabled buttons cannot
								// start a second cancel while this one runs.
								setLoading(true, "数据提交中 ... ");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											CommonResult result = app
													.cancelTransport();
											if (result != null) {
												if (result.isSuccess()) {
													// Refreshes goodsInfo after a successful cancel,
													// before returning to the main screen. The cancel
													// stands even when this query fails.
													try {
														MatchedGoodsResult goodsResult = app.matchedGoods();
														if(goodsResult != null && goodsResult.isSuccess()){
															goodsInfo = goodsResult.getGoodsInfo();
														}
													} catch (Exception ex) {
														Log.e(TAG, ex.getMessage(), ex);
													}
													handler.sendEmptyMessage(MESSAGE_CODE_CANCEL_TRANSPORT_SUCCESS);
												} else {
													if (result
															.getErrorCode() == -1) {
														handler.sendEmptyMessage(9527);
													} else {
														// The server's error message travels in msg.obj into
														// the failure toast, and that handler case also ends
														// loading.
														handler.obtainMessage(
																MESSAGE_CODE_CANCEL_TRANSPORT_FAIL,
																result.getErrorMessage())
																.sendToTarget();
													}
												}
											} else {
												handler.obtainMessage(MESSAGE_CODE_CANCEL_TRANSPORT_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
											}
										} catch (Exception ex) {
											Log.e(TAG, ex.getMessage(), ex);
											handler.obtainMessage(
													MESSAGE_CODE_CANCEL_TRANSPORT_FAIL,
													ex.getMessage())
													.sendToTarget();
										}
									}
								}).start();
							}
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		}
		case R.id.wait_to_price_contact_me: {
			// Places the call to CommonConstants.CONTACT_PHONE directly with ACTION_CALL instead
			// of opening the dialer.
			startActivity(new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + CommonConstants.CONTACT_PHONE)));
			break;
		}
		case R.id.wait_to_price_loading: {
			Boolean clickable = (Boolean) loadingTextView.getTag();
			// Only a tag of true, which is set after a failed load, starts a reload. Setting it to
			// false first makes extra taps do nothing until the next failure.
			if (clickable != null && clickable) {
				loadingTextView.setTag(false);
				loadingTextView.setText("数据重新加载中,请稍后...");
				initData();
			}
			break;
		}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to QuitUtil.quitProgram instead of the default finish.
		QuitUtil.quitProgram(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
