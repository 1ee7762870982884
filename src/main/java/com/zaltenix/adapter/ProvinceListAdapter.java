package com.zaltenix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.cy.haosj.constants.CommonConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 违章查询省份列表(数据文件中的顺序); 每行的tag为省份名称
 */
public class ProvinceListAdapter extends BaseAdapter {
	private Context mContext;
	private List<String> mData;

	public ProvinceListAdapter(Context context) {
		mContext = context;
		mData = new ArrayList<String>(CommonConstants.WEIZHANG_CITYORG_DATA.keySet());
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
		String name = mData.get(position);
		((TextView) convertView.findViewById(R.id.csy_list_cityorg_item)).setText(name);
		convertView.setTag(name);
		return convertView;
	}
}
