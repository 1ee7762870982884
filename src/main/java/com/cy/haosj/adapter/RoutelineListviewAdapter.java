/*
 * Binds RoutelineEntity items to select_routeline_listview_item rows, filling the origin and
 * destination views from RoutelineEntity's static string helpers; the list is held by reference,
 * not copied.
 */
package com.cy.haosj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.cy.haosj.bean.RoutelineEntity;

import java.util.List;

/**
 * 常跑线路列表, 每项显示 "出发地 到 目的地"
 */
public class RoutelineListviewAdapter extends BaseAdapter {

	private List<RoutelineEntity> dataList;

	private LayoutInflater inflater;

	public RoutelineListviewAdapter(Context context, List<RoutelineEntity> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when the list changes.
		return position;
	}

	/**
	 * Caches a row's two text views so getView skips findViewById on reuse.
	 */
	class ViewHolder {
		TextView orig;
		TextView dest;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up; recycled rows take the ViewHolder from their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_routeline_listview_item, null);
			holder = new ViewHolder();
			holder.orig = (TextView) convertView.findViewById(R.id.routeline_listview_item_orig);
			holder.dest = (TextView) convertView.findViewById(R.id.routeline_listview_item_dest);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RoutelineEntity line = dataList.get(position);
		holder.orig.setText(RoutelineEntity.getOrigString(line));
		holder.dest.setText(RoutelineEntity.getDestString(line));
		return convertView;
	}

}
