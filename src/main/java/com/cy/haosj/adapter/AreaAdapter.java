/*
 * Fills a list with AreaInfo rows, one TextView each, and recycles rows through a ViewHolder
 * stored as the view tag. Rows whose code is zero or below are drawn in green. The row whose code
 * equals the static selectedAreaCode gets a border background, and every other row is transparent.
 */
package com.cy.haosj.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.cy.haosj.bean.AreaInfo;

import java.util.List;

public class AreaAdapter extends BaseAdapter {

	private List<AreaInfo> areaList;

	private Context context;

	private LayoutInflater inflater;

	/**
	 * Static, so every adapter instance shares it. A value of 0 or below means nothing is
	 * selected.
	 */
	public static int selectedAreaCode = 0;

	public AreaAdapter(Context context, List<AreaInfo> areaList) {
		this.context = context;
		this.areaList = areaList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return areaList.size();
	}

	@Override
	public Object getItem(int position) {
		return areaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView text;
		ColorStateList textColor;//the layout's own colour, for rows that are not green
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.area_select_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView
					.findViewById(R.id.area_select_item_text);
			// Read from the freshly inflated row, before any green is applied, so a recycled row
			// can be reset to it later.
			holder.textColor = holder.text.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AreaInfo info = areaList.get(position);
		holder.text.setText(info.toString());
		// For example, a reused row that showed a code-0 item in green goes back to its layout
		// colour when it shows code 12.
		if (info.getCode() <= 0) {
			holder.text.setTextColor(Color.GREEN);
		} else {
			holder.text.setTextColor(holder.textColor);
		}
		if (selectedAreaCode > 0 && info.getCode() == selectedAreaCode) {
			convertView.setBackgroundResource(R.drawable.shape_border);
		} else {
			convertView.setBackgroundResource(android.R.color.transparent);
		}
		return convertView;
	}

}
