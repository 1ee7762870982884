/*
 * Lists the CityOrg entries that CommonConstants.WEIZHANG_CITYORG_DATA holds for one province
 * name, and tags each row view with its CityOrg so a click handler can take the selection from the
 * view.
 */
package com.zaltenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cy.haosj.R;
import com.cy.haosj.constants.CommonConstants;
import com.zaltenix.model.CityOrg;

/**
 * 违章查询城市列表(一个省份的); 每行的tag为该行的CityOrg
 */
public class CityListAdapter extends ArrayAdapter<CityOrg> {

	public CityListAdapter(Context context, String provinceName) {
		super(context, R.layout.csy_listitem_citys, R.id.csy_list_cityorg_item, CommonConstants.WEIZHANG_CITYORG_DATA.get(provinceName));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setTag(getItem(position));
		return view;
	}
}
