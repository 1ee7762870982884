// A stand-in for the JPush service (the real SDK jar comes from JiGuang, jpush.cn). A plain push
// service on this machine: it keeps whether push is stopped and the device's tags, and answers
// setTags at once with code 0 (success). Messages reach the app as broadcasts carrying EXTRA_MESSAGE.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	private static final String TAG = "JPushInterface";

	private static boolean stopped;
	private static Set<String> tags = new HashSet<String>();

	/** 统计: 页面进入前台 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getName());
	}

	/** 统计: 页面离开前台 */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getName());
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.tags = new HashSet<String>(tags);
		callback.gotResult(0, null, tags);
	}
}
