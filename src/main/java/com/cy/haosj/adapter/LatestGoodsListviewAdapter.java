/*
 * Binds a list of goods offers to ListView rows, showing the route, goods, price, leave time,
 * distance and a grab button whose visibility depends on whether the goods is effective, its
 * state, and whether the driver is already transporting. getView recycles rows through a
 * ViewHolder kept in the view's tag and puts each bound item in the grab button's tag. The adapter
 * is itself the click listener, so onClick reads that tag and passes the goods id and note to
 * grapGoods. grapGoods branches on the register type fixed at construction: an audited driver
 * opens the pricing screen, while an unaudited or rejected driver gets a dialog instead.
 */
package com.cy.haosj.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cy.haosj.PersonalInfoActivity;
import com.cy.haosj.PriceGoodsActivity;
import com.cy.haosj.R;
import com.cy.haosj.bean.LatestGoodsInfo;
import com.cy.haosj.bean.RegisterType;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.constants.GoodsStateType;
import com.cy.haosj.util.UIHelper;

import java.text.DecimalFormat;
import java.util.List;

public class LatestGoodsListviewAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<LatestGoodsInfo> dataList;
	private LayoutInflater inflater;
	/**
	 * When true, every effective goods row that has not departed shows a note instead of the grab
	 * button.
	 */
	private boolean transporting;
	/**
	 * Formats kilometres with at most one decimal digit; for example, 12345 metres becomes 12.3.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.#");
	/**
	 * Compared with RegisterType values in grapGoods; a value matching none of the three checked
	 * types makes a grab click do nothing.
	 */
	private int registerType;

	public LatestGoodsListviewAdapter(Context context,List<LatestGoodsInfo> dataList,boolean transporting,int registerType){
		this.context = context;
		this.dataList = dataList;
		this.transporting = transporting;
		this.registerType = registerType;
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// With no recycled row, the layout is inflated once and its child views are cached in a
		// ViewHolder on the tag; recycled rows reuse that holder.
		if(null == view){
			view = inflater.inflate(R.layout.latest_goods_list_item, null);
			holder = new ViewHolder();
			
			holder.from = (TextView)view.findViewById(R.id.latest_goods_from);
			holder.to = (TextView)view.findViewById(R.id.latest_goods_to);
			holder.goodsName = (TextView)view.findViewById(R.id.latest_goods_name);
			holder.weightVolume = (TextView)view.findViewById(R.id.latest_goods_weight_volume);
			holder.price = (TextView)view.findViewById(R.id.latest_goods_price);
			holder.leaveTime = (TextView)view.findViewById(R.id.latest_goods_leave_time);
			holder.pricedCount = (TextView)view.findViewById(R.id.latest_goods_priced_count);
			holder.note = (TextView)view.findViewById(R.id.latest_goods_note);
			holder.grap = (Button)view.findViewById(R.id.latest_goods_button_grap);
			holder.distance = (TextView)view.findViewById(R.id.latest_goods_distance);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}

		// A position past the end of the list leaves the recycled row unchanged, showing whatever
		// it showed before.
		if(null != dataList && dataList.size() > 0 && dataList.size() > position){
			LatestGoodsInfo lg = dataList.get(position);
			RoutelineEntity line = lg.getRouteline();

			holder.from.setText(String.format("%s-%s-%s", line.getOrigProvinceName(),line.getOrigCityName(),line.getOrigAreaName()));
			holder.to.setText(String.format("%s-%s-%s", line.getDestProvinceName(),line.getDestCityName(),line.getDestAreaName()));
			holder.goodsName.setText(String.format(" %s", lg.getGoodsName()));
			// Null weight or volume is shown as 0; for example, a weight of 5.0 and a volume of
			// 2.5 print as 5 and 2.5.
			holder.weightVolume.setText(String.format("%s吨 / %s方", toString(lg.getGoodsWeight()),toString(lg.getGoodsVolume())));
			
			if(lg.getPricedCount()>0){
				holder.pricedCount.setText(String.format("已有%d个司机报价",lg.getPricedCount()));
			}else{
				holder.pricedCount.setText("暂时无人抢单");
			}

			// A missing or non-positive back freight shows the negotiable-price text instead of an
			// amount.
			if(null == lg.getBackFreight() || lg.getBackFreight() <= 0.0f){
				holder.price.setText("价格面议");
			}else{
				holder.price.setText(String.format("￥%s",toString(lg.getBackFreight())));
			}

			if(!TextUtils.isEmpty(lg.getRequiredLeaveTime())){
				holder.leaveTime.setText(String.format(" 发货时间  %s", lg.getRequiredLeaveTime()));
			}else{
				holder.leaveTime.setText("发货时间 面议");
			}
			
			// The distance is divided by 1000 before formatting, so it is treated as metres. Zero
			// shows a fixed estimate, a negative value shows a cannot-compute text, and null hides
			// the field.
			Double distance = lg.getGoodsDistance();
			if(distance == null){
				holder.distance.setVisibility(View.GONE);
			}else{
				holder.distance.setVisibility(View.VISIBLE);
				if(distance > 0.0){
					holder.distance.setText(String.format("里程数约 %s 公里",decimalFormat.format(distance/1000)));
				}else if(distance == 0.0){
					holder.distance.setText("估算里程数约 15 公里");
				}else{
					holder.distance.setText("暂时无法计算出里程数");
				}
			}

			// The priced-count text set above is hidden here and shown again only where the grab
			// button is visible. Each branch below sets the visibility of both the button and the
			// note, so a recycled row keeps nothing from its previous item.
			holder.pricedCount.setVisibility(View.GONE);
			boolean isGrapVisible = false;
			if(lg.getEffective()){
				if(lg.getGoodsState() == GoodsStateType.DEPATURED.getType()){
					holder.grap.setVisibility(View.GONE);
					holder.note.setVisibility(View.VISIBLE);
					holder.note.setText("货物已经在运输中");
				}else if(transporting){
					holder.grap.setVisibility(View.GONE);
					holder.note.setVisibility(View.VISIBLE);
					holder.note.setText("您当前在运输中,无法再次抢单");
				}else{
					holder.grap.setVisibility(View.VISIBLE);
					holder.note.setVisibility(View.GONE);
					// All grab buttons share this adapter as listener; the clicked goods comes
					// from the button's tag set below.
					holder.grap.setOnClickListener(this);
					holder.pricedCount.setVisibility(View.VISIBLE);
					isGrapVisible = true;
				}
			}else{
				holder.grap.setVisibility(View.GONE);
				holder.note.setVisibility(View.VISIBLE);
				holder.note.setText("货物已经送达目的地");
			}
			// Records on the item whether its grab button is shown for this binding.
			lg.setGrapVisible(isGrapVisible);
			// This tag is set for every bound row, even when the button is hidden, so onClick gets
			// the current item and never one left over from a recycled row.
			holder.grap.setTag(lg);
		}
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.latest_goods_button_grap:
			// The tag is the LatestGoodsInfo bound in getView; a null tag means the button was
			// never bound, and the click is ignored.
			LatestGoodsInfo goods = (LatestGoodsInfo)view.getTag();
			if(null != goods){
				grapGoods(goods.getId(),goods.getGoodsNote());
			}
			break;
		default:
			break;
		}
	}

	public class ViewHolder{
		TextView from;
		TextView to;
		TextView goodsName;
		TextView weightVolume;
		TextView price;
		TextView leaveTime;
		TextView pricedCount;
		TextView note;
		Button grap;
		TextView distance;
		public TextView getGoodsName(){
			return goodsName;
		}
	}
	
	private void grapGoods(int goodsId,String goodsNote){
		// Only an audited driver reaches the pricing screen; it receives the goods id and note
		// under these two extra keys.
		if(registerType == RegisterType.PC_AUDITED.getType()){
			Intent intent = new Intent(context,PriceGoodsActivity.class);
			intent.putExtra("_grap_goods_id", goodsId);
			intent.putExtra("_price_goods_note", goodsNote);
			context.startActivity(intent);
		}else if(registerType == RegisterType.PC_REGISTERED.getType()){
			showNotAuditDialog();
		}else if(registerType == RegisterType.PC_NOT_PASSED.getType()){
			showAuditNotPassedDialog();
		}
	}
	
	/**
	 * The confirm button opens PersonalInfoActivity to edit the rejected details; the other button
	 * only dismisses the dialog.
	 */
	private void showAuditNotPassedDialog(){
		UIHelper.customerConfirmDialog(context, "审核不通过", "您的信息审核不通过,请修改您的资料信息,是否现在去修改?", "立即修改", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(context,PersonalInfoActivity.class);
				context.startActivity(intent);
			}
		},
				"稍后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * The confirm button fires ACTION_CALL to CommonConstants.CONTACT_PHONE, which places the call
	 * directly and needs the CALL_PHONE permission on Android.
	 */
	private void showNotAuditDialog() {
		UIHelper.customerConfirmDialog(context, "信息审核中",
				"目前您的信息还在审核中,暂时无法使用,是否联系客服?", "联系客服",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent phoneIntent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + CommonConstants.CONTACT_PHONE));
						context.startActivity(phoneIntent);
					}
				}, "稍后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	// Whole values are shown without a decimal part; null is shown as "0".
	private String toString(Float f){
		if(null == f){
			f = 0f;
		}
		// Compares the value with its truncated int part, so 3.0 gives 3 and 2.5 gives 2.5.
		boolean isInt = f - f.intValue() == 0f;
		return isInt ? String.valueOf(f.intValue()) : String.valueOf(f);
	}
}
