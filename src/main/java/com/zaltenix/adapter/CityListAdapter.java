package com.zaltenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.cy.haosj.constants.CommonConstants;
import com.zaltenix.model.CityOrg;

import java.util.List;

/**
 * 违章查询城市列表(一个省份的); 每行的tag为该行的CityOrg
 */
public class CityListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CityOrg> mData;

	public CityListAdapter(Context context, String provinceName) {
		mContext = context;
		mData = CommonConstants.WEIZHANG_CITYORG_DATA.get(provinceName);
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
		CityOrg city = mData.get(position);
		((TextView) convertView.findViewById(R.id.csy_list_cityorg_item)).setText(city.getCity());
		convertView.setTag(city);
		return convertView;
	}
}
