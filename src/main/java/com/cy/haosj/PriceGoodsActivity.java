/*
 * Lets a driver offer a carrying price for one goods item: the goods id and an optional note come
 * in as intent extras, the price is checked on the main thread, and the offer is sent on a worker
 * thread. The worker reports through the handler, which first closes the progress dialog and then
 * starts the location service and moves to the waiting screen, shows an error toast, or opens the
 * login UI.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.CharSequenceUtil;
import com.cy.haosj.util.UIHelper;

import java.text.NumberFormat;
import java.util.Locale;

public class PriceGoodsActivity extends BaseAcitvity implements
		View.OnClickListener {

	/**
	 * The caller puts the goods id under this key; when it is missing, goodsId stays 0 and 0 is
	 * what gets submitted.
	 */
	public static final String INTENT_EXTRA_PARAM_GOODS_ID = "_grap_goods_id";
	public static final String INTENT_EXTRA_PARAM_GOODS_NOTE = "_price_goods_note";

	private static final String TAG = PriceGoodsActivity.class.getName();
	/**
	 * Compared with "greater than", so exactly 1000000 is still accepted.
	 */
	private static final float MAX_APPLY_PRICE = 1000000f;
	private static final int MESSAGE_CODE_OFFER_PRICE_SUCCESS = 1;
	private static final int MESSAGE_CODE_OFFER_PRICE_FAIL = 2;
	private ImageButton backButton;
	private Button submitButton;
	private EditText editText;
	private TextView goodsNote;
	private Context context;
	private int goodsId = 0;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling shows the soft keyboard when it is hidden and hides it when it is shown.
		inputManager.toggleSoftInput(0,
				InputMethodManager.HIDE_NOT_ALWAYS);
		setContentView(R.layout.price_goods);
		initUI();
		registerUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUI() {
		context = this;
		backButton = (ImageButton) findViewById(R.id.goods_price_back);
		submitButton = (Button) findViewById(R.id.goods_price_submit);
		editText = (EditText) findViewById(R.id.goods_price_amount);
		goodsNote = (TextView) findViewById(R.id.goods_price_note);

		goodsId = getIntent().getIntExtra(INTENT_EXTRA_PARAM_GOODS_ID, 0);
		String note = getIntent().getStringExtra(INTENT_EXTRA_PARAM_GOODS_NOTE);
		// A null or empty note hides the note view rather than showing an empty label.
		if (!TextUtils.isEmpty(note)) {
			goodsNote.setText(String.format("货品说明:%s", note));
			goodsNote.setVisibility(View.VISIBLE);
		} else {
			goodsNote.setVisibility(View.GONE);
		}
	}

	private void registerUI() {
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// The dialog is closed before any branch, so every outcome, including 9527, removes
			// the spinner; setting it to null keeps a later message from acting on the old dialog.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
				progressDialog = null;
			}
			switch (msg.what) {
			case MESSAGE_CODE_OFFER_PRICE_SUCCESS:
				// 开启获取定位信息服务
				Intent requestLocIntent = new Intent(context,
						RequestLocationService.class);
				// The location service is started before the waiting screen opens, and this screen
				// is finished so back does not return to the price form.
				context.startService(requestLocIntent);
				// 等待结果
				Intent intent = new Intent(context, PricedWaitActivity.class);
				PriceGoodsActivity.this.startActivity(intent);
				AppInfo.finish(PriceGoodsActivity.this);
				break;
			case MESSAGE_CODE_OFFER_PRICE_FAIL:
				// msg.obj may be a Throwable when the exception has no message
				Toast.makeText(context,
						"应用出错了,错误信息:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 9527:
				UIHelper.sendAppLoginUI(PriceGoodsActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goods_price_back:
			AppInfo.finish(this);
			break;
		case R.id.goods_price_submit:
			// Only one error is kept: "" asks for a price, "0" or "-5" gives price <= 0 and the
			// "correct price" message, "2000000" exceeds the maximum and the message shows it in
			// Locale.CHINA currency format, while "350.5" passes. Any error is toasted and break
			// skips the submission.
			String numString = editText.getText().toString().trim();
			String errorMessage = null;
			float price = 0;
			if (TextUtils.isEmpty(numString)) {
				errorMessage = "请输入承运价格";
			} else {
				price = CharSequenceUtil.toFloat(numString);
				if (price <= 0) {
					errorMessage = "请输入正确的价格";
				} else {
					price = CharSequenceUtil.toFloat(numString);
					if (price > MAX_APPLY_PRICE) {
						NumberFormat format = NumberFormat
								.getCurrencyInstance(Locale.CHINA);
						errorMessage = String.format("承运价格不能超过%s元",
								format.format(MAX_APPLY_PRICE));
					}
				}
			}
			if (!TextUtils.isEmpty(errorMessage)) {
				Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
				break;
			}
			AppInfo app = CommonConstants.getAppInfoForAction(this);
			if (app != null) {
				// A final copy is needed for the Runnable because price is reassigned above.
				final float offerPrice = price;
				// The dialog is shown before the thread starts, and the handler closes it whatever
				// the result.
				progressDialog = ProgressDialog.show(this, null, "数据提交中,请稍后...",
						true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							CommonResult result = app.offerPrice(offerPrice,
									goodsId);
							if (result != null) {
								if (result.isSuccess()) {
									handler.sendEmptyMessage(MESSAGE_CODE_OFFER_PRICE_SUCCESS);
								} else {
									if (result.getErrorCode() == -1) {
										handler.sendEmptyMessage(9527);
									} else {
										handler.obtainMessage(
												MESSAGE_CODE_OFFER_PRICE_FAIL,
												result.getErrorMessage())
												.sendToTarget();
									}
								}
							} else {
								// Unlike a failed result, a null result is reported with a fixed
								// server-access message.
								handler.obtainMessage(MESSAGE_CODE_OFFER_PRICE_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
							}
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage(), ex);
							// The exception is logged first; the toast then gets its message, or
							// its cause when the message is null or empty.
							handler.obtainMessage(
									MESSAGE_CODE_OFFER_PRICE_FAIL,
									TextUtils.isEmpty(ex.getMessage()) ? ex
											.getCause() : ex.getMessage())
									.sendToTarget();
						}
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

}
