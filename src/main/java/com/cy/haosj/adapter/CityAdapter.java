/*
 * Shows each CityInfo in the row's text view; ArrayAdapter fills that view with toString(), which
 * CityInfo returns as the city name.
 */
package com.cy.haosj.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cy.haosj.R;
import com.cy.haosj.bean.CityInfo;

import java.util.List;

/**
 * 城市列表, 每项显示城市名称; 直接使用传入的列表, 列表改动后调用notifyDataSetChanged
 */
public class CityAdapter extends ArrayAdapter<CityInfo> {

	public CityAdapter(Context context, List<CityInfo> cityList) {
		super(context, R.layout.city_select_item, R.id.city_select_item_text, cityList);
	}
}
