/*
 * Shows the shipment a driver is about to load and lets the driver confirm loading, call the
 * shipper, or dial a service number. Goods come either from a SearchGoodsInfo extra read in
 * onCreate or, when that is absent, from a matchedGoods request started in onResume. Each server
 * call (matchedGoods, callTruck, truckLoaded) runs on its own thread and never touches views; it
 * posts a message code that the handler turns into UI changes. setUIData fills the views, keeps
 * the transport id as the load button's tag and the shipper mobile in contactMobile, then ends the
 * loading state. An error code of -1 from any call leads to the login screen.
 */
package com.cy.haosj;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.bean.MatchedGoodsResult;
import com.cy.haosj.bean.RegisterType;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.CharSequenceUtil;
import com.cy.haosj.util.QuitUtil;
import com.cy.haosj.util.UIHelper;

/**
 * 待装车引导界面
 * 
 */
public class ToBeLoadedActivity extends BaseAcitvity implements
        View.OnClickListener {

    private static final String TAG = "ToBeLoadedActivity";

    /** 请求数据失败 */
    private static final int MESSAGE_CODE_MATCHED_GOODS_FAIL = 0x06;

    /** 请求数据成功 */
    private static final int MESSAGE_CODE_MATCHED_GOODS_SUCCESS = 0x05;

    /** 提交装车请求成功 */
    private static final int MESSAGE_CODE_LOADED_SUCCESS = 0x04;

    /** 提交装车请求失败 */
    private static final int MESSAGE_CODE_LOADED_FAIL = 0x03;

    /** 呼叫车主成功*/
    private static final int MESSAGE_CODE_CALL_TRUCK_SUCCESS = 0x07;

    /** 呼叫车主失败 */
    private static final int MESSAGE_CODE_CALL_TRUCK_FAIL = 0x08;

    private LinearLayout layoutContent;

    /** 货源信息布局 */
    private LinearLayout layoutRoute;

    private Button latestGoodsButton;

    private Button centrolButton;

    private Button btnContactCustomer;

    private Button btnContactContact;

    /** 装货按钮 */
    private Button btnLoaded;

    private TextView tvFrom;

    private TextView tvTo;

    private TextView tvLeaveTime;

    private TextView tvCompanyName;

    private TextView tvCustomerName;

    /** 加载数据显示View */
    private TextView tvLoading;

    /** 联系货主方式 */
    private String contactMobile;

    private ProgressDialog progress;

    private SearchGoodsInfo goods;

    /**
     * Created on the activity's thread, so worker threads post results here instead of updating
     * views themselves; msg.what selects the reaction and msg.obj carries the payload where one is
     * sent.
     */
    private Handler handler = new Handler() {

        // Dismisses the dialog opened by truckLoaded if it is still showing; the null check covers
        // messages that arrive before any load submission has created it.
        private void clearProgress() {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // On a successful load submission, the prompt's button opens TransportingActivity and
            // finishes this screen through AppInfo so it does not stay underneath.
            case MESSAGE_CODE_LOADED_SUCCESS:
                clearProgress();

                UIHelper.customerPromptDialog(ToBeLoadedActivity.this,
                        "提交请求成功", "感谢您承运好司机平台货源，好司机温馨提醒您安全行车，一路顺风",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                startActivity(new Intent(
                                        ToBeLoadedActivity.this,
                                        TransportingActivity.class));
                                AppInfo.finish(ToBeLoadedActivity.this);
                            }
                        });

                break;
            // Besides "登陆界面", the only other choice is "重新请求", which submits truckLoaded again.
            case MESSAGE_CODE_LOADED_FAIL:
                // Choosing the login option starts LoginActivity and then closes all activities
                // registered with AppInfo.
                clearProgress();
                UIHelper.customerConfirmDialog(ToBeLoadedActivity.this,
                        "请求数据失败", "是否重新请求数据?", "登陆界面",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                startActivity(new Intent(
                                        ToBeLoadedActivity.this,
                                        LoginActivity.class));
                                AppInfo.finishAll();
                            }
                        }, "重新请求",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                // The retry goes back through onClick, which reads the transport
                                // id again from btnLoaded's tag, so it resubmits only while that
                                // tag is still set.
                                btnLoaded.performClick();
                            }
                        });
                break;
            case MESSAGE_CODE_MATCHED_GOODS_SUCCESS:
                // Storing the fetched goods lets later resumes and the route-detail tap reuse them
                // without another request.
                goods = (SearchGoodsInfo) msg.obj;
                setUIData(goods);
                break;
            case MESSAGE_CODE_MATCHED_GOODS_FAIL:
                String error = (String) msg.obj;
                String tip = "数据加载失败";
                // For example, an error message "超时" becomes "数据加载失败:超时,点击重新获取数据"; a null or empty
                // message, as sent after an exception or a null result, gives the fixed text
                // instead.
                if (TextUtils.isEmpty(error)) {
                    error = "数据加载失败,点击重新获取数据";
                } else {
                    error = tip + ":" + error + ",点击重新获取数据";
                }
                tvLoading.setText(error);
                // A true tag arms tvLoading for the retry branch in onClick, which sets it back to
                // false, so further taps are ignored until the next failure.
                tvLoading.setTag(true);
                break;
            case MESSAGE_CODE_CALL_TRUCK_FAIL:
                Toast.makeText(ToBeLoadedActivity.this, "业务繁忙，请稍后",
                        Toast.LENGTH_SHORT).show();
                break;
            case MESSAGE_CODE_CALL_TRUCK_SUCCESS:
                // Reached only after the callTruck request succeeds; the mobile is checked again
                // here before dialing with ACTION_CALL.
                if (!TextUtils.isEmpty(contactMobile)) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + contactMobile)));
                } else {
                    Toast.makeText(ToBeLoadedActivity.this, "货主联系方式为空",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            // Sent by each of the three workers when a failed result carries error code -1; it
            // closes any progress dialog and hands off to the login screen.
            case 9527:
                clearProgress();
                // 跳转登录界面
                UIHelper.sendAppLoginUI(ToBeLoadedActivity.this);
                break;
            default:
                break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with AppInfo is what lets AppInfo.finish and AppInfo.finishAll close this
        // screen later.
        AppInfo.addActivity(this);
        setContentView(R.layout.to_be_loaded);

        setupUI();
        registerUI();

        // Goods passed by the caller under "_goodsInfo" let onResume skip the network request;
        // when the extra is absent, goods stays null and onResume fetches it.
        goods = (SearchGoodsInfo) getIntent().getSerializableExtra(
                "_goodsInfo");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume first switches to the loading view, hiding the content and disabling the
        // buttons; setUIData reverses this, either right away or once the matchedGoods reply
        // arrives.
        setLoading(true);
        if (goods != null) {
            setUIData(goods);
        } else {
            requestData();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to QuitUtil.quitProgram instead of the default finish.
        QuitUtil.quitProgram(this);
    }

    /**
     * 设置view
     */
    private void setupUI() {
        layoutContent = (LinearLayout) findViewById(R.id.to_be_loaded_content);
        layoutRoute = (LinearLayout) findViewById(R.id.to_be_loaded_route_layout);

        tvFrom = (TextView) findViewById(R.id.to_be_loaded_from);
        tvTo = (TextView) findViewById(R.id.to_be_loaded_to);
        tvLeaveTime = (TextView) findViewById(R.id.to_be_loaded_leave_time);
        tvCompanyName = (TextView) findViewById(R.id.to_be_loaded_company_name);
        tvCustomerName = (TextView) findViewById(R.id.to_be_loaded_customer_name);
        tvLoading = (TextView) findViewById(R.id.to_be_loaded_loading);

        btnLoaded = (Button) findViewById(R.id.to_be_loaded_loaded);
        btnContactCustomer = (Button) findViewById(R.id.to_be_loaded_contact_customer);
        btnContactContact = (Button) findViewById(R.id.to_be_loaded_contact_contact);
        latestGoodsButton = (Button) findViewById(R.id.title_button_latest_goods);
        centrolButton = (Button) findViewById(R.id.title_button_driver);
    }

    /**
     * 注册事件响应
     */
    private void registerUI() {
        btnContactContact.setOnClickListener(this);

        //注册联系货主的处理事件
        btnContactCustomer.setOnClickListener(this);
        centrolButton.setOnClickListener(this);
        latestGoodsButton.setOnClickListener(this);
        // Tapping the route block opens the goods detail, but only once goods is set.
        layoutRoute.setOnClickListener(this);

        // tvLoading reacts only when its tag is true, which happens after a failed load.
        tvLoading.setOnClickListener(this);

        //注册点击开始装货事件
        btnLoaded.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_button_driver:
            startActivity(new Intent(ToBeLoadedActivity.this,
                    PersonCentrolActivity.class));

            overridePendingTransition(R.anim.anim_enter2, R.anim.anim_exit2);
            break;
        case R.id.title_button_latest_goods:
            Intent latestGoods = new Intent(ToBeLoadedActivity.this,
                    LatestGoodsActivity.class);
            latestGoods.putExtra("_goods_transporting", true);

            latestGoods.putExtra("_driver_register_type",
                    RegisterType.PC_AUDITED.getType());

            startActivity(latestGoods);

            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);

            
            break;
        case R.id.to_be_loaded_route_layout:
            if (goods != null) {
                Intent detailIntent = new Intent(ToBeLoadedActivity.this,
                        GoodsDetailActivity.class);

                detailIntent.putExtra("_goodsInfo", goods);

                startActivity(detailIntent);
            }
            break;
        case R.id.to_be_loaded_loaded:
            // The tag holds the transport id that setUIData stores when the id is positive; a null
            // tag means no valid transport, so the tap does nothing.
            Object tag = btnLoaded.getTag();

            if (tag != null) {
                int id = (Integer) tag;

                truckLoaded(id);
            }
            break;
        case R.id.to_be_loaded_contact_customer:
            // Calling the shipper first goes through the callTruck request; the phone call itself
            // starts only when the success message arrives.
            if (!TextUtils.isEmpty(contactMobile)) {
                callTruck();
            } else {
                Toast.makeText(ToBeLoadedActivity.this, "货主联系方式为空",
                        Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.to_be_loaded_contact_contact:
            // The service number is dialed right away with ACTION_CALL, with no server round trip.
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + CommonConstants.CONTACT_PHONE));
            startActivity(intent);
            break;
        case R.id.to_be_loaded_loading:
            // Read as a Boolean because the tag stays null until the first failure; null and false
            // both ignore the tap.
            Boolean clickable = (Boolean) tvLoading.getTag();
            if (clickable != null && clickable) {
                tvLoading.setTag(false);
                tvLoading.setText("数据重新加载中,请稍后...");
                requestData();
            }
            break;
        default:
            break;
        }

    }

    /**
     * 设置是否正在加载数据
     * 
     * @param loading
     *            正在加载数据
     */
    private void setLoading(boolean loading) {
        setLoading(loading, "数据加载中...");
    }


    /**
     * 请求装车列表
     */
    private void requestData() {
        // If getAppInfoForAction returns null, no request is made and the loading text stays on
        // screen.
        AppInfo app = CommonConstants.getAppInfoForAction(this);

        if (app != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A successful result sends its goods to the handler. A failed result with
                        // code -1 goes to login. Any other failure, a null result or an exception
                        // ends in the retry text.
                        MatchedGoodsResult result = app.matchedGoods();
                        if (result != null) {
                            if (result.isSuccess()) {
                                handler.obtainMessage(
                                        MESSAGE_CODE_MATCHED_GOODS_SUCCESS,
                                        result.getGoodsInfo()).sendToTarget();
                            } else {
                                if (result.getErrorCode() == -1) {
                                    handler.sendEmptyMessage(9527);
                                } else {
                                    handler.obtainMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL,result.getErrorMessage()).sendToTarget();
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        handler.sendEmptyMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL);
                    }

                }
            }).start();
        }
    }

    /**
     * 呼叫车主
     */
    private void callTruck(){
        AppInfo appInfo = CommonConstants.getAppInfoForAction(this);

        if (appInfo != null) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                   try{
                       // The handler answers any failure message with a fixed busy toast and dials
                       // contactMobile on success.
                       CommonResult result = appInfo.callTruck();

                       if (result != null) {
                           if (result.isSuccess()) {
                               handler.sendEmptyMessage(MESSAGE_CODE_CALL_TRUCK_SUCCESS);
                           } else {
                               if(result.getErrorCode() == -1){
                                   handler.sendEmptyMessage(9527);
                               }else{
                                   handler.obtainMessage(MESSAGE_CODE_CALL_TRUCK_FAIL,result.getErrorMessage()).sendToTarget();
                               }
                           }
                       }
                   }catch(Exception ex){
                       Log.e(TAG, ex.getMessage(), ex);
                       handler.obtainMessage(MESSAGE_CODE_CALL_TRUCK_FAIL, ex.getMessage()).sendToTarget();
                   }

                }
            }).start();
        }
    }

    /**
     * 提交装车请求
     * 
     * @param transportId
     */
    private void truckLoaded(final int transportId) {

        final AppInfo app = CommonConstants.getAppInfoForAction(this);

        if (app != null) {

            // The dialog cannot be cancelled, so the driver waits for the reply; every outcome of
            // the thread below posts a message whose handler dismisses it.
            progress = ProgressDialog.show(this, null, "数据请求中,请稍后...");
            progress.setCancelable(false);

            new Thread() {
                public void run() {
                    try {
                        CommonResult result = app.truckLoaded(transportId);

                        if (result != null) {
                            if (result.isSuccess()) {
                                handler.sendEmptyMessage(MESSAGE_CODE_LOADED_SUCCESS);
                            } else {
                                if(result.getErrorCode() == -1){
                                    handler.sendEmptyMessage(9527);
                                }else{
                                    handler.obtainMessage(MESSAGE_CODE_LOADED_FAIL,result.getErrorMessage()).sendToTarget();
                                }
                            }
                        } else {
                            handler.obtainMessage(MESSAGE_CODE_LOADED_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, ex.getMessage(), ex);
                        handler.obtainMessage(MESSAGE_CODE_LOADED_FAIL,ex.getMessage()).sendToTarget();
                    }
                }
            }.start();
        }
    }

    /**
     * 设置界面数据
     * 
     * @param goodsInfo
     */
    private void setUIData(SearchGoodsInfo goodsInfo) {
        // Blank customer and company names become CharSequenceUtil.emptyText, and a blank leave
        // time becomes 未知, so text from earlier goods is always overwritten.
        if (!TextUtils.isEmpty(goodsInfo.getCustomerName())) {
            tvCustomerName.setText(goodsInfo.getCustomerName());
        } else {
            tvCustomerName.setText(CharSequenceUtil.emptyText());
        }

        if (!TextUtils.isEmpty(goodsInfo.getCompanyName())) {
            tvCompanyName.setText(goodsInfo.getCompanyName());
        } else {
            tvCompanyName.setText(CharSequenceUtil.emptyText());
        }

        if (!TextUtils.isEmpty(goodsInfo.getRequiredLeaveTime())) {
            tvLeaveTime.setText(goodsInfo.getRequiredLeaveTime());
        } else {
            tvLeaveTime.setText("未知");
        }

        // A positive id is stored as the tag that onClick reads; an id of zero or less clears the
        // tag, so a tap submits nothing.
        int transportId = goodsInfo.getTransportId();

        if (transportId > 0) {
            btnLoaded.setEnabled(true);
            btnLoaded.setTag(transportId);
        } else {
            btnLoaded.setEnabled(false);
            btnLoaded.setTag(null);
        }

        // An empty mobile leaves contactMobile unchanged, so a number from earlier goods can still
        // be used.
        if (!TextUtils.isEmpty(goodsInfo.getContactMobile())) {
            contactMobile = goodsInfo.getContactMobile();
        }

        // A missing route line is treated as expired transport data: the prompt sends the driver
        // to LoginActivity and closes every registered activity.
        RoutelineEntity line = goodsInfo.getGoodsLine();
        if (line != null) {
            tvFrom.setText(String.format("%s-%s-%s", line.getOrigProvinceName(),
                    line.getOrigCityName(), line.getOrigAreaName()));

            tvTo.setText(String.format("%s-%s-%s", line.getDestProvinceName(),
                    line.getDestCityName(), line.getDestAreaName()));
        } else {
            UIHelper.customerPromptDialog(this, "承运信息已失效", "承运信息已失效,请重新登陆",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startActivity(new Intent(ToBeLoadedActivity.this,
                                    LoginActivity.class));
                            AppInfo.finishAll();
                        }
                    });
        }

        // The loading state ends only after the views hold the new data.
        setLoading(false);
    }

    /**
     * Exactly one of tvLoading and layoutContent is visible at a time, and the buttons are enabled
     * only while the content shows.
     */
    private void setLoading(boolean loading, String message) {
        tvLoading.setText(message);
        tvLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
        layoutContent.setVisibility(loading ? View.GONE : View.VISIBLE);

        enableUI(!loading);
    }

    /**
     * ui是否可用
     * 
     * @param enabled
     *            可用标识
     */
    private void enableUI(boolean enabled) {
        // Both the title buttons and the action buttons are covered, so nothing can be started
        // while data is loading.
        btnContactContact.setEnabled(enabled);
        btnLoaded.setEnabled(enabled);
        btnContactCustomer.setEnabled(enabled);
        latestGoodsButton.setEnabled(enabled);
        centrolButton.setEnabled(enabled);
        layoutContent.setEnabled(enabled);
    }
}
