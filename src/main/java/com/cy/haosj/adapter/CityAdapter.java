package com.cy.haosj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.cy.haosj.bean.CityInfo;

import java.util.List;

/**
 * 城市列表, 每项显示城市名称
 */
public class CityAdapter extends BaseAdapter {

	private List<CityInfo> cityList;

	private LayoutInflater inflater;

	public CityAdapter(Context context, List<CityInfo> cityList) {
		this.cityList = cityList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_select_item, null);
			text = (TextView) convertView.findViewById(R.id.city_select_item_text);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(cityList.get(position).getName());
		return convertView;
	}

}
