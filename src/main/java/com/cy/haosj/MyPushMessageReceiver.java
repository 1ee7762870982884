/*
 * Handles JPush broadcasts by logging every extra in the intent. For a custom message, it parses
 * the JSON into a PushMessage and, when it has not timed out and its mobile matches the number
 * LoginActivity stored at login, acts on its code. One code starts the location service; the
 * others close all tracked activities and open a chosen screen in a new task. If that screen is
 * already in front, it is left as is. The shared MOBILE_NUMBER and the AppInfo activity list link
 * this receiver to the rest of the app.
 */
package com.cy.haosj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cy.haosj.bean.PushMessage;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.JsonUtil;

public class MyPushMessageReceiver extends BroadcastReceiver {

    /**
     * Log tag for every line this receiver writes.
     */
    public static final String TAG = "==========JIGUANG_PUSH============";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        processMessage(context, bundle);
    }

    private void processMessage(Context context, Bundle bundle) {
        // Every extra is logged; only the EXTRA_MESSAGE key is acted on.
        for (String key : bundle.keySet()) {
            // The notification id is an int extra, so it is read with getInt rather than
            // getString.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                Log.i(TAG, "\nkey:" + key + ", value:" + bundle.getInt(key));
            }
            else {
                Log.i(TAG, "\nkey:" + key + ", value:" + bundle.getString(key));
                if (JPushInterface.EXTRA_MESSAGE.equals(key)) {
                    try {
                        String message = bundle.getString(key);
                        if (!TextUtils.isEmpty(message)) {
                            // The message payload is JSON mapped onto PushMessage.
                            PushMessage pushMessage = JsonUtil.fromJson(message,PushMessage.class);
                            Log.i(TAG,"isMessageTimeout:" + pushMessage.isMessageTimeout());
                            // Timed-out messages are dropped. The mobile check that follows skips
                            // messages for any number other than the one now logged in.
                            if (pushMessage != null && !pushMessage.isMessageTimeout()) {
                                //当前登陆的手机号是否需要接收该信息，需要判断，因为有可能退出后，没有移除mobile tag
                                if (CommonConstants.MOBILE_NUMBER.equals(pushMessage.getMobile())) {
                                    // Used below to skip navigation when the target screen is
                                    // already in front.
                                    Activity current = AppInfo.current(); // 当前Activity

                                    switch (pushMessage.getCode()) {
                                        // Code 10 only starts RequestLocationService; no screen
                                        // changes.
                                        case 10:{
                                            //启动服务，立即回传回传位置信息
                                            Intent serviceIntent = new Intent(context,RequestLocationService.class);
                                            context.startService(serviceIntent);
                                            break;
                                        }
                                        case 20: {
                                            // 打开待报价界面
                                            if (current != null && current.getClass().getName().equals(WaitToPriceActivity.class.getName())) {
                                                break;
                                            }
                                            // All tracked activities are closed before the new
                                            // screen starts; NEW_TASK is needed because the
                                            // receiver's context is not an activity.
                                            AppInfo.finishAll();
                                            Intent intent = new Intent(context, WaitToPriceActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            break;
                                        }
                                        case 30: {
                                            // 打开待装货界面
                                            if (current != null && current.getClass().getName().equals(ToBeLoadedActivity.class.getName())) {
                                                break;
                                            }
                                            AppInfo.finishAll();
                                            Intent intent = new Intent(context, ToBeLoadedActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            break;
                                        }
                                        // Codes 35, 36 and 40 all lead to MainActivity, each with
                                        // the same in-front check.
                                        case 35: {
                                            // 界面跳转到交运完成
                                            if (current != null && current.getClass().getName().equals(MainActivity.class.getName())) {
                                                break;
                                            }
                                            AppInfo.finishAll();
                                            Intent intent = new Intent(context, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            break;
                                        }
                                        case 36: {
                                            // 界面跳转到交运完成
                                            if (current != null && current.getClass().getName().equals(MainActivity.class.getName())) {
                                                break;
                                            }
                                            AppInfo.finishAll();
                                            Intent intent = new Intent(context, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            break;
                                        }
                                        // Code 37 opens TransportingActivity.
                                        case 37: {
                                            // 运输完成
                                            if (current != null && current.getClass().getName().equals(TransportingActivity.class.getName())) {
                                                break;
                                            }
                                            AppInfo.finishAll();
                                            Intent intent = new Intent(context, TransportingActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            break;
                                        }
                                        case 40: {
                                            // 界面跳转到交运完成
                                            if (current != null && current.getClass().getName().equals(MainActivity.class.getName())) {
                                                break;
                                            }
                                            AppInfo.finishAll();
                                            Intent intent = new Intent(context, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            break;
                                        }
                                        // Unknown codes are ignored.
                                        default:
                                            break;
                                    }

                                }
                            }
                        }
                    } catch (Exception ex) {
                        // An exception for this key is logged and the loop goes on to the
                        // remaining extras.
                        Log.e(TAG, ex.getMessage(), ex);
                    }
                }
            }
        }
    }
}
