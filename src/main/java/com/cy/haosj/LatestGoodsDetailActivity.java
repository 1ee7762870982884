/*
 * Shows one freight listing handed over in the launching Intent and lets the driver try to take
 * it. onCreate reads the serialized goods and the driver's registration status, finds the views,
 * fills them from the goods, then attaches click listeners. The grab button starts hidden and is
 * shown only when the goods says so. Pressing it either opens the pricing screen or shows a
 * dialog, depending on the registration status. goodsInfo and goodsId are set during setup and
 * read again by grapGoods.
 */
package com.cy.haosj;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cy.haosj.bean.LatestGoodsInfo;
import com.cy.haosj.bean.RegisterType;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.constants.TruckType;
import com.cy.haosj.util.CharSequenceUtil;
import com.cy.haosj.util.UIHelper;

import java.text.DecimalFormat;

/**
 * 最新货物的详细
 */
public class LatestGoodsDetailActivity extends BaseAcitvity implements
		View.OnClickListener {

	private static final String TAG = LatestGoodsDetailActivity.class.getName();

	private ImageButton buttonBack;

	private TextView from;
	private TextView to;

	private TextView goodsName;
	private TextView leaveTime;
	private TextView weightVolume;

	private TextView backFreight;

	private TextView companyName;
	private TextView goodsNote;

	private TextView truckInfo;

	private TextView actualPrice;

	private TextView distanceInfo;

	private TextView contactName;
	private Button buttonGrap;

	private LatestGoodsInfo goodsInfo;

	/**
	 * Fallback status used when the Intent carries no status extra. With this value, pressing grab
	 * shows the under-review dialog.
	 */
	private int registerType = RegisterType.PC_REGISTERED.getType();

	/**
	 * Keeps at most one decimal and drops a zero fraction. For example, 12345 m becomes "12.3" and
	 * 500 m becomes "0.5".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.#");

	public static final String INTENT_LATEST_GOODS = "_latest_goods_info";

	private int goodsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.latest_goods_detail);
		// Both extras are read before setUIData runs, because it depends on them. If the goods
		// extra is absent, goodsInfo stays null and every view keeps its layout text.
		goodsInfo = (LatestGoodsInfo) getIntent().getSerializableExtra(
				INTENT_LATEST_GOODS);
		registerType = getIntent().getIntExtra(
				"_driver_register_type",
				RegisterType.PC_REGISTERED.getType());

		// Order matters: the views must be found before setUIData writes to them and before
		// registerUI attaches listeners to them.
		initUI();
		setUIData();
		registerUI();
	}

	private void initUI() {
		buttonBack = (ImageButton) findViewById(R.id.latest_goods_detail_button_back);
		buttonGrap = (Button) findViewById(R.id.latest_goods_detail_button_grap);

		from = (TextView) findViewById(R.id.latest_goods_detail_from);
		to = (TextView) findViewById(R.id.latest_goods_detail_to);
		goodsName = (TextView) findViewById(R.id.latest_goods_detail_goods_name);

		leaveTime = (TextView) findViewById(R.id.latest_goods_detail_leave_time);
		weightVolume = (TextView) findViewById(R.id.latest_goods_detail_weight_volume);

		backFreight = (TextView) findViewById(R.id.latest_goods_detail_back_freight);

		companyName = (TextView) findViewById(R.id.latest_goods_detail_company_name);
		goodsNote = (TextView) findViewById(R.id.latest_goods_detail_goods_note);

		contactName = (TextView) findViewById(R.id.latest_goods_detail_contact);

		actualPrice = (TextView) findViewById(R.id.latest_goods_detail_actual_price);
		truckInfo = (TextView) findViewById(R.id.latest_goods_detail_truck_info);

		distanceInfo = (TextView) findViewById(R.id.latest_goods_detail_distance);

		// Hidden from the start, so the grab action stays unavailable when there is no goods
		// record.
		buttonGrap.setVisibility(View.GONE);
	}

	private void setUIData() {
		if (null != goodsInfo) {

			// Cached for grapGoods. It stays 0 when goodsInfo is null.
			goodsId = goodsInfo.getId();

			RoutelineEntity line = goodsInfo.getRouteline();
			if (null != line) {
				from.setText(String.format("%s %s %s",
						line.getOrigProvinceName(), line.getOrigCityName(),
						line.getOrigAreaName()));
				to.setText(String.format("%s %s %s",
						line.getDestProvinceName(), line.getDestCityName(),
						line.getDestAreaName()));
			}

			goodsName.setText(goodsInfo.getGoodsName());
			leaveTime.setText(goodsInfo.getRequiredLeaveTime());
			// Both values pass through the toString helper, so a missing value shows the
			// no-information text. For example, 10.0 and 2.5 give "10 吨 / 2.5 方".
			weightVolume.setText(String.format("%s 吨 / %s 方",
					toString(goodsInfo.getGoodsWeight()),
					toString(goodsInfo.getGoodsVolume())));

			// Contact, company and note overwrite the layout text only when they are non-empty.
			if (!TextUtils.isEmpty(goodsInfo.getContactName())) {
				contactName.setText(goodsInfo.getContactName());
			}

			// A null, zero or negative back freight shows the negotiable-price text instead of an
			// amount.
			if (goodsInfo.getBackFreight() != null
					&& goodsInfo.getBackFreight() > 0.f) {
				backFreight.setText(String.format("%s 元",
						toString(goodsInfo.getBackFreight())));
			} else {
				backFreight.setText("价格面议");
			}

			if (!TextUtils.isEmpty(goodsInfo.getCompanyName())) {
				companyName.setText(goodsInfo.getCompanyName());
			}

			if (!TextUtils.isEmpty(goodsInfo.getGoodsNote())) {
				goodsNote.setText(goodsInfo.getGoodsNote());
			}

			// The price uses the value's own toString, not the helper, so a whole value keeps its
			// fraction: 300.0 shows as "300.0元". A null or non-positive price leaves the layout
			// text.
			if (goodsInfo.getActualPrice() != null
					&& goodsInfo.getActualPrice() > 0f) {
				actualPrice.setText(String.format("%s元", goodsInfo
						.getActualPrice().toString()));
			}

			String truckLen = CharSequenceUtil.toString(goodsInfo
					.getRequiredTruckLen());

			// Kept when the truck type is null or valueOf finds no match for the code.
			String truckTypeStr = "不限制";
			if (goodsInfo.getRequiredTruckType() != null) {
				TruckType type = TruckType.valueOf(goodsInfo
						.getRequiredTruckType().intValue());
				if (null != type) {
					truckTypeStr = type.getName();
				}
			}

			truckInfo.setText(String.format("%s米 / %s", truckLen, truckTypeStr));

			// The distance is divided by 1000 before it is shown as 公里. Exactly zero shows a fixed
			// 15 km text, a negative value shows the cannot-calculate text, and null leaves the
			// view unchanged.
			Double distance = goodsInfo.getGoodsDistance();
			if (null != distance) {
				if (distance > 0f) {
					distanceInfo.setText(String.format("约 %s 公里",
							decimalFormat.format(distance / 1000)));
				} else if (distance == 0f) {
					distanceInfo.setText("约 15 公里");
				} else {
					distanceInfo.setText("暂时无法计算出里程数");
				}
			}

			buttonGrap.setVisibility(goodsInfo.isGrapVisible() ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * Formats an optional number for display. Null gives the no-information text. A value with no
	 * fraction is printed through intValue, so 10.0f gives "10", while 2.5f stays "2.5".
	 */
	private String toString(Float f) {
		if (null == f) {
			return "暂无信息";
		}

		boolean isInt = false;
		if (f - f.intValue() == 0.f) {
			isInt = true;
		}

		return isInt ? String.valueOf(f.intValue()) : String.valueOf(f
				.floatValue());
	}

	private void registerUI() {
		buttonBack.setOnClickListener(this);
		buttonGrap.setOnClickListener(this);
	}

	/**
	 * Chooses the action from registerType. An audited driver goes to pricing, a registered driver
	 * sees the under-review dialog, and a rejected driver sees the not-passed dialog. Any other
	 * status does nothing.
	 */
	private void grapGoods() {
		if (registerType == RegisterType.PC_AUDITED.getType()) {
			Intent intent = new Intent(LatestGoodsDetailActivity.this,
					PriceGoodsActivity.class);
			// The pricing screen receives the cached id and, when goodsInfo exists, the goods
			// note.
			intent.putExtra("_grap_goods_id", goodsId);
			if (goodsInfo != null) {
				intent.putExtra("_price_goods_note",
						goodsInfo.getGoodsNote());
			}
			startActivity(intent);
		} else if (registerType == RegisterType.PC_REGISTERED.getType()) {
			showNotAuditDialog();
		} else if (registerType == RegisterType.PC_NOT_PASSED.getType()) {
			showAuditNotPassedDialog();
		}
	}

	/**
	 * Asks a rejected driver to edit their profile. Confirming opens PersonalInfoActivity;
	 * declining only closes the dialog.
	 */
	private void showAuditNotPassedDialog() {
		UIHelper.customerConfirmDialog(this, "审核不通过",
				"您的信息审核不通过,请修改您的资料信息,是否现在去修改?", "立即修改",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(
								LatestGoodsDetailActivity.this,
								PersonalInfoActivity.class);
						startActivity(intent);
					}
				}, "稍后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 信息审核中的提示框, 可拨打客服电话
	 */
	private void showNotAuditDialog() {

		UIHelper.customerConfirmDialog(this, "信息审核中",
				"目前您的信息还在审核中,暂时无法使用,是否联系客服?", "联系客服",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// ACTION_CALL dials the service number at once rather than opening the
						// dialer. On Android this requires the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + CommonConstants.CONTACT_PHONE));
						startActivity(intent);
					}
				}, "稍后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the back and grab buttons have listeners here. Clicks with any other id fall
		// through the switch and are ignored.
		switch (v.getId()) {
		case R.id.latest_goods_detail_button_back:
			AppInfo.finish(this);
			break;
		case R.id.latest_goods_detail_button_grap:
			grapGoods();
			break;
		}
	}
}
