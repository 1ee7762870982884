/*
 * Second step of the location picker. ProvinceList starts it with a province name, and it lists
 * that province's cities through CityListAdapter. A row tap returns the tapped CityOrg under
 * EXTRA_PARAM_CITY_ORG_DATA with RESULT_OK and finishes. The title button and the back key finish
 * with no result.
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
import com.zaltenix.adapter.CityListAdapter;
import com.zaltenix.model.CityOrg;

/**
 * 选择查询地-城市
 */
public class CityList extends BaseAcitvity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 传递参数点 - 城市 */
	public static final String EXTRA_PARAM_CITY_ORG_DATA = "_city_org_data";
	private TextView textTitle;
	private Button buttonBack;
	private ListView lvCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csy_activity_citys);
		
		initUI();
		registerUI();

		// getExtras() returns null when the Intent carries no extras, so this screen must be
		// started with the province extra, as ProvinceList does.
		String provinceName = getIntent().getExtras().getString(
				ProvinceList.EXTRA_PARAM_PROVINCE_NAME);
		// 初始化城市列表
		CityListAdapter adapter = new CityListAdapter(this, provinceName);
		lvCity.setAdapter(adapter);
		lvCity.setOnItemClickListener(this);
	}

	/**
	 * 初始化页面
	 */
	private void initUI() {
		textTitle = (TextView) this.findViewById(R.id.csy_title_text);
		buttonBack = (Button) this.findViewById(R.id.csy_title_back);
		lvCity = (ListView) this.findViewById(R.id.csy_list_city_org);

		buttonBack.setVisibility(View.VISIBLE);
		textTitle.setText("选择查询地-城市");
	}

	/**
	 * 注册点击事件
	 */
	private void registerUI() {
		buttonBack.setOnClickListener(this);
	}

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
		// The CityOrg comes from the row view's tag, so CityListAdapter must tag each row with its
		// city.
		CityOrg city = (CityOrg) view.getTag();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PARAM_CITY_ORG_DATA, city);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key returns to ProvinceList, as the title button does.
		finish();
	}
}
