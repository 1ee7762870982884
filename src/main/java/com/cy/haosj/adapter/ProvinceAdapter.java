/*
 * Shows each ProvinceInfo in the row's text view; ArrayAdapter fills that view with toString(),
 * which ProvinceInfo returns as the name.
 */
package com.cy.haosj.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cy.haosj.R;
import com.cy.haosj.bean.ProvinceInfo;

import java.util.List;

/**
 * 省份列表, 每项显示省份名称; 直接使用传入的列表, 列表改动后调用notifyDataSetChanged
 */
public class ProvinceAdapter extends ArrayAdapter<ProvinceInfo> {

	public ProvinceAdapter(Context context, List<ProvinceInfo> provinceList) {
		super(context, R.layout.province_select_item, R.id.province_select_item_text, provinceList);
	}
}
