/*
 * Lists the fixed licence-plate types from getData in a ListView through CarTypeListAdapter and
 * returns the chosen one to the caller. A row tap puts the tapped CarType in the result Intent
 * under EXTRA_PARAM_CAR_TYPE_DATA with RESULT_OK and then finishes. The title back button and the
 * back key finish without setting a result, so the caller sees RESULT_CANCELED. The result only
 * reaches a caller that started this screen with startActivityForResult.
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
import com.zaltenix.adapter.CarTypeListAdapter;
import com.zaltenix.model.CarType;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择车辆类型
 */
public class CarTypeList extends BaseAcitvity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/** 传递参数点 - 车辆类型 */
	public static final String EXTRA_PARAM_CAR_TYPE_DATA = "_car_type_data";
	private TextView textTitle;
	private Button buttonBack;
	private ListView lvCarType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; once content is set, Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csy_activity_citys);
		// initUI must come before registerUI and the adapter setup, since both use the views it
		// looks up.
		initUI();
		registerUI();
		
		// 初始化车辆类型列表
		CarTypeListAdapter adapter = new CarTypeListAdapter(this, getData());
		lvCarType.setAdapter(adapter);
		lvCarType.setOnItemClickListener(this);
	}

	/**
	 * 初始化页面
	 */
	private void initUI() {
		textTitle = (TextView) this.findViewById(R.id.csy_title_text);
		buttonBack = (Button) this.findViewById(R.id.csy_title_back);
		// The list id comes from the shared city layout that this screen reuses.
		lvCarType = (ListView) this.findViewById(R.id.csy_list_city_org);

		buttonBack.setVisibility(View.VISIBLE);
		textTitle.setText("选择车辆类型");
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
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The CarType is read from the row view's tag, so the adapter must set each row's tag to
		// its CarType; position and id are not used.
		CarType type = (CarType) view.getTag();
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PARAM_CAR_TYPE_DATA, type);
		this.setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 获得数据集
	 */
	public static List<CarType> getData()
	{
		// Builds a new list on every call, so each caller gets its own copy. Each entry pairs a
		// display name with a two-digit code string, and the list order is the order shown, with
		// 02 placed before 01.
		List<CarType> types = new ArrayList<CarType>();
		types.add(new CarType("小型汽车号牌","02"));
		types.add(new CarType("大型汽车号牌","01"));
		types.add(new CarType("使馆汽车号牌","03"));
		types.add(new CarType("领馆汽车号牌","04"));
		types.add(new CarType("境外汽车号牌","05"));
		types.add(new CarType("外籍汽车号牌","06"));
		types.add(new CarType("两、三轮摩托车号牌","07"));
		types.add(new CarType("轻便摩托车号牌","08"));
		types.add(new CarType("使馆摩托车号牌","09"));
		types.add(new CarType("领馆摩托车号牌","10"));
		types.add(new CarType("境外摩托车号牌","11"));
		types.add(new CarType("外籍摩托车号牌","12"));
		types.add(new CarType("农用运输车号牌","13"));
		types.add(new CarType("拖拉机号牌","14"));
		types.add(new CarType("挂车号牌","15"));
		types.add(new CarType("教练汽车号牌","16"));
		types.add(new CarType("教练摩托车号牌","17"));
		types.add(new CarType("试验汽车号牌","18"));
		types.add(new CarType("试验摩托车号牌","19"));
		types.add(new CarType("临时入境汽车号牌","20"));
		types.add(new CarType("临时入境摩托车号牌","21"));
		types.add(new CarType("临时行驶车号牌","22"));
		types.add(new CarType("警用汽车号牌","23"));
		types.add(new CarType("警用摩托号牌","24"));
		return types;
	}

	@Override
	public void onBackPressed() {
		// The back key returns to the caller, as the title button does.
		finish();
	}
}
