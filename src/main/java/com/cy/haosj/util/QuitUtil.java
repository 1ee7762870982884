/*
 * Implements press-twice-to-exit. The first call shows a warning toast and opens a window of time
 * milliseconds (3000). A second call inside that window exits the app, clears
 * CommonConstants.MOBILE_NUMBER and stops JPush delivery.
 */
package com.cy.haosj.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.cy.haosj.AppInfo;
import com.cy.haosj.R;
import com.cy.haosj.constants.CommonConstants;

public class QuitUtil {

	private static int time = 3000;
	private static boolean isAgain = false;

	/**
	 * The no-argument Handler binds to the Looper of the thread that loads this class; its message
	 * closes the exit window by resetting isAgain.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAgain)
				isAgain = false;
		}
	};

	public static void quitProgram(Activity activity) {
		if (!isAgain) {
			isAgain = true;
			Toast.makeText(activity, activity.getString(R.string.quit_warn), Toast.LENGTH_SHORT).show();
			// The background sleep keeps the UI thread free, and the empty message then resets
			// isAgain after the window ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			AppInfo.exit(activity);
			CommonConstants.MOBILE_NUMBER = null;
			
			//退出应用程序, 不接收推送
			JPushInterface.stopPush(activity);
		}
	}
}
