/*
 * Serves as the application object: it keeps a static, ordered list of open activities, owns one
 * LocationClient whose listener uploads each fix, and wraps every server call. Each request method
 * hands name/value pairs to the private post helper, or to HttpClientUtil.postMultipart when photo
 * files go along, and JsonUtil turns the JSON reply into a result bean. The session cookie and the
 * login check come from HttpClientUtil and CommonConstants.MOBILE_NUMBER, not from fields here.
 */
package com.cy.haosj;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cy.haosj.bean.CancelSearchGoodsResult;
import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.bean.DriverDetailResult;
import com.cy.haosj.bean.DriverInfo;
import com.cy.haosj.bean.HistoryResult;
import com.cy.haosj.bean.LatestGoodsResult;
import com.cy.haosj.bean.LatestUpdateResult;
import com.cy.haosj.bean.LoginResult;
import com.cy.haosj.bean.MatchedGoodsResult;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.RoutelineResult;
import com.cy.haosj.constants.ActionURL;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.HttpClientUtil;
import com.cy.haosj.util.JsonUtil;
import com.zaltenix.model.WeizhangResult;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序: 管理打开的Activity, 上传位置的定位客户端, 以及所有访问服务器的接口(在后台线程调用)
 */
public class AppInfo extends Application {

	private static final String TAG = AppInfo.class.getName();

	/** 打开的Activity, 按打开的顺序 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	/** 上传当前位置的定位客户端(RequestLocationService启动它) */
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// One client per process, configured before the listener is registered; onCreate never
		// calls start(), so no fixes arrive until a caller starts it.
		mLocationClient = new LocationClient(this);
		setLocationOption();
		// Fires once per scan span (60000 ms, see setLocationOption); a null fix or an empty
		// MOBILE_NUMBER sends nothing.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(final BDLocation location) {
				// 登录后才上传, 网络访问放到后台线程
				if (location != null && !TextUtils.isEmpty(CommonConstants.MOBILE_NUMBER)) {
					// A new thread per fix, because post blocks on HTTP up to HttpClientUtil's
					// timeouts; failures are only logged, so a lost upload is never retried.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Coordinates are in the bd09ll system set in setLocationOption; a
								// null cityCode or address is dropped from the form by
								// HttpClientUtil.post.
								CommonResult result = post(ActionURL.URL_ACTION_UPLOAD_LOCATION, CommonResult.class,
										"longitude", location.getLongitude(), "latitude", location.getLatitude(),
										"cityCode", location.getCityCode(), "address", location.getAddrStr());
								if (result == null || !result.isSuccess()) {
									Log.w(TAG, "上传位置失败:" + (result == null ? null : result.getErrorMessage()));
								}
							} catch (Exception ex) {
								Log.e(TAG, ex.getMessage(), ex);
							}
						}
					}).start();
				}
			}
		});
	}

	/**
	 * The list is static and unsynchronized, and the same activity added twice is stored twice;
	 * entries stay until finish or finishAll removes them.
	 */
	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * Removes before finishing so current() stops seeing it; List.remove drops only the first
	 * equal entry.
	 */
	public static void finish(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	/**
	 * Finishes in opening order, then empties the list in one step rather than removing inside the
	 * loop.
	 */
	public static void finishAll() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	/** 退出程序: 关闭所有Activity(不结束进程) */
	public static void exit(Activity activity) {
		// The caller is finished as well, which covers an activity that never called addActivity.
		finishAll();
		activity.finish();
	}

	/** 当前Activity: 最后打开且还没有关闭的, 没有时为null */
	public static Activity current() {
		// Walks from the newest entry back past finishing or destroyed ones; with [A, B] and B
		// finishing, A is returned.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}
		return null;
	}

	public void setLocationOption() {
		setLocationOption(mLocationClient);
	}

	/**
	 * Static so any LocationClient can take the same settings; address lookup is what fills
	 * getAddrStr and getCityCode in the upload.
	 */
	public static void setLocationOption(LocationClient client) {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");//百度经纬度坐标
		option.setScanSpan(60000);//定位间隔(毫秒)
		option.setIsNeedAddress(true);
		client.setLocOption(option);
	}

	public PackageInfo getPackageInfo() {
		try {
			// The app's own package is always installed, so the checked exception is rethrown
			// unchecked.
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 取服务器上的图片, 缩放到width x height以内; 为0的一边按比例 */
	public Bitmap getImage(String path, int width, int height) throws IOException {
		// path is URL-encoded for the query; width and height go out as decimal numbers.
		// decodeByteArray returns null when the bytes are not an image.
		byte[] data = HttpClientUtil.get(ActionURL.URL_ACTION_GET_IMAGE + "?path=" + URLEncoder.encode(path, "UTF-8")
				+ "&width=" + width + "&height=" + height);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 提交表单, 把应答的JSON转换成type; params为名称和值交替 */
	private static <T> T post(String url, Class<T> type, Object... params) throws IOException {
		// HttpClientUtil.post drops pairs whose value is null, so an optional argument passed as
		// null is simply not sent.
		return JsonUtil.fromJson(HttpClientUtil.post(url, params), type);
	}

	/** 要上传的照片文件, 没有选择时为null(不上传) */
	private static File file(String path) {
		// A null or empty path gives null, and postMultipart skips null values, so that photo part
		// is absent.
		return TextUtils.isEmpty(path) ? null : new File(path);
	}

	public LoginResult login(String mobile, String password) throws IOException {
		// Nothing here stores the session id; HttpClientUtil.setSessionId must receive it before
		// later requests carry the cookie.
		return post(ActionURL.URL_ACTION_LOGIN, LoginResult.class, "mobile", mobile, "password", password);
	}

	public CommonResult logout() throws IOException {
		// Needs no parameters: the server knows the driver from the JSESSIONID cookie
		// HttpClientUtil adds.
		return post(ActionURL.URL_ACTION_LOGOUT, CommonResult.class);
	}

	public LatestUpdateResult latestUpdateInfo() throws IOException {
		return post(ActionURL.URL_ACTION_LATEST_UPDATE_INFO, LatestUpdateResult.class);
	}

	public DriverDetailResult driverDetail() throws IOException {
		return post(ActionURL.URL_ACTION_DRIVER_DETAIL, DriverDetailResult.class);
	}

	/** 修改司机信息; 照片路径为空的不上传(服务器保留原来的照片) */
	public CommonResult driverUpdate(DriverInfo driver, List<RoutelineEntity> routelines, String truckPhoto,
			String driverIdPhoto, String driverCardPhoto) throws IOException {
		// Boxed DriverInfo fields that are null are skipped like unselected photos; id is a
		// primitive int and always goes out, as 0 when unset. routelines travels as one JSON text
		// part.
		return JsonUtil.fromJson(HttpClientUtil.postMultipart(ActionURL.URL_ACTION_DRIVER_UPDATE,
				"id", driver.getId(), "driverMobile", driver.getDriverMobile(), "driverName", driver.getDriverName(),
				"truckNum", driver.getTruckNum(), "truckType", driver.getTruckType(),
				"residentPlace", driver.getResidentPlace(), "residentAreaCode", driver.getResidentAreaCode(),
				"truckLength", driver.getTruckLength(), "loadingWeight", driver.getLoadingWeight(),
				"driverIdNum", driver.getDriverIdNum(), "registerType", driver.getRegisterType(),
				"routelines", JsonUtil.toJson(routelines), "truckPhoto", file(truckPhoto),
				"driverIdPhoto", file(driverIdPhoto), "driverCardPhoto", file(driverCardPhoto)), CommonResult.class);
	}

	/** 司机在线注册(不需要登录) */
	public CommonResult addDriverOnline(String driverMobile, String driverName, String truckNum, String driverPlace,
			int areaCode, float truckLen, float loadingWeight, int truckType, String truckPhoto,
			String driverCardPhoto, String driverIdPhoto) throws IOException {
		// Primitive numbers are always sent, floats as String.valueOf gives them, e.g. 4.2 for
		// 4.2f; only the photos can be left out.
		return JsonUtil.fromJson(HttpClientUtil.postMultipart(ActionURL.URL_ACTION_ADD_DRIVER_ONLINE,
				"driverMobile", driverMobile, "driverName", driverName, "truckNum", truckNum,
				"driverPlace", driverPlace, "areaCode", areaCode, "truckLen", truckLen,
				"loadingWeight", loadingWeight, "truckType", truckType, "truckPhoto", file(truckPhoto),
				"driverCardPhoto", file(driverCardPhoto), "driverIdPhoto", file(driverIdPhoto)), CommonResult.class);
	}

	/** 司机的常跑路线 */
	public RoutelineResult routeline() throws IOException {
		return post(ActionURL.URL_ACTION_ROUTELINE, RoutelineResult.class);
	}

	/** 提交找货请求, 代码为0表示不限 */
	public CommonResult searchGoods(String startTime, int origProvince, int destProvince, int origCity, int destCity,
			int origArea, int destArea, boolean back) throws IOException {
		// Every code is sent even when 0, and back goes out as true or false.
		return post(ActionURL.URL_ACTION_SEARCH_GOODS, CommonResult.class, "startTime", startTime,
				"origProvince", origProvince, "destProvince", destProvince, "origCity", origCity, "destCity", destCity,
				"origArea", origArea, "destArea", destArea, "back", back);
	}

	/** 司机当前的找货信息 */
	public MatchedGoodsResult matchedGoods() throws IOException {
		return post(ActionURL.URL_ACTION_MATCHED_GOODS, MatchedGoodsResult.class);
	}

	public CancelSearchGoodsResult cancelSearchGoods() throws IOException {
		return post(ActionURL.URL_ACTION_CANCEL_SEARCH_GOODS, CancelSearchGoodsResult.class);
	}

	/** 最新货源的一页, page从1开始 */
	public LatestGoodsResult latestGoods(boolean effective, boolean recommend, int origProvince, int origCity,
			int destProvince, int destCity, int page) throws IOException {
		return post(ActionURL.URL_ACTION_LATEST_GOODS_INFO, LatestGoodsResult.class, "effective", effective,
				"recommend", recommend, "origProvince", origProvince, "origCity", origCity,
				"destProvince", destProvince, "destCity", destCity, "page", page);
	}

	public CommonResult offerPrice(float price, int goodsId) throws IOException {
		// price is sent as String.valueOf(float), e.g. 1500.0 for 1500f.
		return post(ActionURL.URL_ACTION_OFFER_PRICE, CommonResult.class, "price", price, "goodsId", goodsId);
	}

	/** 联系货主 */
	public CommonResult callTruck() throws IOException {
		return post(ActionURL.URL_ACTION_CALL_TRUCK, CommonResult.class);
	}

	/** 放弃运输 */
	public CommonResult cancelTransport() throws IOException {
		return post(ActionURL.URL_ACTION_CANCEL_TRANSPORT, CommonResult.class);
	}

	/** 已装货 */
	public CommonResult truckLoaded(int transportId) throws IOException {
		return post(ActionURL.URL_ACTION_TRUCK_LOADED, CommonResult.class, "transportId", transportId);
	}

	/** 已卸货 */
	public CommonResult verifyUpload() throws IOException {
		return post(ActionURL.URL_ACTION_VERIFY_UPLOAD, CommonResult.class);
	}

	/** 运输记录的一页, page从1开始 */
	public HistoryResult transHistory(int page) throws IOException {
		return post(ActionURL.URL_ACTION_TRANS_HISTORY, HistoryResult.class, "page", page);
	}

	public CommonResult passwordUpdate(String oldPassword, String newPassword) throws IOException {
		return post(ActionURL.URL_ACTION_PASSWORD_UPDATE, CommonResult.class, "oldPassword", oldPassword,
				"newPassword", newPassword);
	}

	/** 忘记密码时发送短信验证码 */
	public CommonResult forgetMsgVerify(String mobile) throws IOException {
		return post(ActionURL.URL_ACTION_VERIFY_MESSAGE, CommonResult.class, "mobile", mobile);
	}

	public CommonResult passwordForget(String verifyCode, String mobile, String password) throws IOException {
		// The SMS code comes from forgetMsgVerify for the same mobile.
		return post(ActionURL.URL_ACTION_PASSWORD_FORGET, CommonResult.class, "verifyCode", verifyCode,
				"mobile", mobile, "password", password);
	}

	/** 意见反馈 */
	public CommonResult feedback(String content) throws IOException {
		return post(ActionURL.URL_ACTION_DRIVER_FEEDBACK, CommonResult.class, "content", content);
	}

	/** 记录一次违章查询 */
	public CommonResult queryWeizhang() throws IOException {
		return post(ActionURL.URL_ACTION_QUERY_WEIZHANG, CommonResult.class);
	}

	/**
	 * 查询车辆违章
	 * @param city 查询地的拼音
	 * @param shortName 车牌的省份简称
	 * @param hphm 车牌号(不含简称)
	 * @param hpzl 号牌种类
	 * @param engineno 发动机号, 查询地不要求时为null
	 * @param classno 车架号, 查询地不要求时为null
	 */
	public WeizhangResult getWeizhangResult(String city, String shortName, String hphm, String hpzl, String engineno,
			String classno) throws IOException {
		// engineno or classno left null are not sent at all, since post drops null values.
		return post(ActionURL.URL_WEIZHANG_QUERY_WEIZHANG_RESULT, WeizhangResult.class, "city", city,
				"shortName", shortName, "hphm", hphm, "hpzl", hpzl, "engineno", engineno, "classno", classno);
	}
}
