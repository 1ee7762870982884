/*
 * Shows a read-only detail screen for one quoted goods record, which is passed in the launching
 * intent under the "_goodsInfo" extra. onCreate inflates the layout, looks up every view, fills
 * the views from the record and then wires the click listeners. Each text falls back to a
 * placeholder when its source value is empty or not positive, so no view shows a raw null or 0.
 * Only the back button has an action in onClick.
 */
package com.cy.haosj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.constants.TruckType;
import com.cy.haosj.util.CharSequenceUtil;

/**
 * 报价货物详情
 * 
 */
public class PricedGoodsInfoActivity extends BaseAcitvity implements View.OnClickListener {

	private ImageButton backButton;

	private Button priceButton;

	private TextView companyTextView;

	private TextView fromTextView;

	private TextView toTextView;

	private TextView applyPrice;

	private TextView expectPrice;

	private TextView leaveTime;

	private TextView truckType;

	private TextView truckLength;

	private TextView goodsName;

	private TextView goodsWeight;

	private TextView goodsVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.priced_goodsinfo);
		// initUI must run before initData, because setData writes into the view fields and they
		// stay null until they are looked up.
		initUI();
		initData();
		registerUI();

	}

	private void initData() {
		if (getIntent() != null) {
			// When the extra is absent, setData is skipped and every view keeps the text from the
			// layout.
			SearchGoodsInfo goodsInfo = (SearchGoodsInfo) getIntent().getSerializableExtra("_goodsInfo");
			if (goodsInfo != null)
				setData(goodsInfo);
		}
	}

	private void initUI() {

		backButton = (ImageButton) findViewById(R.id.priced_goodsinfo_back);

		priceButton = (Button) findViewById(R.id.priced_godsinfo_price);

		companyTextView = (TextView) findViewById(R.id.priced_godsinfo_company);

		fromTextView = (TextView) findViewById(R.id.priced_godsinfo_from);

		toTextView = (TextView) findViewById(R.id.priced_godsinfo_to);

		expectPrice = (TextView) findViewById(R.id.priced_godsinfo_expect_price);

		leaveTime = (TextView) findViewById(R.id.priced_godsinfo_leave_time);

		truckType = (TextView) findViewById(R.id.priced_godsinfo_truck_type);

		truckLength = (TextView) findViewById(R.id.priced_godsinfo_truck_length);

		goodsName = (TextView) findViewById(R.id.priced_godsinfo_goods_name);

		goodsWeight = (TextView) findViewById(R.id.priced_godsinfo_goods_weight);

		goodsVolume = (TextView) findViewById(R.id.priced_godsinfo_goods_volume);

		applyPrice = (TextView) findViewById(R.id.priced_goodsinfo_apply_price);

	}

	private void registerUI() {
		backButton.setOnClickListener(this);
		priceButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.priced_goodsinfo_back:
			// AppInfo.finish is used for this screen because onCreate registered it through
			// AppInfo.addActivity.
			AppInfo.finish(this);
			break;
		}
	}

	/**
	 * Strings fall back to CharSequenceUtil.emptyText when empty, and numbers fall back to a fixed
	 * word when zero or negative, so an all-default record shows placeholders in every field
	 * except the applied price.
	 */
	private void setData(SearchGoodsInfo goodsInfo) {
		if (!TextUtils.isEmpty(goodsInfo.getCustomerName())) {
			companyTextView.setText(goodsInfo.getCustomerName());
		} else {
			companyTextView.setText(CharSequenceUtil.emptyText());
		}
		if (!TextUtils.isEmpty(goodsInfo.getGoodsName())) {
			goodsName.setText(goodsInfo.getGoodsName());
		} else {
			goodsName.setText(CharSequenceUtil.emptyText());
		}
		float volume = goodsInfo.getGoodsVolume();
		if (volume > 0.0f) {
			// A positive volume is formatted by CharSequenceUtil.toString and gets a cubic-metre
			// suffix; a volume of 0 shows the unknown text.
			goodsVolume.setText(String.format("%s 立方米", CharSequenceUtil.toString(volume)));
		} else {
			goodsVolume.setText("未知");
		}
		float weight = goodsInfo.getGoodsWeight();
		if (weight > 0.0f) {
			goodsWeight.setText(String.format("%s 吨", CharSequenceUtil.toString(weight)));
		} else {
			goodsWeight.setText("未知");
		}
		if (!TextUtils.isEmpty(goodsInfo.getRequiredLeaveTime())) {
			leaveTime.setText(goodsInfo.getRequiredLeaveTime());
		} else {
			leaveTime.setText("不限制");
		}
		// The default is set first so that a code that TruckType.valueOf cannot map (a null
		// result) still leaves "不限制" on screen.
		truckType.setText("不限制");
		int requireTruckType = goodsInfo.getRequiredTruckType();
		TruckType tt = TruckType.valueOf(requireTruckType);
		if (tt != null) {
			truckType.setText(tt.getName());
		}
		float backFreight = goodsInfo.getBackFreight();
		if (backFreight > 0.0f) {
			// A positive back freight is shown in yuan; 0 or a negative value shows that the price
			// is to be negotiated.
			expectPrice.setText(String.format("%s 元", CharSequenceUtil.toString(backFreight)));
		} else {
			expectPrice.setText("价格面议");
		}
		float length = goodsInfo.getRequiredTruckLen();
		if (length > 0.0f) {
			truckLength.setText(String.format("%s 米", CharSequenceUtil.toString(length)));
		} else {
			truckLength.setText("不限制");
		}
		RoutelineEntity line = goodsInfo.getGoodsLine();
		// With no route line, the from and to views are not touched and keep their layout text.
		if (line != null) {
			fromTextView.setText(String.format("%s-%s-%s", line.getOrigProvinceName(), line.getOrigCityName(),
					line.getOrigAreaName()));
			toTextView.setText(String.format("%s-%s-%s", line.getDestProvinceName(), line.getDestCityName(),
					line.getDestAreaName()));
		}
		// The applied price has no fallback, so a value of 0 is still formatted with the yuan
		// suffix.
		applyPrice.setText(String.format("%s 元", CharSequenceUtil.toString(goodsInfo.getApplyPrice())));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
