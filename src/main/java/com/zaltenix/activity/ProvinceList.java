/*
 * First step of the location picker. It lists provinces through ProvinceListAdapter, and a tap
 * starts CityList for a result, passing the province name taken from the row tag. When CityList
 * returns RESULT_OK with data, the CityOrg is copied into a new result under the same key and this
 * screen finishes, so its caller receives the city directly. Backing out of CityList leaves the
 * user on the province list.
 */
package com.zaltenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.haosj.BaseAcitvity;
import com.cy.haosj.R;
import com.zaltenix.adapter.ProvinceListAdapter;
import com.zaltenix.model.CityOrg;

/**
 * 选择查询地-省份
 */
public class ProvinceList extends BaseAcitvity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Identifies the CityList launch when its result comes back in onActivityResult.
	 */
	private final static int REQUEST_CODE_SELECT_CITY = 20;
	/** 传递参数点 - 省份名称 */
	public static final String EXTRA_PARAM_PROVINCE_NAME = "_extra_param_province_name";
	private TextView textTitle;
	private Button buttonBack;
	private ListView lvProvince;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csy_activity_citys);
		initUI();
		registerUI();
		// 初始化省份列表
		ProvinceListAdapter adapter = new ProvinceListAdapter(this);
		lvProvince.setAdapter(adapter);
		lvProvince.setOnItemClickListener(this);
	}

	/**
	 * 初始化页面
	 */
	private void initUI() {
		textTitle = (TextView) this.findViewById(R.id.csy_title_text);
		buttonBack = (Button) this.findViewById(R.id.csy_title_back);
		lvProvince = (ListView) this.findViewById(R.id.csy_list_city_org);

		textTitle.setText("选择查询地-省份");
		buttonBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 注册点击事件
	 */
	private void registerUI() {
		buttonBack.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.csy_title_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 点击列表事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Here the row tag is the province name String, not a model object.
		String provinceName = (String) view.getTag();

		Intent intent = new Intent(this, CityList.class);
		intent.putExtra(EXTRA_PARAM_PROVINCE_NAME, provinceName);
		startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, or results from other requests, fall through and leave this screen
		// open so another province can be picked.
		if (requestCode == REQUEST_CODE_SELECT_CITY
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				CityOrg city = (CityOrg) data.getExtras().getSerializable(
						CityList.EXTRA_PARAM_CITY_ORG_DATA);

				Intent intent = new Intent();
				// The city is forwarded under CityList's key, so this screen's caller reads the
				// same key as if CityList had answered it directly.
				intent.putExtra(CityList.EXTRA_PARAM_CITY_ORG_DATA, city);
				this.setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
