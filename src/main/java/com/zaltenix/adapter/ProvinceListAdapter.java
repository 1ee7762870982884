/*
 * Lists the province names that key CommonConstants.WEIZHANG_CITYORG_DATA, in that map's key
 * order, and tags each row with its name, which is the value CityListAdapter takes to list that
 * province's cities.
 */
package com.zaltenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cy.haosj.R;
import com.cy.haosj.constants.CommonConstants;

import java.util.ArrayList;

/**
 * 违章查询省份列表(数据文件中的顺序); 每行的tag为省份名称
 */
public class ProvinceListAdapter extends ArrayAdapter<String> {

	public ProvinceListAdapter(Context context) {
		// The key set is copied into an ArrayList, since ArrayAdapter needs a List.
		super(context, R.layout.csy_listitem_citys, R.id.csy_list_cityorg_item, new ArrayList<String>(CommonConstants.WEIZHANG_CITYORG_DATA.keySet()));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setTag(getItem(position));
		return view;
	}
}
