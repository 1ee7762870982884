/*
 * Shows a driver's pending quote while the driver waits for a result. On each resume the screen
 * enters a loading state, then either redraws the cached goodsInfo or fetches the matched goods on
 * a worker thread. Worker threads report back only through handler messages, and the handler runs
 * setData, error text or the login redirect on the main thread. goodsInfo is written by the worker
 * and read by onResume and onClick. setData also saves the owner's mobile number, which the
 * contact-owner call later dials. A failed load tags the loading text as clickable so that a tap
 * retries the fetch.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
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
import com.cy.haosj.constants.TruckStateType;
import com.cy.haosj.util.CharSequenceUtil;
import com.cy.haosj.util.QuitUtil;
import com.cy.haosj.util.UIHelper;

/**
 * 报价中等待
 */
public class PricedWaitActivity extends BaseAcitvity implements View.OnClickListener {

	private static final String TAG = PricedWaitActivity.class.getName();

	/**
	 * These codes are the msg.what values the handler switches on; the login redirect uses the
	 * literal 9527 instead of a named constant.
	 */
	private static final int MESSAGE_CODE_CALL_TRUCK_SUCCESS = 3;
	private static final int MESSAGE_CODE_CALL_TRUCK_FAIL = 4;

	private static final int MESSAGE_CODE_MATCHED_GOODS_SUCCESS = 5;
	private static final int MESSAGE_CODE_MATCHED_GOODS_FAIL = 6;

	private Button latestGoodsButton;

	private Button centrolButton;

	private Button contactButton;

	private Button contactCustomer;

	private TextView contactName;

	private TextView companyName;

	private TextView fromTextView;

	private TextView toTextView;

	private TextView timeTextView;

	private TextView numPricedTextView;

	private TextView loadingTextView;

	private LinearLayout layout;

	private LinearLayout layoutContent;

	private SearchGoodsInfo goodsInfo;

	/**
	 * Set only when setData accepts a priced record. Until then it is null, so a successful call
	 * request shows the empty-contact toast instead of dialling.
	 */
	private String customerMobile;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CODE_CALL_TRUCK_SUCCESS:
				if (!TextUtils.isEmpty(customerMobile)) {
					startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + customerMobile)));
				} else {
					Toast.makeText(PricedWaitActivity.this, "货主联系方式为空", Toast.LENGTH_SHORT).show();
				}
				break;
			case MESSAGE_CODE_CALL_TRUCK_FAIL:
				// Any error message in msg.obj is ignored here; every failure shows the same busy
				// toast.
				Toast.makeText(PricedWaitActivity.this, "业务繁忙，请稍后", Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_MATCHED_GOODS_SUCCESS:
				// 获取数据成功
				SearchGoodsInfo goodsInfo = (SearchGoodsInfo) msg.obj;
				// The local goodsInfo shadows the field, which the worker thread has already set
				// before posting this message.
				setData(goodsInfo);
				break;
			case MESSAGE_CODE_MATCHED_GOODS_FAIL:
				// 获取数据失败
				String msgText = (String) msg.obj;
				String data = null;
				// sendEmptyMessage leaves obj null, so a null result or an exception gets the
				// generic text. An error message such as "timeout" gives
				// "数据加载失败:timeout,点击重新获取数据".
				if (TextUtils.isEmpty(msgText)) {
					data = "数据加载失败,点击重新获取数据";
				} else {
					data = "数据加载失败:" + msgText + ",点击重新获取数据";
				}
				loadingTextView.setText(data);
				// A tag of true is the only state in which a tap on the loading text starts a new
				// fetch.
				loadingTextView.setTag(true);
				break;
			case 9527:
				// 需要登陆
				UIHelper.sendAppLoginUI(PricedWaitActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.priced_wait);
		initUI();
		// No fetch is started here, because onResume always follows onCreate and starts the load.
		registerUI();
	}

	private void setData(SearchGoodsInfo goodsInfo) {
		// Only a record whose truck state equals PRICED is shown; a null record or any other state
		// shows a toast instead.
		if (goodsInfo != null && goodsInfo.getTruckState() == TruckStateType.PRICED.getType()) {
			// 保存货主电话
			this.customerMobile = goodsInfo.getContactMobile();

			if (TextUtils.isEmpty(goodsInfo.getCompanyName())) {
				companyName.setText("暂无信息");
			} else {
				companyName.setText(goodsInfo.getCompanyName());
			}
			if (!TextUtils.isEmpty(goodsInfo.getCustomerName())) {
				contactName.setText(goodsInfo.getCustomerName());
			} else {
				contactName.setText(CharSequenceUtil.emptyText());
			}
			RoutelineEntity line = goodsInfo.getGoodsLine();
			if (line != null) {
				fromTextView.setText(String.format("%s-%s-%s", line.getOrigProvinceName(), line.getOrigCityName(),
						line.getOrigAreaName()));
				toTextView.setText(String.format("%s-%s-%s", line.getDestProvinceName(), line.getDestCityName(),
						line.getDestAreaName()));
			}
			// The leave time has no placeholder, so an empty value leaves the view blank.
			timeTextView.setText(goodsInfo.getRequiredLeaveTime());
			numPricedTextView.setText(String.valueOf(goodsInfo.getPriceCount()));
		} else {
			// 数据为空
			Toast.makeText(this, "数据为空或者数据状态不正确,请重新登陆后再试", Toast.LENGTH_SHORT).show();
			// Not kept, so the next resume fetches the goods again.
			this.goodsInfo = null;
		}
		// Runs on both branches, so the content area becomes visible and the loading text is reset
		// even after a rejected record.
		setLoading(false);
	}

	/**
	 * 获取货物信息
	 */
	private void initData() {
		// 获取货物信息
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		// When getAppInfoForAction returns null, nothing is fetched and the screen stays in its
		// loading state.
		if (app != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						MatchedGoodsResult result = app.matchedGoods();
						if (result != null) {
							if (result.isSuccess()) {
								// The field is written on the worker thread before the message is
								// posted, so a later resume can redraw from the cache without a
								// new request.
								goodsInfo = result.getGoodsInfo();
								handler.obtainMessage(MESSAGE_CODE_MATCHED_GOODS_SUCCESS, goodsInfo).sendToTarget();
							} else {
								// Error code -1 is the login-required case and goes to the login
								// screen instead of showing an error.
								if (result.getErrorCode() == -1) {
									// 需要登陆
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL, result.getErrorMessage())
											.sendToTarget();
								}
							}
						} else {
							// A null result posts a failure with no text, which the handler turns
							// into the generic retry prompt.
							handler.sendEmptyMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL);
						}
					} catch (Exception ex) {
						// Any exception thrown by the request is logged and handled as a load
						// failure, so the retry prompt still appears.
						Log.e(TAG, ex.getMessage(), ex);
						handler.sendEmptyMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL);
					}
				}
			}).start();
		}
	}

	private void initUI() {

		latestGoodsButton = (Button) findViewById(R.id.title_button_latest_goods);

		centrolButton = (Button) findViewById(R.id.title_button_driver);

		contactButton = (Button) findViewById(R.id.priced_wait_contact);

		contactCustomer = (Button) findViewById(R.id.priced_wait_contact_customer);

		contactName = (TextView) findViewById(R.id.priced_wait_contact_name);

		fromTextView = (TextView) findViewById(R.id.priced_wait_from);

		toTextView = (TextView) findViewById(R.id.priced_wait_to);

		timeTextView = (TextView) findViewById(R.id.priced_wait_leave_time);

		numPricedTextView = (TextView) findViewById(R.id.priced_wait_num_priced);

		loadingTextView = (TextView) findViewById(R.id.priced_wait_loading);

		layout = (LinearLayout) findViewById(R.id.priced_wait_linear);

		layoutContent = (LinearLayout) findViewById(R.id.priced_wait_content);

		companyName = (TextView) findViewById(R.id.priced_wait_company_name);

	}

	/**
	 * 设置UI的enable属性
	 * 
	 * @param enable
	 */
	private void enableUI(boolean enable) {
		latestGoodsButton.setEnabled(enable);

		centrolButton.setEnabled(enable);

		contactButton.setEnabled(enable);

		layout.setEnabled(enable);
	}

	/**
	 * While loading, the message is shown, the content is hidden and the title buttons, contact
	 * button and goods row are disabled; false reverses all three.
	 */
	private void setLoading(boolean loading, String msg) {
		loadingTextView.setText(msg);
		loadingTextView.setVisibility(loading ? View.VISIBLE : View.GONE);
		layoutContent.setVisibility(loading ? View.GONE : View.VISIBLE);
		enableUI(!loading);
	}

	private void setLoading(boolean loading) {
		// Also puts the default loading text back, so the text left by an earlier failure does not
		// remain.
		setLoading(loading, "数据加载中...");
	}

	private void registerUI() {
		latestGoodsButton.setOnClickListener(this);

		centrolButton.setOnClickListener(this);

		contactButton.setOnClickListener(this);

		layout.setOnClickListener(this);

		loadingTextView.setOnClickListener(this);

		contactCustomer.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 设置UI的enable属性
		setLoading(true);

		// Coming back from the detail screen reuses the cached record; setData clears the cache
		// only when it rejects a record.
		if (goodsInfo != null) {
			// 货物不为空,则直接显示不再重新获取
			setData(goodsInfo);
		} else {
			// 获取数据
			initData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button_latest_goods:
			// The latest-goods screen receives the PC_AUDITED register type as its driver register
			// type.
			startActivity(new Intent(this, LatestGoodsActivity.class).putExtra("_driver_register_type",
					RegisterType.PC_AUDITED.getType()));
			overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
			break;
		case R.id.title_button_driver:
			startActivity(new Intent(this, PersonCentrolActivity.class));
			overridePendingTransition(R.anim.anim_enter2, R.anim.anim_exit2);
			break;
		case R.id.priced_wait_contact:
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConstants.CONTACT_PHONE)));
			break;
		case R.id.priced_wait_linear:
			Intent intent = new Intent(this, PricedGoodsInfoActivity.class);
			// If no record is loaded, goodsInfo is null and the detail screen finds no extra, so
			// its views stay unfilled.
			intent.putExtra("_goodsInfo", goodsInfo);
			startActivity(intent);
			break;
		case R.id.priced_wait_loading:
			// The tag is null before any failure, so taps during the first load do nothing.
			// Setting it to false at once stops a second tap from starting a parallel retry.
			Boolean clickable = (Boolean) loadingTextView.getTag();
			if (clickable != null && clickable) {
				loadingTextView.setTag(false);
				loadingTextView.setText("数据重新加载中,请稍后...");
				initData();
			}
			break;
		case R.id.priced_wait_contact_customer:
			callTruck();
			break;
		}
	}

	/**
	 * 联系货主
	 */
	private void callTruck() {
		final AppInfo appInfo = CommonConstants.getAppInfoForAction(this);
		if (appInfo != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						CommonResult result = appInfo.callTruck();
						// A null result sends no message, so the tap has no visible effect.
						if (result != null) {
							if (result.isSuccess()) {
								handler.sendEmptyMessage(MESSAGE_CODE_CALL_TRUCK_SUCCESS);
							} else {
								if (result.getErrorCode() == -1) {
									// 需要登陆
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(MESSAGE_CODE_CALL_TRUCK_FAIL, result.getErrorMessage()).sendToTarget();
								}
							}
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						// The exception message is attached to the message, but the handler shows
						// only the fixed busy toast.
						handler.obtainMessage(MESSAGE_CODE_CALL_TRUCK_FAIL, ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back quits the program through QuitUtil instead of only closing this screen.
		QuitUtil.quitProgram(this);
	}

}
