/*
 * Binds a list of WeizhangInfo records to rows of an Android AdapterView, one row per element of
 * the list passed in. getView inflates the row layout only when no recycled view is offered,
 * caches its four TextViews in a ViewHolder set as the view's tag, then fills them from the record
 * at that position.
 */
package com.zaltenix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.haosj.R;
import com.zaltenix.model.WeizhangInfo;

import java.util.List;

public class WeizhangResultAdapter extends BaseAdapter {

    private Context mContext;
    private List<WeizhangInfo> mData;

    public WeizhangResultAdapter(Context context, List<WeizhangInfo> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        // The list must not be null, since its size is read directly.
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a record's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.csy_listitem_result, null);
            viewHolder = new ViewHolder();

            viewHolder.wzTime = (TextView) convertView.findViewById(R.id.wz_time);
            viewHolder.wzMoney = (TextView) convertView.findViewById(R.id.wz_money);
            viewHolder.wzAddress = (TextView) convertView.findViewById(R.id.wz_addr);
            viewHolder.wzInfo = (TextView) convertView.findViewById(R.id.wz_info);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set above, so findViewById runs once per
            // inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WeizhangInfo weizhangInfo = mData.get(position);
        // A null element skips binding, so a recycled row keeps the text it last showed.
        if (weizhangInfo != null) {
            viewHolder.wzTime.setText(weizhangInfo.getTime());
            // The first placeholder takes getScore() and the second takes getPrice().
            viewHolder.wzMoney.setText(String.format("计%s分, 罚%s元", weizhangInfo.getScore(), weizhangInfo.getPrice()));
            viewHolder.wzAddress.setText(weizhangInfo.getAddress());
            viewHolder.wzInfo.setText(weizhangInfo.getContent());
        }

        return convertView;
    }

    private class ViewHolder {

        private TextView wzTime;
        private TextView wzMoney;
        private TextView wzAddress;
        private TextView wzInfo;
    }
}
