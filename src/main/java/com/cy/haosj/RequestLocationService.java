/*
 * Starts location updates on the application's shared LocationClient each time the service is
 * started. The location options are applied on every start, but updates begin only when the client
 * exists and CommonConstants.MOBILE_NUMBER is not empty.
 */
package com.cy.haosj;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.location.LocationClient;
import com.cy.haosj.constants.CommonConstants;

/**
 * 请求位置
 */
public class RequestLocationService extends Service {

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		AppInfo app = (AppInfo) getApplication();

		LocationClient locationClient = app.mLocationClient;
		app.setLocationOption();
		if (locationClient != null && !TextUtils.isEmpty(CommonConstants.MOBILE_NUMBER)) {
			locationClient.start();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}
}
