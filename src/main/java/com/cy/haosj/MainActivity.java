/*
 * Runs the driver's home screen, where the user sets an origin and an optional destination,
 * submits or cancels a goods search, and opens other screens. A place can come from a picker
 * activity, a saved route line or the device location. Each network call runs on its own thread
 * and reports to the UI thread through the shared handler, whose message code decides how the
 * controls change. initState maps the current SearchGoodsInfo onto the controls, so it runs again
 * after fetches, searches, cancels and on every resume. The six province, city and area code
 * fields hold the current route, with 0 meaning a level is unset, and startSearch sends all six to
 * the server.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CancelSearchGoodsResult;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.bean.DriverDetailResult;
import com.cy.haosj.bean.DriverInfo;
import com.cy.haosj.bean.MatchedGoodsResult;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.bean.RegisterType;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.RoutelineResult;
import com.cy.haosj.bean.SearchGoodsInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.constants.TruckStateType;
import com.cy.haosj.util.DateTimeUtil;
import com.cy.haosj.util.QuitUtil;
import com.cy.haosj.util.UIHelper;
import com.zaltenix.activity.WeizhangActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 显示主界面的Activity */
public class MainActivity extends BaseAcitvity implements View.OnClickListener {
	/** 始发地市区Activity请求代码 */
	public final static int INTENT_REQUEST_CODE_START_CITY_AREA = 1;
	/** 目的地市区Activity请求代码 */
	public final static int INTENT_REQUEST_CODE_END_CITY_AREA = 2;
	/** 找货成功Handler编码 */
	public final static int MESSAGE_CODE_SEARCH_GOODS_SUCCESS = 1;
	/** 找货失败Handler编码 */
	public final static int MESSAGE_CODE_SEARCH_GOODS_FAIL = 2;
	/** 获取常跑路线成功Handler编码 */
	public final static int MESSAGE_CODE_ROUTELINE_SUCCESS = 3;
	/** 获取常跑路线失败Handler编码 */
	public final static int MESSAGE_CODE_ROUTELINE_FAIL = 4;
	/** 获取匹配货源成功Handler编码 */
	public final static int MESSAGE_CODE_MATCHED_GOODS_SUCCESS = 5;
	/** 获取匹配货源失败Handler编码 */
	public final static int MESSAGE_CODE_MATCHED_GOODS_FAIL = 6;
	/** 放弃找货成功Handler编码 */
	public final static int MESSAGE_CODE_CANCEL_SEARCH_GOODS_SUCCESS = 7;
	/** 放弃找货失败Handler编码 */
	public final static int MESSAGE_CODE_CANCEL_SEARCH_GOODS_FAIL = 8;
	/** 获取司机详细信息失败 */
	private final static int MESSAGE_CODE_DRIVER_DETAIL_FAIL = 9;
	/** 获取司机详细信息成功 */
	private final static int MESSAGE_CODE_DRIVER_DETAIL_SUCCESS = 10;
	/** 用于获取当前位置信息的客户端 */
	private LocationClient locationClient;
	/** 显示始发地市区的控件 */
	private TextView startCityAreaTextView;
	/** 显示目的地市区的控件 */
	private TextView endCityAreaTextView;
	/** 清除目的地市区的控件 */
	private ImageButton endCityAreaClear;
	/** 显示最新货源的按钮 */
	private Button latestGoodsButton;
	/** 显示司机信息界面的按钮 */
	private Button driverButton;
	/** 是否已经获取过常跑路线和当前位置 */
	private boolean initialized = false;
	/** 开始搜索的布局对象 */
	private RelativeLayout searchLayout;
	/** 处于不可选状态的颜色 */
	private int disabledColor;
	/** 是否正在搜索货源标志 */
	private boolean isSearching;
	/** 正在找货时显示的提示控件 */
	private TextView notifyTips;
	/** 出发地省份代码 */
	private int origProvinceCode;
	/** 出发地城市代码 */
	private int origCityCode;
	/** 出发地市区代码 */
	private int origAreaCode;
	/** 目的地省份代码 */
	private int destProvinceCode;
	/** 目的地城市代码 */
	private int destCityCode;
	/** 目的地市区代码 */
	private int destAreaCode;
	/** 常跑路线按钮 */
	private Button routelineButton;
	/** 当前搜索结果信息对象 */
	private SearchGoodsInfo goodsInfo;
	/**
	 * Log tag shared by the background threads' error logging and by setUIData.
	 */
	private String TAG = MainActivity.class.getName();
	/** 获取司机常跑路线数据 */
	private List<RoutelineEntity> routelines;
	/** 程序执行过程中需要弹出进度对话框对象 */
	private ProgressDialog progressDialog;
	/** 当前司机对象 */
	private DriverInfo currentDriver;
	/**
	 * Image view found in initUI and wired in registerUI; a click opens WeizhangActivity.
	 */
	private ImageView weizhangChaxun;

	/** 为UI界面层次绑定的延后处理Handler对象 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		/** 清除进度对话框 */
		private void clearDialog() {
			// Only cancelSearchGoods creates progressDialog, so for other messages this does
			// nothing. Setting the field to null stops a later call from dismissing the same
			// dialog again.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		// The handler is created as a field while the activity is built, so it is bound to the UI
		// thread's looper. msg.what picks the case, and msg.obj carries either a result object or
		// an error text, depending on the code.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CODE_SEARCH_GOODS_SUCCESS:
				Toast.makeText(MainActivity.this, "已经提交找货请求，如有合适货源，客服会联系您", Toast.LENGTH_LONG).show();
				// goodsInfo was already assigned by the search thread, so initState shows the
				// searching state when the truck state reports a search with no goods id yet.
				MainActivity.this.initState();
				break;
			case MESSAGE_CODE_SEARCH_GOODS_FAIL:
				// startSearch disabled the route controls and the search layout and changed its
				// background before the request, so a failure restores them all.
				Toast.makeText(MainActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				MainActivity.this.startCityAreaTextView.setEnabled(true);
				MainActivity.this.endCityAreaTextView.setEnabled(true);
				MainActivity.this.routelineButton.setEnabled(true);
				MainActivity.this.searchLayout.setBackgroundResource(R.drawable.start_search);
				MainActivity.this.searchLayout.setEnabled(true);
				break;
			case MESSAGE_CODE_ROUTELINE_SUCCESS:
				// Stores the list that setRouteline shows in its dialog and that initState can use
				// for a default origin; while it is null or empty, the route button only shows a
				// toast.
				MainActivity.this.routelines = (List<RoutelineEntity>) msg.obj;
				if (MainActivity.this.routelines != null && MainActivity.this.routelines.size() <= 0) {
				}
				break;
			case MESSAGE_CODE_ROUTELINE_FAIL:
				// Errors from getRouteline arrive as text: the server's message, a fixed text for
				// a null reply, or an exception's message.
				String errorMessage = (String) msg.obj;
				Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_MATCHED_GOODS_SUCCESS:
				// If the server sends no goods info, initState treats the state as 0 and unlocks
				// route selection; getRouteline then refreshes the saved route lines.
				MainActivity.this.goodsInfo = (SearchGoodsInfo) msg.obj;
				MainActivity.this.initState();
				MainActivity.this.getRouteline();
				break;
			case MESSAGE_CODE_MATCHED_GOODS_FAIL:
				// The first button opens LoginActivity and closes every activity registered with
				// AppInfo. The second retries getGoodsInfo, which can end up here again.
				UIHelper.customerConfirmDialog(MainActivity.this, "请求数据失败", "是否重新请求数据?", "重新登陆", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.this.startActivity(new Intent(MainActivity.this, LoginActivity.class));
						AppInfo.finishAll();
					}
				}, "重新请求", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MainActivity.this.getGoodsInfo();
					}
				});
				break;
			case MESSAGE_CODE_CANCEL_SEARCH_GOODS_SUCCESS:
				// The server sends back the updated goods info after a cancel, so initState
				// redraws the controls from it before the progress dialog is removed.
				MainActivity.this.goodsInfo = (SearchGoodsInfo) msg.obj;
				MainActivity.this.initState();
				clearDialog();
				break;
			case MESSAGE_CODE_CANCEL_SEARCH_GOODS_FAIL:
				clearDialog();
				Toast.makeText(MainActivity.this, "放弃找货请求失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_DRIVER_DETAIL_FAIL:
				Toast.makeText(MainActivity.this, "获取司机详细信息失败:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_DRIVER_DETAIL_SUCCESS:
				// Caches the driver and sets the static check flag, so onResume skips
				// checkDriverInfo while this instance still holds a driver.
				DriverInfo driver = (DriverInfo) msg.obj;
				if (driver != null) {
					CommonConstants.DRIVER_INFORMATION_HAS_CHECKED = true;
					MainActivity.this.currentDriver = driver;
					int registerState;
					// A null register type is treated as PC_REGISTERED and shows the under-review
					// dialog. PC_NOT_PASSED shows the edit prompt, and any other type shows
					// nothing.
					if (MainActivity.this.currentDriver.getRegisterType() != null) {
						registerState = MainActivity.this.currentDriver.getRegisterType().intValue();
					} else {
						registerState = RegisterType.PC_REGISTERED.getType();
					}
					if (registerState == RegisterType.PC_REGISTERED.getType()) {
						showNotAuditDialog();
					} else if (registerState == RegisterType.PC_NOT_PASSED.getType()) {
						showAuditNotPassedDialog();
					}
				}
				break;

			// getRouteline, getGoodsInfo, cancelSearchGoods and startSearch turn a server error
			// code of -1 into this code. The handler removes any progress dialog and then calls
			// UIHelper.sendAppLoginUI.
			case 9527: // 需要重新登录
				clearDialog();
				UIHelper.sendAppLoginUI(MainActivity.this);
				break;
			default:
				break;
			}

		}
	};

	/** show audit not passed dialog */
	private void showAuditNotPassedDialog() {
		// The first button opens PersonalInfoActivity. On return, onResume refetches route lines
		// if PersonalInfoActivity.INFORMATION_HAS_CHANGED is set.
		UIHelper.customerConfirmDialog(this, "审核不通过", "您的信息审核不通过,请修改您的资料信息,是否现在去修改?", "立即修改", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(MainActivity.this, PersonalInfoActivity.class);
				startActivity(intent);

			}
		}, "稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/** show not audit dialog */
	private void showNotAuditDialog() {
		UIHelper.customerConfirmDialog(this, "信息审核中", "目前您的信息还在审核中,暂时无法使用,是否联系客服?", "联系客服", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL dials the number at once instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CommonConstants.CONTACT_PHONE));
				startActivity(intent);
			}
		}, "稍后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering with AppInfo lets AppInfo.finishAll, used by the matched-goods failure
		// dialog, close this activity.
		AppInfo.addActivity(this);
		this.setContentView(R.layout.main_activity);
		// The location client and the views from initUI must exist before initGoodsInfo, because
		// initGoodsInfo may call initState, which reads the views and may start the client.
		registerLocationClient();
		initUI();
		registerUI();
		initGoodsInfo();
		initProCityAndArea();
	}

	/** 初始化用于获取当前位置信息的客户端 */
	private void registerLocationClient() {
		// Only builds and registers the client. initState starts it on its first pass in a
		// non-searching state.
		locationClient = new LocationClient(this);
		AppInfo.setLocationOption(locationClient);
		locationClient.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// A fix fills the origin only while both the origin city and area codes are 0, so
				// a city already set by setUIData, a route line or the picker is kept.
				if (location != null && origCityCode == 0 && origAreaCode == 0) {
					String city = location.getCityCode();
					// The location's city code is translated through
					// CommonConstants.baiduCityMapping into the app's own city code. An empty or
					// unmapped code leaves the origin unset.
					if (!TextUtils.isEmpty(city) && CommonConstants.baiduCityMapping.containsKey(city)) {
						MainActivity.this.origCityCode = CommonConstants.baiduCityMapping.get(city).intValue();
						CityInfo cityInfo = CommonConstants.getCityInfo(origCityCode);
						// When the mapped city has no CityInfo, the city code goes back to 0, so
						// startSearch still refuses to search without an origin city.
						if (cityInfo != null) {
							MainActivity.this.origProvinceCode = cityInfo.getProvince();
							MainActivity.this.startCityAreaTextView.setText(String.format("%s-%s", cityInfo.getProvinceName(), cityInfo.getName()));
						} else
							origCityCode = 0;
					}
				}
				// One fix is enough, so the client is stopped after every callback, whether or not
				// the fix was used.
				locationClient.stop();
			}
		});
	}

	/**
	 * 设置已有找货信息到搜索界面数据
	 * 
	 * @param goodsInfo
	 *            已有找货请求数据
	 */
	private void setUIData(SearchGoodsInfo goodsInfo) {
		// Fills both labels and all six code fields from the route stored in the goods info. With
		// no route line, nothing changes.
		RoutelineEntity line = goodsInfo.getTransportLine();

		if (line != null) {
			StringBuffer startDisplay = new StringBuffer();
			// The origin always shows province and city, plus the area when present. For example,
			// names A, B and an empty area give "A-B".
			startDisplay.append(String.format("%s-%s", line.getOrigProvinceName(), line.getOrigCityName()));
			if (!TextUtils.isEmpty(line.getOrigAreaName())) {
				startDisplay.append("-");
				startDisplay.append(line.getOrigAreaName());
			}
			Log.i(TAG, "startDisplay:" + startDisplay.toString());
			this.startCityAreaTextView.setText(startDisplay.toString());
			StringBuffer endDisplay = new StringBuffer();
			// The destination is shown only when both its province and city names are present;
			// otherwise its label is set to an empty string.
			if (!TextUtils.isEmpty(line.getDestProvinceName()) && !TextUtils.isEmpty(line.getDestCityName())) {
				endDisplay.append(String.format("%s-%s", line.getDestProvinceName(), line.getDestCityName()));
				if (!TextUtils.isEmpty(line.getDestAreaName())) {
					endDisplay.append("-");
					endDisplay.append(line.getDestAreaName());
				}

			}
			Log.i(TAG, "endDisplay:" + endDisplay.toString());
			this.endCityAreaTextView.setText(endDisplay.toString());

			// A null code becomes 0, the value the rest of the class uses for an unset level.
			origProvinceCode = line.getOrigProvinceCode() != null ? line.getOrigProvinceCode() : 0;
			origCityCode = line.getOrigCityCode() != null ? line.getOrigCityCode() : 0;
			origAreaCode = line.getOrigAreaCode() != null ? line.getOrigAreaCode() : 0;
			destProvinceCode = line.getDestProvinceCode() != null ? line.getDestProvinceCode() : 0;
			destCityCode = line.getDestCityCode() != null ? line.getDestCityCode() : 0;
			destAreaCode = line.getDestAreaCode() != null ? line.getDestAreaCode() : 0;
		}
	}

	/** 初始化界面控制按钮状态 */
	private void initState() {
		// A null goodsInfo counts as state 0. Any state other than the two handled below only
		// hides the tip and leaves the controls as they were.
		int currentState = 0;
		if (goodsInfo != null) {
			currentState = goodsInfo.getTruckState();
		}
		notifyTips.setVisibility(View.INVISIBLE);
		// This branch applies only while no goods id has been assigned. It locks route editing,
		// shows the stored route in grey and switches to the cancel background. searchLayout stays
		// enabled so a click can reach the cancel branch of startSearch.
		if (currentState == TruckStateType.SEARCHING.getType() && goodsInfo.getGoodsId() <= 0) {
			isSearching = true;
			searchLayout.setBackgroundResource(R.drawable.search_finding_end);
			searchLayout.setEnabled(true);
			startCityAreaTextView.setEnabled(false);
			endCityAreaTextView.setEnabled(false);
			endCityAreaClear.setEnabled(false);
			routelineButton.setEnabled(false);

			setUIData(goodsInfo);
			notifyTips.setVisibility(View.VISIBLE);
			startCityAreaTextView.setTextColor(disabledColor);
			endCityAreaTextView.setTextColor(disabledColor);
		} else if (currentState == 0) {
			isSearching = false;
			searchLayout.setBackgroundResource(R.drawable.start_search);
			searchLayout.setEnabled(true);
			startCityAreaTextView.setEnabled(true);
			endCityAreaTextView.setEnabled(true);
			endCityAreaClear.setEnabled(true);
			routelineButton.setEnabled(true);
			// Loads the region data synchronously here if the background load from
			// initProCityAndArea has not yet set PROVINCE_CITY_AREA_DATA.
			if (CommonConstants.PROVINCE_CITY_AREA_DATA == null) {
				CommonConstants.initCitiesData(getAssets());
			}
			startCityAreaTextView.setTextColor(Color.BLACK);
			endCityAreaTextView.setTextColor(Color.BLACK);
		}
		// Runs once per activity instance, on the first call that finds no active search. It
		// fetches route lines and starts the location client, whose callback may fill the origin.
		if (!isSearching && !initialized) {
			initialized = true;
			getRouteline();
			if (locationClient != null) {
				locationClient.start();
			} else {
				// routelines is set only when the handler processes
				// MESSAGE_CODE_ROUTELINE_SUCCESS. A getRouteline call just above has only started
				// its request, so this branch sees route lines from an earlier fetch, if any.
				if (routelines != null && routelines.size() > 0) {
					RoutelineEntity re = routelines.get(0);
					startCityAreaTextView.setText(String.format("%s-%s", re.getOrigProvinceName(), re.getOrigCityName()));
					origProvinceCode = re.getOrigProvinceCode();
					origCityCode = re.getOrigCityCode();
				}
			}
		}
	}

	/** 获取当前司机常跑路线 */
	private void getRouteline() {
		// When getAppInfoForAction returns null, nothing is fetched and no message is sent.
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						RoutelineResult result = app.routeline();
						Message msg = new Message();
						// A successful result posts the list, an error code of -1 posts 9527, and
						// anything else, including a null result, posts an error text.
						if (result != null && result.isSuccess()) {
							msg.obj = result.getRoutelines();
							msg.what = MESSAGE_CODE_ROUTELINE_SUCCESS;
							handler.sendMessage(msg);
						} else if (result != null && result.getErrorCode() == -1) {
							handler.sendEmptyMessage(9527);
						} else {
							if (result != null) {
								msg.obj = result.getErrorMessage();
							} else {
								msg.obj = "访问服务器错误，请稍后再试";
							}
							msg.what = MESSAGE_CODE_ROUTELINE_FAIL;
							handler.sendMessage(msg);
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						// Exceptions reach the handler as the exception's own message.
						handler.obtainMessage(MESSAGE_CODE_ROUTELINE_FAIL, ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}

	/** 获取匹配的货源信息 */
	private void getGoodsInfo() {
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						// A successful reply posts the goods info and -1 posts 9527; any other
						// error or exception leads to the retry-or-login dialog, while a null
						// result posts nothing.
						MatchedGoodsResult result = app.matchedGoods();
						if (result != null) {
							if (result.isSuccess()) {
								handler.obtainMessage(MESSAGE_CODE_MATCHED_GOODS_SUCCESS, result.getGoodsInfo()).sendToTarget();
							} else {
								if (result.getErrorCode() == -1) {
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL, result.getErrorMessage()).sendToTarget();
								}

							}
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						handler.obtainMessage(MESSAGE_CODE_MATCHED_GOODS_FAIL, ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}

	/** 初始化货源信息，即由上个界面传递过来的货源信息或者从服务器端获取匹配的货源信息 */
	private void initGoodsInfo() {
		// Goods info passed in the launching intent under "_goodsInfo" is shown at once through
		// initState. The server is asked through getGoodsInfo only when that extra or the intent
		// itself is missing.
		boolean goodsIsNull = true;
		Intent intent = getIntent();
		if (intent != null) {
			this.goodsInfo = (SearchGoodsInfo) intent.getSerializableExtra("_goodsInfo");
			goodsIsNull = (this.goodsInfo == null);
			if (!goodsIsNull) {
				initState();
			}
		}
		if (goodsIsNull) {
			getGoodsInfo();
		}
	}

	/** 在新的线程中异步初始化省市区数据 */
	private void initProCityAndArea() {
		// The region data is loaded on a separate thread so onCreate does not wait for it.
		// initState loads it synchronously if it is still missing when needed.
		if (CommonConstants.PROVINCE_CITY_AREA_DATA == null) {
			new Thread(new Runnable() {
				public void run() {
					CommonConstants.initCitiesData(MainActivity.this.getAssets());
				}
			}).start();
		}
	}

	/** 取消找货请求 */
	private void cancelSearchGoods() {
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null) {
			// The dialog is kept in the field so the handler's clearDialog can remove it on
			// success, failure or code 9527. The user can cancel the dialog, but the request
			// thread keeps running.
			progressDialog = ProgressDialog.show(this, null, "请稍后...", true);
			progressDialog.setCancelable(true);
			new Thread(new Runnable() {
				public void run() {
					try {
						CancelSearchGoodsResult result = app.cancelSearchGoods();
						if (result != null) {
							if (result.isSuccess()) {
								// The server's updated goods info is passed on so the handler can
								// redraw the controls from it.
								handler.obtainMessage(MESSAGE_CODE_CANCEL_SEARCH_GOODS_SUCCESS, result.getGoodsInfo()).sendToTarget();
							} else {
								if (result.getErrorCode() == -1) {
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(MESSAGE_CODE_CANCEL_SEARCH_GOODS_FAIL, result.getErrorMessage()).sendToTarget();
								}

							}
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						handler.obtainMessage(MESSAGE_CODE_CANCEL_SEARCH_GOODS_FAIL, ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}

	/** 初始化显示的UI界面数据 */
	private void initUI() {
		// Must run before registerUI and before any call to initState, since both dereference
		// these fields.
		this.startCityAreaTextView = (TextView) this.findViewById(R.id.main_text_start_city_area);
		this.endCityAreaTextView = (TextView) this.findViewById(R.id.main_text_end_city_area);
		this.endCityAreaClear = (ImageButton) this.findViewById(R.id.main_button_end_city_area_clear);
		this.latestGoodsButton = (Button) this.findViewById(R.id.title_button_latest_goods);
		this.driverButton = (Button) this.findViewById(R.id.title_button_driver);
		this.searchLayout = (RelativeLayout) this.findViewById(R.id.main_layout_start_search);
		this.routelineButton = (Button) findViewById(R.id.history_list_item_routeline);
		this.notifyTips = (TextView) this.findViewById(R.id.main_searchgoods_notify_tips);
		// Grey that initState applies to the route labels while a search is active.
		this.disabledColor = Color.parseColor("#CCCCCC");
		this.weizhangChaxun = (ImageView) findViewById(R.id.main_weizhang_chaxun);
	}

	/** 为显示的UI控件注册事件 */
	private void registerUI() {
		// Every clickable view shares this activity as its listener, and onClick dispatches on the
		// view id.
		this.startCityAreaTextView.setOnClickListener(this);
		this.endCityAreaTextView.setOnClickListener(this);
		this.endCityAreaClear.setOnClickListener(this);
		this.latestGoodsButton.setOnClickListener(this);
		this.driverButton.setOnClickListener(this);
		this.searchLayout.setOnClickListener(this);
		this.routelineButton.setOnClickListener(this);
		this.weizhangChaxun.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.history_list_item_routeline:
			setRouteline();
			break;
		case R.id.main_text_start_city_area:
			// The label disables itself and passes the current origin codes so the picker can
			// start from them. onActivityResult re-enables it only for result code 1023; otherwise
			// it stays disabled until initState runs in state 0.
			startCityAreaTextView.setEnabled(false);
			Intent intent = new Intent(MainActivity.this, CityAreaSelectActivity.class);
			intent.putExtra("_province_code", origProvinceCode);
			intent.putExtra("_city_code", origCityCode);
			intent.putExtra("_area_code", origAreaCode);
			startActivityForResult(intent, MainActivity.INTENT_REQUEST_CODE_START_CITY_AREA);
			break;
		case R.id.main_text_end_city_area:
			// Same hand-off as the origin, but with the destination codes and its own request
			// code.
			endCityAreaTextView.setEnabled(false);
			Intent destIntent = new Intent(MainActivity.this, CityAreaSelectActivity.class);
			destIntent.putExtra("_province_code", destProvinceCode);
			destIntent.putExtra("_city_code", destCityCode);
			destIntent.putExtra("_area_code", destAreaCode);
			startActivityForResult(destIntent, MainActivity.INTENT_REQUEST_CODE_END_CITY_AREA);
			break;
		case R.id.main_button_end_city_area_clear:
			// Clearing the destination sets all three destination codes to 0, and startSearch
			// sends them as 0.
			endCityAreaTextView.setText(null);
			this.destProvinceCode = 0;
			this.destCityCode = 0;
			this.destAreaCode = 0;
			break;
		case R.id.main_layout_start_search:
			startSearch();
			break;
		case R.id.main_weizhang_chaxun:
			startActivity( new Intent( this, WeizhangActivity.class ) );
			break;
		case R.id.title_button_driver:
			this.startActivity(new Intent(this, PersonCentrolActivity.class));
			overridePendingTransition(R.anim.anim_enter2, R.anim.anim_exit2);
			break;
		case R.id.title_button_latest_goods:
			// The latest-goods screen needs the driver's register type, so it opens only after
			// checkDriverInfo has delivered a driver.
			if (currentDriver != null) {
				Intent latestIntent = new Intent(this, LatestGoodsActivity.class);
				latestIntent.putExtra("_driver_register_type", currentDriver.getRegisterType());
				this.startActivity(latestIntent);
				overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
			} else {
				Toast.makeText(MainActivity.this, "获取司机当前信息失败,请重新登陆后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/** 在网络服务线程中获取司机当前详细信息 */
	private void checkDriverInfo() {
		// Unlike the other fetches, an error code of -1 is not turned into 9527 here. Every error
		// and exception arrives as MESSAGE_CODE_DRIVER_DETAIL_FAIL, and a null result sends
		// nothing.
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						DriverDetailResult result = app.driverDetail();
						if (result != null) {
							if (result.isSuccess()) {
								DriverInfo driver = result.getDriverInfo();
								handler.obtainMessage(MESSAGE_CODE_DRIVER_DETAIL_SUCCESS, driver).sendToTarget();
							} else {
								handler.obtainMessage(MESSAGE_CODE_DRIVER_DETAIL_FAIL, result.getErrorMessage()).sendToTarget();
							}
						}
					} catch (Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						handler.obtainMessage(MESSAGE_CODE_DRIVER_DETAIL_FAIL, ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}

	/** 开始货源搜索,如果当前已经在搜索货源则发出取消搜索的请求 */
	private void startSearch() {
		// Only a PC_AUDITED driver may search or cancel. Other known types get the matching audit
		// dialog, and a missing driver or register type gets a toast.
		if (currentDriver != null && currentDriver.getRegisterType() != null) {
			if ((currentDriver.getRegisterType().intValue() == RegisterType.PC_AUDITED.getType())) {
				int currentState = 0;
				if (goodsInfo != null) {
					currentState = goodsInfo.getTruckState();
				}
				if (currentState == 0) {
					// With no active request, an origin city above 0 is required; the destination
					// codes may stay 0.
					if (this.origCityCode <= 0) {
						Toast.makeText(this, "始发城市不能为空", Toast.LENGTH_SHORT).show();
					} else {// 开始找货操作
						// The controls are locked and the requesting background is shown before
						// the thread starts. The search-fail case in the handler unlocks them, and
						// success goes through initState.
						startCityAreaTextView.setEnabled(false);
						endCityAreaTextView.setEnabled(false);
						routelineButton.setEnabled(false);
						searchLayout.setBackgroundResource(R.drawable.data_requesting);
						searchLayout.setEnabled(false);
						final AppInfo app = CommonConstants.getAppInfoForAction(this);
						if (app != null) {
							new Thread(new Runnable() {
								public void run() {
									try {
										// Sends the current time formatted by
										// DateTimeUtil.formatYMDHMS, then the codes in the order
										// origin province, destination province, origin city,
										// destination city, origin area, destination area. The
										// fields are read on the worker thread when this call is
										// made.
										CommonResult result = app.searchGoods(DateTimeUtil.formatYMDHMS(new Date()), MainActivity.this.origProvinceCode, MainActivity.this.destProvinceCode,
												MainActivity.this.origCityCode, MainActivity.this.destCityCode, MainActivity.this.origAreaCode, MainActivity.this.destAreaCode, true);
										Message msg = new Message();
										if (result != null && result.isSuccess()) {
											// After a successful submit, the matched goods are
											// fetched at once so initState can show the searching
											// state as the server sees it. A null reply is turned
											// into an exception.
											MatchedGoodsResult matchedResult = app.matchedGoods();
											if (matchedResult != null) {
												if (matchedResult.isSuccess()) {
													msg.what = MESSAGE_CODE_SEARCH_GOODS_SUCCESS;
													// goodsInfo is assigned on this worker thread before
													// the message is posted; the handler itself only
													// shows a toast and reruns initState.
													MainActivity.this.goodsInfo = matchedResult.getGoodsInfo();
													msg.obj = MainActivity.this.goodsInfo;
													handler.sendMessage(msg);
												} else {
													if (matchedResult.getErrorCode() == -1) {
														handler.sendEmptyMessage(9527);
													} else {
														handler.obtainMessage(MESSAGE_CODE_SEARCH_GOODS_FAIL, matchedResult.getErrorMessage()).sendToTarget();
													}
												}
											} else {
												throw new Exception("访问匹配的货源接口错误");
											}
										} else {
											if (result != null && result.getErrorCode() == -1) {
												handler.sendEmptyMessage(9527);
											} else {
												msg.what = MESSAGE_CODE_SEARCH_GOODS_FAIL;
												if (result != null) {
													msg.obj = result.getErrorMessage();
												} else {
													msg.obj = "访问服务器错误，请稍后再试";
												}
												handler.sendMessage(msg);
											}
										}
									} catch (Exception ex) {
										Log.e(TAG, ex.getMessage(), ex);
										// Every exception, including the one thrown above, shows
										// the same fixed error text instead of its own message.
										handler.obtainMessage(MESSAGE_CODE_SEARCH_GOODS_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
									}
								}
							}).start();
							// The service starts right after the search thread, without waiting
							// for its result, and only when an AppInfo was obtained.
							Intent i = new Intent(this, RequestLocationService.class);
							startService(i);
						}
					}
				} else if (currentState == TruckStateType.SEARCHING.getType() && goodsInfo.getGoodsId() <= 0) {
					UIHelper.customerConfirmDialog(this, "是否放弃本次找货请求?", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							cancelSearchGoods();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
				}
			} else {
				int registerState = currentDriver.getRegisterType().intValue();
				if (registerState == RegisterType.PC_REGISTERED.getType()) {
					showNotAuditDialog();
				} else if (registerState == RegisterType.PC_NOT_PASSED.getType()) {
					showAuditNotPassedDialog();
				}
			}
		} else {
			Toast.makeText(MainActivity.this, "获取司机当前信息失败,请重新登陆后再试", Toast.LENGTH_SHORT).show();
		}
	}

	/** 设置常跑路线 */
	private void setRouteline() {
		// Each row joins names with "-" and stops at the first empty level. For example, province
		// P, city C and an empty area give "P-C"; an empty province gives an empty string.
		if (routelines != null && routelines.size() > 0) {
			final Dialog dialog = new Dialog(this, R.style.my_dialog);
			View view = this.getLayoutInflater().inflate(R.layout.routeline, null);
			ListView listView = (ListView) view.findViewById(R.id.routeline_listview_data);
			Button closeButton = (Button) view.findViewById(R.id.routeline_close);
			closeButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			List<Map<String, String>> routelineData = new ArrayList<Map<String, String>>();
			for (RoutelineEntity re : routelines) {
				Map<String, String> map = new HashMap<String, String>();
				StringBuffer display = new StringBuffer();
				if (!TextUtils.isEmpty(re.getOrigProvinceName())) {
					display.append(re.getOrigProvinceName());
					if (!TextUtils.isEmpty(re.getOrigCityName())) {
						display.append("-");
						display.append(re.getOrigCityName());
						if (!TextUtils.isEmpty(re.getOrigAreaName())) {
							display.append("-");
							display.append(re.getOrigAreaName());
						}
					}
				}
				map.put("_departure", display.toString());
				// The same buffer is reused for the destination, so it is emptied first.
				display.setLength(0);
				if (!TextUtils.isEmpty(re.getDestProvinceName())) {
					display.append(re.getDestProvinceName());
					if (!TextUtils.isEmpty(re.getDestCityName())) {
						display.append("-");
						display.append(re.getDestCityName());
						if (!TextUtils.isEmpty(re.getDestAreaName())) {
							display.append("-");
							display.append(re.getDestAreaName());
						}
					}
				}
				map.put("_destination", display.toString());
				routelineData.add(map);
			}
			// The keys _departure and _destination bind the two strings to the row's two text
			// views.
			SimpleAdapter simpleAdapter = new SimpleAdapter(this, routelineData, R.layout.routeline_item, new String[] { "_departure", "_destination" }, new int[] {
					R.id.routeline_item_departure, R.id.routeline_item_destination });
			listView.setAdapter(simpleAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					// position indexes routelines directly, which matches because routelineData
					// was built from the same list in the same order.
					RoutelineEntity re = routelines.get(position);
					StringBuffer display = new StringBuffer();

					// The codes become the route shown: a level with a null or nonpositive code,
					// and every level below it, is cleared to 0.
					origProvinceCode = origCityCode = origAreaCode = 0;
					if (re.getOrigProvinceCode() != null && re.getOrigProvinceCode() > 0) {
						display.append(re.getOrigProvinceName());
						origProvinceCode = re.getOrigProvinceCode();
						if (re.getOrigCityCode() != null && re.getOrigCityCode() > 0) {
							display.append("-");
							display.append(re.getOrigCityName());
							origCityCode = re.getOrigCityCode();
							if (re.getOrigAreaCode() != null && re.getOrigAreaCode() > 0) {
								display.append("-");
								display.append(re.getOrigAreaName());
								origAreaCode = re.getOrigAreaCode();
							}
						}
					}
					startCityAreaTextView.setText(display.toString());
					display.setLength(0);
					// The destination follows the same rule, so picking a route line with no
					// destination code also clears the current destination.
					destProvinceCode = destCityCode = destAreaCode = 0;
					if (re.getDestProvinceCode() != null && re.getDestProvinceCode() > 0) {
						display.append(re.getDestProvinceName());
						destProvinceCode = re.getDestProvinceCode();
						if (re.getDestCityCode() != null && re.getDestCityCode() > 0) {
							display.append("-");
							display.append(re.getDestCityName());
							destCityCode = re.getDestCityCode();
							if (re.getDestAreaCode() != null && re.getDestAreaCode() > 0) {
								display.append("-");
								display.append(re.getDestAreaName());
								destAreaCode = re.getDestAreaCode();
							}
						}
					}
					endCityAreaTextView.setText(display.toString());
					dialog.dismiss();
				}
			});
			Display display = getWindowManager().getDefaultDisplay();
			// The dialog is nine tenths of the screen width, for example 972 px on a 1080 px
			// display, and its height wraps the list.
			dialog.setContentView(view, new LinearLayout.LayoutParams(display.getWidth() * 9 / 10, LinearLayout.LayoutParams.WRAP_CONTENT));
			dialog.show();
		} else {
			Toast.makeText(this, "司机未设置常跑路线", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Route lines are refetched only when the flag is set. The flag is then cleared, so the
		// refetch happens once per change.
		if (PersonalInfoActivity.INFORMATION_HAS_CHANGED) { // 如果个人信息发生改变
			getRouteline();
			PersonalInfoActivity.INFORMATION_HAS_CHANGED = false;
		}
		// initState runs on every resume, so the controls follow goodsInfo after returning from
		// another screen.
		initState();
		// The flag is static, so another instance having checked does not stop this one from
		// fetching while its own currentDriver is null.
		if (!CommonConstants.DRIVER_INFORMATION_HAS_CHECKED || this.currentDriver == null) {
			checkDriverInfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The client is stopped and dropped only if it is still running. If the location listener
		// has already stopped it, the reference is kept.
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
				locationClient = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1023 is handled. Any other result leaves the codes and labels as they
		// were.
		if (resultCode == 1023) { // 已选择省市区
			StringBuilder display = new StringBuilder();
			int provinceCode = 0;
			int cityCode = 0;
			int areaCode = 0;
			// Each level is optional: a missing province or city leaves its code 0, and an area
			// counts only with a code above 0. For example, province P, city C and area code 0
			// give "P-C" with codes (p, c, 0).
			ProvinceInfo province = (ProvinceInfo) data.getSerializableExtra("_province_info");
			if (province != null) {
				provinceCode = province.getCode();
				display.append(province.getName());
			}
			CityInfo city = (CityInfo) data.getSerializableExtra("_city_info");
			if (city != null) {
				cityCode = city.getCode();
				display.append("-" + city.getName());
			}
			AreaInfo area = (AreaInfo) data.getSerializableExtra("_area_info");
			if (area != null && area.getCode() > 0) {
				areaCode = area.getCode();
				display.append("-" + area.getName());
			}
			// The request code picks which set of three codes is replaced. All three are
			// overwritten, so any level the user did not pick becomes 0.
			switch (requestCode) {
			case MainActivity.INTENT_REQUEST_CODE_START_CITY_AREA: // 如果选择的是始发地市区信息
				startCityAreaTextView.setEnabled(true);
				startCityAreaTextView.setText(display.toString());
				origProvinceCode = provinceCode;
				origCityCode = cityCode;
				origAreaCode = areaCode;
				break;
			case MainActivity.INTENT_REQUEST_CODE_END_CITY_AREA: // 如果选择的是目的地市区信息
				endCityAreaTextView.setEnabled(true);
				endCityAreaTextView.setText(display.toString());
				destProvinceCode = provinceCode;
				destCityCode = cityCode;
				destAreaCode = areaCode;
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back on this screen is handed to QuitUtil.quitProgram instead of the default finish.
		QuitUtil.quitProgram(this);

	}
}
