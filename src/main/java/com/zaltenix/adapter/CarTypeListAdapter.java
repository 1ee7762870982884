/*
 * Shows CarType items as text rows in the shared city-list row layout and tags each row view with
 * its item, so a click handler can read the selection from the view.
 */
package com.zaltenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cy.haosj.R;
import com.zaltenix.model.CarType;

import java.util.List;

/**
 * 车辆类型列表; 每行的tag为该行的CarType
 */
public class CarTypeListAdapter extends ArrayAdapter<CarType> {

	public CarTypeListAdapter(Context context, List<CarType> data) {
		// Each row's text is the item's toString(), placed in csy_list_cityorg_item.
		super(context, R.layout.csy_listitem_citys, R.id.csy_list_cityorg_item, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setTag(getItem(position));
		return view;
	}
}
