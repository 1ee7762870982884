/*
 * Shows a read-only detail view of one SearchGoodsInfo passed in the launching intent under
 * "_goodsInfo". onCreate inflates the layout, binds views in initUI, fills them through initData
 * and setData, and then wires the back button. The order matters because setData writes into the
 * views that initUI looks up. Each field of the goods record maps to one TextView, with a fallback
 * text when the value is empty, non-positive or unmapped.
 */
package com.cy.haosj;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.constants.TruckType;
import com.cy.haosj.util.CharSequenceUtil;

public class GoodsDetailActivity extends BaseAcitvity implements View.OnClickListener{

    /**
     * Holds the deserialized extra. It stays null when the intent has no "_goodsInfo", and then
     * every view keeps its layout text.
     */
    private SearchGoodsInfo goodsInfo;

    private ImageButton backButton;

    private TextView fromTextView;
    private TextView toTextView;
    private TextView customerName;
    private TextView requiredLeaveTime;
    private TextView requiredTruckType;
    private TextView requiredTruckLength;
    private TextView expectPrice;
    private TextView actualPrice;
    private TextView goodsName;
    private TextView goodsWeight;
    private TextView goodsVolume;
    private TextView goods_explain;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with AppInfo pairs with the AppInfo.finish call in onClick.
        AppInfo.addActivity(this);
        setContentView(R.layout.goods_detail);
        initUI();
        initData();
        registerUI();
    }

    private void initData(){
        if(getIntent() != null){
            goodsInfo = (SearchGoodsInfo)getIntent().getSerializableExtra("_goodsInfo");
            if(goodsInfo != null){
                setData(goodsInfo);
            }
        }
    }

    private void initUI(){
        backButton = (ImageButton)findViewById(R.id.goods_detail_back);
        customerName = (TextView)findViewById(R.id.goods_detail_customer_name);
        fromTextView = (TextView)findViewById(R.id.goods_detail_from);
        toTextView = (TextView)findViewById(R.id.goods_detail_to);
        expectPrice = (TextView)findViewById(R.id.goods_detail_expect_price);
        actualPrice = (TextView)findViewById(R.id.goods_detail_actual_price);
        requiredLeaveTime = (TextView)findViewById(R.id.goods_detail_required_leave_time);
        requiredTruckType = (TextView)findViewById(R.id.goods_detail_require_truck_type);
        requiredTruckLength = (TextView)findViewById(R.id.goods_detail_required_truck_length);
        goodsName = (TextView)findViewById(R.id.goods_detail_goods_name);
        goodsWeight = (TextView)findViewById(R.id.goods_detail_weight);
        goodsVolume = (TextView)findViewById(R.id.goods_detail_volume);


    }

    private void registerUI(){
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.goods_detail_back:
                AppInfo.finish(this);
                break;
        }
    }

    /**
     * Numeric fields count as known only when strictly greater than 0. For example, volume 3.5
     * shows CharSequenceUtil.toString(3.5f) followed by the cubic-metre unit, while 0 or a
     * negative value shows 未知. Text fields fall back when TextUtils.isEmpty is true, that is, when
     * they are null or "".
     */
    private void setData(SearchGoodsInfo goodsInfo){
        if(!TextUtils.isEmpty(goodsInfo.getCustomerName())){
            customerName.setText(goodsInfo.getCustomerName());
        }else{
            customerName.setText(CharSequenceUtil.emptyText());
        }

        if(!TextUtils.isEmpty(goodsInfo.getGoodsName())){
            goodsName.setText(goodsInfo.getGoodsName());
        }else{
            // Unlike the customer name, which falls back to CharSequenceUtil.emptyText(), a
            // missing goods name shows the literal 未知.
            goodsName.setText("未知");
        }

        float volume = goodsInfo.getGoodsVolume();
        if(volume > 0){
            goodsVolume.setText(String.format("%s 立方米",CharSequenceUtil.toString(volume)));
        }else{
            goodsVolume.setText("未知");
        }

        float weight = goodsInfo.getGoodsWeight();
        if(weight > 0){
            goodsWeight.setText(String.format("%s 吨",CharSequenceUtil.toString(weight)));
        }else{
            goodsWeight.setText("未知");
        }
        // An empty leave time shows 不限制 rather than an empty-text marker.
        if(!TextUtils.isEmpty(goodsInfo.getRequiredLeaveTime())){
            requiredLeaveTime.setText(goodsInfo.getRequiredLeaveTime());
        }else{
            requiredLeaveTime.setText("不限制");
        }

        // The default is written first and replaced only when TruckType.valueOf maps the code, so
        // an unmapped code leaves 不限制 in place.
        requiredTruckType.setText("不限制");
        int truckType = goodsInfo.getRequiredTruckType();
        TruckType tt = TruckType.valueOf(truckType);
        if(tt != null){
            requiredTruckType.setText(tt.getName());
        }

        // The back-freight value fills the expected-price view. Both price views show 价格面议 for 0
        // or less.
        float backFreight = goodsInfo.getBackFreight();
        if(backFreight > 0){
            expectPrice.setText(String.format("%s 元",CharSequenceUtil.toString(backFreight)));
        }else {
            expectPrice.setText("价格面议");
        }

        // The local variable shadows the actualPrice field, so the view has to be reached through
        // this.actualPrice.
        float actualPrice = goodsInfo.getActualPrice();
        if(actualPrice > 0){
            this.actualPrice.setText(String.format("%s 元",CharSequenceUtil.toString(actualPrice)));
        }else {
            this.actualPrice.setText("价格面议");
        }

        // Length 9.6 shows CharSequenceUtil.toString(9.6f) followed by " 米"; 0 shows 不限制.
        float length = goodsInfo.getRequiredTruckLen();
        if(length > 0){
            requiredTruckLength.setText(String.format("%s 米",CharSequenceUtil.toString(length)));
        }else{
            requiredTruckLength.setText("不限制");
        }

        // A null route leaves both route views as the layout set them. Otherwise each side joins
        // province, city and area with hyphens, so names A, B and C give "A-B-C".
        RoutelineEntity line = goodsInfo.getGoodsLine();
        if(line != null){
            fromTextView.setText(String.format("%s-%s-%s",line.getOrigProvinceName(),line.getOrigCityName(),line.getOrigAreaName()));
            toTextView.setText(String.format("%s-%s-%s",line.getDestProvinceName(),line.getDestCityName(),line.getDestAreaName()));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
