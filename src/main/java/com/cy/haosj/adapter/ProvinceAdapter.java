package com.cy.haosj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.cy.haosj.bean.ProvinceInfo;

import java.util.List;

/**
 * 省份列表, 每项显示省份名称
 */
public class ProvinceAdapter extends BaseAdapter {

	private List<ProvinceInfo> provinceList;

	private LayoutInflater inflater;

	public ProvinceAdapter(Context context, List<ProvinceInfo> provinceList) {
		this.provinceList = provinceList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return provinceList.size();
	}

	@Override
	public Object getItem(int position) {
		return provinceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.province_select_item, null);
			text = (TextView) convertView.findViewById(R.id.province_select_item_text);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(provinceList.get(position).getName());
		return convertView;
	}

}
