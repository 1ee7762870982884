/*
 * Binds transport history records to list rows, showing the actual leave time, the origin and
 * destination, the actual price, a rating icon and a text for the truck state. Rows are recycled
 * through a ViewHolder kept in the view's tag. Every field is rewritten on each call, so a reused
 * row shows nothing from its previous record, and missing values fall back to
 * CharSequenceUtil.emptyText().
 */
package com.cy.haosj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.haosj.R;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.TransHistoryInfo;
import com.cy.haosj.constants.TruckStateType;
import com.cy.haosj.util.CharSequenceUtil;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class TransHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<TransHistoryInfo> data;

    public TransHistoryAdapter(List<TransHistoryInfo> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The record is read with no bounds check, so the position must lie within data.
        TransHistoryInfo info = data.get(position);
        ViewHolder holder;
        // With no recycled row, the layout is inflated once and its child views are cached in the
        // holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.history_list_item, null);
            holder.leaveTime = (TextView) convertView
                    .findViewById(R.id.history_listitem_leave_time);
            holder.orig = (TextView) convertView.findViewById(R.id.history_listitem_orig);
            holder.dest = (TextView) convertView.findViewById(R.id.history_listitem_dest);
            holder.state = (TextView) convertView.findViewById(R.id.history_listitem_state);
            holder.price = (TextView) convertView.findViewById(R.id.history_listitem_actual_price);
            holder.comment= (ImageView)convertView.findViewById(R.id.history_listitem_comment);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        if (!TextUtils.isEmpty(info.getActualLeaveTime())) {
            holder.leaveTime.setText(info.getActualLeaveTime());
        } else {
            holder.leaveTime.setText(CharSequenceUtil.emptyText());
        }

        RoutelineEntity re = info.getRouteline();

        // A null routeline sets both route fields to the empty text instead of formatting the
        // province, city and area.
        if (re != null) {
            holder.orig.setText(String.format("%s - %s - %s", re.getOrigProvinceName(),
                    re.getOrigCityName(), re.getOrigAreaName()));
            holder.dest.setText(String.format("%s - %s - %s", re.getDestProvinceName(),
                    re.getDestCityName(), re.getDestAreaName()));
        } else {
            holder.orig.setText(CharSequenceUtil.emptyText());
            holder.dest.setText(CharSequenceUtil.emptyText());
        }

        // Only a positive actual price is shown, formatted by CharSequenceUtil.toString with a
        // currency suffix; zero or a negative price shows the empty text.
        if (info.getActualPrice() > 0f) {
            holder.price.setText(String.format("%s 元",
                    CharSequenceUtil.toString(info.getActualPrice())));
        } else {
            holder.price.setText(CharSequenceUtil.emptyText());
        }
        // The neutral-rating icon is the default. The trimmed degree text selects the good or the
        // bad icon only on an exact match, so empty or unknown text keeps the neutral icon.
        int imgSource = R.drawable.zhong_ping;
        if (!TextUtils.isEmpty(info.getCommentDegree())) {
			if ("好评".equals(info.getCommentDegree().trim())) {
				imgSource = R.drawable.hao_ping;
			} else if ("差评".equals(info.getCommentDegree().trim())) {
				imgSource = R.drawable.cha_ping;
			}
		}
        holder.comment.setImageResource(imgSource);

        // Only these three truck states have a state text; any other clears it.
        int state = info.getTruckState();
        if (state == TruckStateType.SEARCHING.getType()) {
            holder.state.setText("放弃承运");
        } else if (state == TruckStateType.PRICED.getType()) {
            holder.state.setText("竞价失败");
        } else if (state == TruckStateType.UNLOADED.getType()) {
            holder.state.setText("已送达");
        } else {
            holder.state.setText(null);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private TextView leaveTime;
        private TextView orig;
        private TextView dest;
        private TextView state;
        private TextView price;
        private ImageView comment;
        
    }

}
