/*
 * Holds process-wide state in static fields: the logged-in mobile, screen width, update info and
 * the bundled geography data. The two init methods read JSON assets under the class lock and keep
 * the result, so later calls return at once; getCitiesData loads on demand, while getCityInfo
 * searches only data already loaded. getActivityClass maps a search record to a screen, and
 * getAppInfoForAction gates server calls on a live network.
 */
package com.cy.haosj.constants;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.cy.haosj.AppInfo;
import com.cy.haosj.MainActivity;
import com.cy.haosj.PricedWaitActivity;
import com.cy.haosj.ToBeLoadedActivity;
import com.cy.haosj.TransportingActivity;
import com.cy.haosj.WaitToPriceActivity;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.bean.UpdatePackInfo;
import com.cy.haosj.util.HttpClientUtil;
import com.cy.haosj.util.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltenix.model.CityOrg;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与共享数据
 */
public class CommonConstants {
	private static final String TAG = CommonConstants.class.getSimpleName();

	public static final String CONTACT_PHONE = "4008000000";//客服电话
	public static final String CITIES_DATA_FILE = "cities.json";//省市区数据
	public static final String WEIZHANG_CITYORG_FILE = "weizhang_cityorg.json";//违章查询城市数据

	/**
	 * Null or empty means not logged in; AppInfo's location listener checks it before uploading.
	 */
	public static String MOBILE_NUMBER;//当前登录的手机号
	public static int DISPALY_WIDTH;
	public static boolean DRIVER_INFORMATION_HAS_CHECKED = false;//是否已检查司机信息的完整性
	public static UpdatePackInfo updateInfo;//最新版本信息

	public static List<ProvinceInfo> PROVINCE_CITY_AREA_DATA;//省市区数据
	public static Map<String, List<CityOrg>> WEIZHANG_CITYORG_DATA;//违章查询城市, 按省份名称(保持文件中的顺序)
	/**
	 * Filled by initCitiesData, so it stays empty until the cities are loaded.
	 */
	public static final Map<String, Integer> baiduCityMapping = new HashMap<String, Integer>();//百度城市代码 -> 行政区划代码

	public static AppInfo getAppInfoForAction(Activity activity) {
		return getAppInfoForAction(activity, true);
	}

	/**
	 * 取得访问服务器的AppInfo; 网络不可用时返回null, prompt为true时提示用户
	 */
	public static AppInfo getAppInfoForAction(Activity activity, boolean prompt) {
		// A null return means no request should be made; with prompt true, UIHelper tells the user
		// first.
		AppInfo app = (AppInfo) activity.getApplication();
		if (app == null || !HttpClientUtil.isConnected(activity)) {
			if (prompt) {
				UIHelper.sendAppContextNotFound(activity);
			}
			return null;
		}
		return app;
	}

	/**
	 * 司机当前车辆状态对应的界面
	 */
	public static Class<? extends Activity> getActivityClass(SearchGoodsInfo goods) {
		// No record means the main screen. A SEARCHING truck with goodsId above 0 waits for a
		// price, with goodsId 0 it stays on the main screen; unknown states also fall back to
		// MainActivity.
		if (goods == null) {
			return MainActivity.class;
		}
		int state = goods.getTruckState();
		if (state == TruckStateType.SEARCHING.getType()) {
			return goods.getGoodsId() > 0 ? WaitToPriceActivity.class : MainActivity.class;
		} else if (state == TruckStateType.PRICED.getType()) {
			return PricedWaitActivity.class;
		} else if (state == TruckStateType.TO_BE_LOADED.getType()) {
			return ToBeLoadedActivity.class;
		} else if (state == TruckStateType.TRANSPORTING.getType()) {
			return TransportingActivity.class;
		}
		return MainActivity.class;
	}

	/** 加载省市区数据 */
	public static synchronized void initCitiesData(AssetManager assets) {
		// The list is assigned only after parsing and mapping succeed, so a failed load leaves it
		// null and the next call tries again, re-putting the same mapping keys.
		if (PROVINCE_CITY_AREA_DATA != null) {
			return;
		}
		try {
			Reader reader = new InputStreamReader(assets.open(CITIES_DATA_FILE), "UTF-8");
			List<ProvinceInfo> data = new Gson().fromJson(reader, new TypeToken<List<ProvinceInfo>>() {}.getType());
			reader.close();
			for (ProvinceInfo province : data) {
				for (CityInfo city : province.getCities()) {
					// Cities without a Baidu code stay out of the mapping.
					if (city.getBaiduCode() != null) {
						baiduCityMapping.put(city.getBaiduCode(), city.getCode());
					}
				}
			}
			PROVINCE_CITY_AREA_DATA = data;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}

	/**
	 * Null when loading failed.
	 */
	public static List<ProvinceInfo> getCitiesData(AssetManager assets) {
		initCitiesData(assets);
		return PROVINCE_CITY_AREA_DATA;
	}

	/** 按城市代码查找城市, 数据未加载或找不到时返回null */
	public static CityInfo getCityInfo(int code) {
		// Scans every city of every province and returns the first code match; area codes are not
		// searched.
		if (PROVINCE_CITY_AREA_DATA != null) {
			for (ProvinceInfo province : PROVINCE_CITY_AREA_DATA) {
				for (CityInfo city : province.getCities()) {
					if (city.getCode() == code) {
						return city;
					}
				}
			}
		}
		return null;
	}

	/** 加载违章查询城市数据(同步); 失败时WEIZHANG_CITYORG_DATA仍为null */
	public static synchronized void initWeizhangCityOrg(AssetManager assets) {
		// The parsed map is stored directly, with no mapping step as in initCitiesData.
		if (WEIZHANG_CITYORG_DATA != null) {
			return;
		}
		try {
			Reader reader = new InputStreamReader(assets.open(WEIZHANG_CITYORG_FILE), "UTF-8");
			WEIZHANG_CITYORG_DATA = new Gson().fromJson(reader, new TypeToken<Map<String, List<CityOrg>>>() {}.getType());
			reader.close();
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
}
