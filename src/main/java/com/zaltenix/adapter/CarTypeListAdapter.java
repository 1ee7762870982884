package com.zaltenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.zaltenix.model.CarType;

import java.util.List;

/**
 * 车辆类型列表; 每行的tag为该行的CarType
 */
public class CarTypeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CarType> mData;

	public CarTypeListAdapter(Context context, List<CarType> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.csy_listitem_citys, parent, false);
		}
		CarType type = mData.get(position);
		((TextView) convertView.findViewById(R.id.csy_list_cityorg_item)).setText(type.getName());
		convertView.setTag(type);
		return convertView;
	}
}
