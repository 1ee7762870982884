/*
 * Shows one SearchGoodsInfo taken from the intent extra "_goodsInfo", and lets the user go on to
 * PriceGoodsActivity with its goods note. onCreate runs initUI, initData and registerUI in that
 * order, because setData writes to the views initUI finds and the price click reads the goodsInfo
 * field that initData sets. Fields are filled with the same fallback rules as the detail screen,
 * except that the goods name and leave time fall back to CharSequenceUtil.emptyText(), and there
 * is no actual-price view.
 */
package com.cy.haosj;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.constants.TruckType;
import com.cy.haosj.util.CharSequenceUtil;

public class GoodsInfoActivity extends BaseAcitvity implements View.OnClickListener{

    /**
     * Set from the "_goodsInfo" extra in initData; it stays null when that extra is absent, and
     * then setData is never called.
     */
    private SearchGoodsInfo goodsInfo;

    private ImageButton backButton;
    /**
     * The only action besides back; it opens PriceGoodsActivity.
     */
    private Button priceButton;

    private TextView fromTextView;
    private TextView toTextView;
    private TextView companyName;
    private TextView requiredLeaveTime;
    private TextView requiredTruckType;
    private TextView requiredTruckLength;
    private TextView expectPrice;
    private TextView goodsName;
    private TextView goodsWeight;
    private TextView goodsVolume;
    private TextView goods_explain;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with AppInfo pairs with the AppInfo.finish call on the back button.
        AppInfo.addActivity(this);
        setContentView(R.layout.goods_info);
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
        backButton = (ImageButton)findViewById(R.id.goods_info_back);
        priceButton = (Button)findViewById(R.id.goods_info_price);
        companyName = (TextView)findViewById(R.id.goods_info_company_name);
        fromTextView = (TextView)findViewById(R.id.goods_info_from);
        toTextView = (TextView)findViewById(R.id.goods_info_to);
        expectPrice = (TextView)findViewById(R.id.goods_info_expect_price);
        requiredLeaveTime = (TextView)findViewById(R.id.goods_info_required_leave_time);
        requiredTruckType = (TextView)findViewById(R.id.goods_info_require_truck_type);
        requiredTruckLength = (TextView)findViewById(R.id.goods_info_required_truck_length);
        goodsName = (TextView)findViewById(R.id.goods_info_goods_name);
        goodsWeight = (TextView)findViewById(R.id.goods_info_weight);
        goodsVolume = (TextView)findViewById(R.id.goods_info_volume);


    }

    private void registerUI(){
        backButton.setOnClickListener(this);
        priceButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.goods_info_back:
                AppInfo.finish(this);
                break;
            // Only the goods note string is forwarded, under "_price_goods_note". It is read from
            // the goodsInfo field that initData filled.
            case R.id.goods_info_price:
                Intent intent = new Intent(this,PriceGoodsActivity.class);
                intent.putExtra("_price_goods_note",goodsInfo.getGoodsNote());
                startActivity(intent);
                break;

        }
    }

    /**
     * Text fields fall back when TextUtils.isEmpty is true, that is, when they are null or "".
     * Numeric fields count only when strictly greater than 0; otherwise a unit-free fallback text
     * is shown.
     */
    private void setData(SearchGoodsInfo goodsInfo){
        if(!TextUtils.isEmpty(goodsInfo.getCustomerName())){
            companyName.setText(goodsInfo.getCustomerName());
        }else{
            companyName.setText(CharSequenceUtil.emptyText());
        }

        if(!TextUtils.isEmpty(goodsInfo.getGoodsName())){
            goodsName.setText(goodsInfo.getGoodsName());
        }else{
            goodsName.setText(CharSequenceUtil.emptyText());
        }

        // For example, volume 3.5 shows CharSequenceUtil.toString(3.5f) followed by the
        // cubic-metre unit, while 0 or a negative value shows 未知.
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
        // A missing leave time shows CharSequenceUtil.emptyText() here, not the 不限制 used for truck
        // type and length.
        if(!TextUtils.isEmpty(goodsInfo.getRequiredLeaveTime())){
            requiredLeaveTime.setText(goodsInfo.getRequiredLeaveTime());
        }else{
            requiredLeaveTime.setText(CharSequenceUtil.emptyText());
        }

        // The required truck type in goodsInfo; a code that TruckType.valueOf does not map shows
        // 不限制.
        TruckType truckType = TruckType.valueOf(goodsInfo.getRequiredTruckType());
        requiredTruckType.setText(truckType != null ? truckType.getName() : "不限制");

        // The back-freight value is what fills the expected-price view; 0 or less shows 价格面议.
        float backFreight = goodsInfo.getBackFreight();
        if(backFreight > 0){
            expectPrice.setText(String.format("%s 元",CharSequenceUtil.toString(backFreight)));
        }else {
            expectPrice.setText("价格面议");
        }

        // Length 9.6 shows CharSequenceUtil.toString(9.6f) followed by " 米"; 0 or less shows 不限制.
        float length = goodsInfo.getRequiredTruckLen();
        if(length > 0){
            requiredTruckLength.setText(String.format("%s 米",CharSequenceUtil.toString(length)));
        }else{
            requiredTruckLength.setText("不限制");
        }

        // A null route leaves both route views as the layout set them. Otherwise each side reads
        // province-city-area, so names A, B and C give "A-B-C".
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
