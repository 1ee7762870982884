/*
 * Shows one finished transport record, passed in as a TransHistoryInfo extra under
 * "_trans_history". onCreate binds the views, fills them from the extra and then wires the back
 * button. Fields missing from the record keep whatever the layout shows, except the rating image,
 * which is always set once the record exists.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.TransHistoryInfo;

/**
 * 承运明细界面
 */
public class TransDetailActivity extends BaseAcitvity implements
        View.OnClickListener {

    private ImageButton backButton;

    private TextView from;

    private TextView to;

    private TextView companyName;

    private TextView goodsName;

    private TextView weightVolume;

    private TextView actualLeaveTime;

    private TextView actualArriveTime;

    private TextView actualPrice;

    private TextView commentContent;

    private ImageView commentDegree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.addActivity(this);
        setContentView(R.layout.transport_detail);
        initUI();
        intiData();
        registerUI();
    }

    @SuppressLint("ResourceAsColor")
    private void intiData() {

        Intent intent = getIntent();

        // Nothing is filled when the intent or the extra is missing, so the layout's default texts
        // remain.
        if (intent != null) {
            TransHistoryInfo info = (TransHistoryInfo) intent
                    .getSerializableExtra("_trans_history");
            if (info != null) {

                // Each end of the route joins province, city and area with " - ", for example 广东 -
                // 深圳 - 南山; both lines are skipped when there is no route line.
                if (info.getRouteline() != null) {
                    RoutelineEntity r = info.getRouteline();

                    from.setText(String.format("%s - %s - %s",
                            r.getOrigProvinceName(), r.getOrigCityName(),
                            r.getOrigAreaName()));

                    to.setText(String.format("%s - %s - %s",
                            r.getDestProvinceName(), r.getDestCityName(),
                            r.getDestAreaName()));

                }

                if (!TextUtils.isEmpty(info.getCustomerName())) {
                    companyName.setText(info.getCustomerName());
                }

                if (!TextUtils.isEmpty(info.getGoodsName())) {
                    goodsName.setText(info.getGoodsName());
                }

                // Weight and volume are always written, even when zero; with String.valueOf, a
                // weight that prints as 5 and a volume that prints as 20 read "5 吨 / 20 方".
                weightVolume.setText(String.format("%s 吨 / %s 方",
                        String.valueOf(info.getGoodsWeight()),
                        String.valueOf(info.getGoodsVolume())));
                if (!TextUtils.isEmpty(info.getActualLeaveTime())) {
                    actualLeaveTime.setText(info.getActualLeaveTime());
                }
                if (!TextUtils.isEmpty(info.getActualArriveTime())) {
                    actualArriveTime.setText(info.getActualArriveTime());
                }
                // A price of zero or less leaves the layout's text in place.
                if (info.getActualPrice() > 0) {
                    actualPrice.setText(String.format("%s 元",
                            String.valueOf(info.getActualPrice())));
                }

                // The neutral image is the default; only a trimmed 好评 or 差评 selects another, so
                // blank or unknown rating text also shows the neutral one.
                int drawableId = R.drawable.zhong_ping;
                if (!TextUtils.isEmpty(info.getCommentDegree())) {

                    if ("好评".equals(info.getCommentDegree().trim())) {
                        drawableId = R.drawable.hao_ping;
                    } else if ("差评".equals(info.getCommentDegree().trim())) {
                        drawableId = R.drawable.cha_ping;
                    }
                }

                commentDegree.setImageResource(drawableId);
                if (!TextUtils.isEmpty(info.getCommentContent())) {
                    commentContent.setText(info.getCommentContent());
                }
            }
        }
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        backButton = (ImageButton) findViewById(R.id.trans_detail_back);
        from = (TextView) findViewById(R.id.trans_detail_from);
        to = (TextView) findViewById(R.id.trans_detail_to);
        companyName = (TextView) findViewById(R.id.trans_detail_company_name);
        goodsName = (TextView) findViewById(R.id.trans_detail_goods_name);
        weightVolume = (TextView) findViewById(R.id.trans_detail_weight_volume);
        actualLeaveTime = (TextView) findViewById(R.id.trans_detail_leave_time);
        actualArriveTime = (TextView) findViewById(R.id.trans_detail_arrive_time);
        actualPrice = (TextView) findViewById(R.id.trans_detail_actual_price);
        commentContent = (TextView) findViewById(R.id.trans_detail_comment_content);
        commentDegree = (ImageView) findViewById(R.id.trans_detail_comment_degree);
    }

    /**
     * 注册事件处理
     */
    private void registerUI() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.trans_detail_back:
            // Back closes the screen through AppInfo.finish, the counterpart of the addActivity
            // call in onCreate.
            AppInfo.finish(this);
            break;
        default:
            break;
        }
    }
}
