/*
 * Shows a paged list of goods records fetched by `AppInfo.latestGoods` on a worker thread, with
 * filters for effective, recommended or all goods and for origin and destination province and
 * city. Each request runs in a new thread with a `Timer` that posts a timeout message, and the
 * outcome comes back as a message to `handler` on the main thread. The handler appends results to
 * `dataList`, which the adapter shares. Pull-down resets `page` to 1 and pull-up increments it
 * before asking for more. Any change of filter or route clears the list and reloads from page 1.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.adapter.CityAdapter;
import com.cy.haosj.adapter.LatestGoodsListviewAdapter;
import com.cy.haosj.adapter.ProvinceAdapter;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.LatestGoodsInfo;
import com.cy.haosj.bean.LatestGoodsResult;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.bean.RegisterType;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.DateTimeUtil;
import com.cy.haosj.util.UIHelper;
import com.cy.haosj.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LatestGoodsActivity extends BaseAcitvity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, AdapterView.OnItemClickListener {

	private static final String TAG = LatestGoodsActivity.class.getName();

	/**
	 * Intent extra keys read in onCreate; the register type is also passed on to the detail
	 * screen.
	 */
	public static final String EXTRA_PARAM_GOODS_TRANSPORTING = "_goods_transporting";
	public static final String EXTRA_PARAM_DRIVER_REGISTER_TYPE = "_driver_register_type";
	public static final String EXTRA_PARAM_GOODS_RECOMMEND = "_goods_recommend";

	private ImageButton backButton, selectButton;
	private PullToRefreshView mPullToRefreshView;
	private ListView listview;
	/**
	 * One-based page number sent with each request; pull-up increments it first, while refresh,
	 * filter and route changes set it back to 1.
	 */
	private int page = 1;// 第一页
	/**
	 * Set when a successful load returns a null or empty list, after which pull-up only ends its
	 * animation and requests nothing.
	 */
	private boolean allDataLoaded = false;// 是否所有数据已加载
	private boolean loadEffective = true;// 是否加载有效货源，默认有效
	private boolean loadRecommend = false;// 是否加载推荐货源，默认不是
	/**
	 * Decides which refresh animation the handler completes and whether a failed load gives its
	 * page back.
	 */
	private boolean headerRefresh = false;// 是否是刷新
	/**
	 * Made fresh for each request on the worker thread and cancelled and nulled by the handler, so
	 * a non-null value marks a load whose first reply has not yet been handled.
	 */
	private Timer timer;
	private TextView selectEffective, selectAll, selectRecommend;
	private Drawable selected, unselected;
	private LinearLayout latestGoodsSelect;
	private FrameLayout layoutSelectRoute;
	private ProgressDialog progressDialog;

	/**
	 * Milliseconds a request may run, 15 seconds, before the timeout message is posted.
	 */
	private static final long TIME_OUT = 15000;

	private static final int MESSAGE_CODE_LATEST_GOODS_SUCCESS = 1;
	private static final int MESSAGE_CODE_LATEST_GOODS_FAIL = 2;
	private static final int MESSAGE_CODE_LATEST_GOODS_TIMEOUT = 3;

	private LatestGoodsListviewAdapter adapter;
	private List<LatestGoodsInfo> dataList;
	private boolean transporting = false;
	/** 司机类型 */
	private int registerType = RegisterType.PC_REGISTERED.getType();
	private ImageView searchRoute;
	private TextView searchOrig, searchDest;
	private ListView lvProvince, lvCity;
	private CityAdapter cityAdapter = null;
	private List<CityInfo> cityList = new ArrayList<CityInfo>();
	private List<ProvinceInfo> provinceList = new ArrayList<ProvinceInfo>();
	/**
	 * Region codes sent with every request; 0 is the code of the "全国" and "全省" entries, so a zero
	 * city code means the whole province.
	 */
	private int origProvince = 0, origCity = 0;
	private int destProvince = 0, destCity = 0;
	/**
	 * True while the origin is being picked, false for the destination, and null once the route
	 * panel is closed by its toggle; a city click does nothing while it is null.
	 */
	private Boolean orignal;
	private ProvinceInfo selectProvince;
	/**
	 * "全省" entry with code 0, put before the cities of a real province so the whole province can
	 * be chosen.
	 */
	private CityInfo allProvince;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Ends the loading state by hiding the dialog and stopping the pending timeout, so a later
		// timeout tick does not post a second message.
		private void clearDialog() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		// A page that failed or timed out is asked for again by the next pull. Only the first of
		// the two messages of a load finds the timer set, so the page goes back once.
		private void rollBackPage() {
			if (!headerRefresh && timer != null) {
				page--;
			}
		}

		// The parameter shadows the field; it picks the header or footer animation that the
		// request began with.
		private void onRefreshComplete(boolean headerRefresh) {
			if (headerRefresh) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			// 设置最近更新时间
			mPullToRefreshView.setLastUpdated(DateTimeUtil.formatMDHM());
		}

		@Override
		public void handleMessage(Message msg) {
			List<LatestGoodsInfo> latestGoodsList;
			switch (msg.what) {
			case MESSAGE_CODE_LATEST_GOODS_SUCCESS:
				clearDialog();
				latestGoodsList = (List<LatestGoodsInfo>) msg.obj;
				// Keeps the append step from failing if the list reference was ever cleared.
				if (dataList == null)
					dataList = new ArrayList<LatestGoodsInfo>();

				// For example, a page past the last one comes back empty, so nothing is added and
				// later pulls stop loading.
				if (latestGoodsList != null && latestGoodsList.size() > 0) {
					dataList.addAll(latestGoodsList);
					adapter.notifyDataSetChanged();
				} else {
					// 数据已全部加载
					allDataLoaded = true;
				}
				onRefreshComplete(headerRefresh);
				break;
			case MESSAGE_CODE_LATEST_GOODS_FAIL:
				rollBackPage();
				clearDialog();
				onRefreshComplete(headerRefresh);
				Toast.makeText(LatestGoodsActivity.this, "加载数据失败:" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_LATEST_GOODS_TIMEOUT:
				rollBackPage();
				clearDialog();
				onRefreshComplete(headerRefresh);
				Toast.makeText(LatestGoodsActivity.this, "加载数据超时",
						Toast.LENGTH_SHORT).show();
				break;
			// Sent by the worker when the result's error code is -1; it ends loading and opens the
			// login screen without moving the page back.
			case 9527:
				clearDialog();
				onRefreshComplete(headerRefresh);
				UIHelper.sendAppLoginUI(LatestGoodsActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.latest_goods_activity);
		// 获取本页面的控件
		backButton = (ImageButton) findViewById(R.id.latest_goods_button_back);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.latest_goods_pull_refresh_view);
		listview = (ListView) findViewById(R.id.latest_goods_listview);
		selectButton = (ImageButton) findViewById(R.id.latest_goods_button_select);
		latestGoodsSelect = (LinearLayout) findViewById(R.id.latest_goods_layout_select);
		selectEffective = (TextView) findViewById(R.id.latest_goods_layout_select_effective);
		selectAll = (TextView) findViewById(R.id.latest_goods_layout_select_all);
		selectRecommend = (TextView) findViewById(R.id.latest_goods_layout_select_recommend);
		layoutSelectRoute = (FrameLayout) findViewById(R.id.latest_goods_layout_select_route);
		searchOrig = (TextView) findViewById(R.id.latest_goods_search_orig);
		searchDest = (TextView) findViewById(R.id.latest_goods_search_dest);
		searchRoute = (ImageView) findViewById(R.id.latest_goods_search_route);
		lvProvince = (ListView) findViewById(R.id.latest_goods_listview_province);
		lvCity = (ListView) findViewById(R.id.latest_goods_listview_city);

		Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽度
		int width = d.getWidth();
		ViewGroup.LayoutParams lp = latestGoodsSelect.getLayoutParams();
		// The filter panel takes 35% of the screen width, e.g. 378 px on a 1080 px screen.
		lp.width = (int) (width * 0.35);
		latestGoodsSelect.setLayoutParams(lp);

		// 设置监听事件
		backButton.setOnClickListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		selectButton.setOnClickListener(this);
		selectEffective.setOnClickListener(this);
		selectAll.setOnClickListener(this);
		selectRecommend.setOnClickListener(this);
		searchOrig.setOnClickListener(this);
		searchDest.setOnClickListener(this);
		searchRoute.setOnClickListener(this);

		registerType = getIntent().getIntExtra(
				EXTRA_PARAM_DRIVER_REGISTER_TYPE,
				RegisterType.PC_REGISTERED.getType());

		dataList = new ArrayList<LatestGoodsInfo>();
		transporting = getIntent().getBooleanExtra(
				EXTRA_PARAM_GOODS_TRANSPORTING, false);
		adapter = new LatestGoodsListviewAdapter(this, dataList, transporting,registerType);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		loadRecommend = getIntent().getBooleanExtra(EXTRA_PARAM_GOODS_RECOMMEND, false);
		selected = getResources().getDrawable(R.drawable.latest_goods_selected);
		unselected = getResources().getDrawable(
				R.drawable.latest_goods_unselected);
		selected.setBounds(0, 0, selected.getMinimumWidth(),
				selected.getMinimumHeight());
		unselected.setBounds(0, 0, unselected.getMinimumWidth(),
				unselected.getMinimumHeight());

		// Exactly one option shows the selected mark: effective alone marks effective, effective
		// with recommend marks recommend, and not effective marks all.
		selectEffective.setCompoundDrawables((loadEffective && !loadRecommend) ? selected : unselected, null, null, null);
		selectRecommend.setCompoundDrawables((loadEffective && loadRecommend) ? selected : unselected, null, null, null);
		selectAll.setCompoundDrawables((!loadEffective) ? selected : unselected, null, null, null);

		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		latestGoodsSelect.setVisibility(View.GONE);
	}

	/**
	 * Starts the first load as a header refresh, then builds the region picker: a leading "全国"
	 * province whose single city is also "全国" with code 0, followed by the provinces read from
	 * assets.
	 */
	protected void initData() {
		headerRefresh = true;
		getListDataRefresh(page);
		cityAdapter = new CityAdapter(this, cityList);
		lvCity.setAdapter(cityAdapter);
		ProvinceInfo allProvin = new ProvinceInfo();
		allProvin.setId(0);
		allProvin.setName("全国");
		allProvin.setCode(0);
		CityInfo initCity = new CityInfo();
		initCity.setId(0);
		initCity.setName("全国");
		initCity.setCode(0);
		allProvin.setCities(Arrays.asList(initCity));
		provinceList.add(allProvin);
		provinceList.addAll(CommonConstants.getCitiesData(getAssets()));
		allProvince = new CityInfo();
		allProvince.setId(0);
		allProvince.setCode(0);
		allProvince.setName("全省");
		ProvinceAdapter provinceAdapter = new ProvinceAdapter(this, provinceList);
		lvProvince.setAdapter(provinceAdapter);
		lvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rebuilds the city column for the tapped province; "全国" has code 0, so it gets no
				// "全省" row and keeps only its own city.
				cityList.clear();
				selectProvince = (ProvinceInfo) parent.getItemAtPosition(position);
				if (selectProvince != null) {
					if (selectProvince.getCode() > 0) {
						cityList.add(allProvince);
					}
					cityList.addAll(selectProvince.getCities());
				}
				cityAdapter.notifyDataSetChanged();
			}
		});
		// Until a province is tapped, the city column shows the "全国" city.
		cityList.addAll(provinceList.get(0).getCities());
		cityAdapter.notifyDataSetChanged();

		lvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityInfo city = (CityInfo) parent.getItemAtPosition(position);
				// Needs the side chosen by toggleLayoutSelectRoute and a province; otherwise the
				// click only closes the panel.
				if (city != null && orignal != null && selectProvince != null) {
					if (orignal) {
						origProvince = selectProvince.getCode();
						origCity = city.getCode();
						StringBuilder sb = new StringBuilder(selectProvince.getName());
						// The label is the province name plus the city when a real city was
						// chosen, and the province name alone for "全省" or "全国".
						if (origCity > 0) {
							sb.append(" ");
							sb.append(city.getName());
						}
						searchOrig.setText(sb.toString());
					} else {
						destProvince = selectProvince.getCode();
						destCity = city.getCode();
						StringBuilder sb = new StringBuilder(selectProvince.getName());
						if (destCity > 0) {
							sb.append(" ");
							sb.append(city.getName());
						}
						searchDest.setText(sb.toString());
					}
					// The new route makes every loaded page stale, so the list restarts from page
					// 1.
					refreshListData();
				}
				layoutSelectRoute.setVisibility(View.GONE);
			}
		});
		// Touches on the overlay outside the two lists close it and are consumed.
		layoutSelectRoute.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				layoutSelectRoute.setVisibility(View.GONE);
				return true;
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 判断是否所有数据都已加载完，若所有数据都已经加载，停止刷新；若还有部分数据未加载，则进行加载
		if (!allDataLoaded) {
			// Posted so the load starts after the view finishes its callback; for example, page 2
			// becomes 3 before the request.
			mPullToRefreshView.post(new Runnable() {

				@Override
				public void run() {
					headerRefresh = false;
					getListDataRefresh(++page);
				}
			});
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The page is reset at once, while the list is cleared in the posted step, just before
		// page 1 is requested.
		page = 1;
		mPullToRefreshView.post(new Runnable() {

			@Override
			public void run() {
				headerRefresh = true;
				dataList.clear();
				adapter.notifyDataSetChanged();
				allDataLoaded = false;
				getListDataRefresh(page);
			}
		});
	}

	/**
	 * Reloads from page 1 after a route change; headerRefresh is false here, so completion ends
	 * the footer animation.
	 */
	private void refreshListData() {
		page = 1;
		headerRefresh = false;
		dataList.clear();
		adapter.notifyDataSetChanged();
		allDataLoaded = false;
		getListDataRefresh(page);
	}

	/**
	 * 刷新列表数据
	 * 
	 * @param page
	 */
	private void getListDataRefresh(final int page) {
		// When no AppInfo is returned, no dialog, thread or message is made for this load.
		final AppInfo app = CommonConstants.getAppInfoForAction(this);
		if (app != null) {
			progressDialog = ProgressDialog.show(this, null, "数据加载中...");
			progressDialog.setCancelable(true);
			// The network call runs off the main thread; every outcome is reported only by posting
			// to handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {

						// 启动超时处理定时器，超过规定超时时间后自动关闭进度对话框，并提示异常
						timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(MESSAGE_CODE_LATEST_GOODS_TIMEOUT);
							}
						};
						timer.schedule(task, TIME_OUT);
						// Filter and route fields are read when the thread runs, while the page
						// comes from the argument.
						LatestGoodsResult result = app.latestGoods(loadEffective, loadRecommend, origProvince, origCity, destProvince, destCity,page);
						// A null result posts nothing, so only the timeout message ends this load.
						if (result != null) {
							if (result.isSuccess()) {

								List<LatestGoodsInfo> latestGoodsList = result.getGoodsList();
								handler.obtainMessage(
										MESSAGE_CODE_LATEST_GOODS_SUCCESS,
										latestGoodsList).sendToTarget();
							} else {
								if (result.getErrorCode() == -1) {// 需要重新登录
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(
											MESSAGE_CODE_LATEST_GOODS_FAIL,
											result.getErrorMessage())
											.sendToTarget();
								}
							}
						}
					} catch (Exception ex) {
						// Any exception, including one thrown by the call, turns into a failure
						// message carrying its text.
						Log.e(TAG, ex.getMessage(), ex);
						handler.obtainMessage(MESSAGE_CODE_LATEST_GOODS_FAIL,
								ex.getMessage()).sendToTarget();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.latest_goods_button_back:
			AppInfo.finish(this);
			break;
		case R.id.latest_goods_button_select:
			// The filter button toggles the panel; isShown also needs the panel's parents to be
			// visible.
			boolean isShowing = latestGoodsSelect.isShown();
			latestGoodsSelect.setVisibility(isShowing ? View.GONE : View.VISIBLE);
			return;
		case R.id.latest_goods_search_orig:
			toggleLayoutSelectRoute(true);
			return;
		case R.id.latest_goods_search_dest:
			toggleLayoutSelectRoute(false);
			return;
		case R.id.latest_goods_search_route:
			// Swaps origin and destination: codes and labels trade places, e.g. origin 11/0 and
			// destination 31/0 become 31/0 and 11/0, then page 1 is reloaded.
			String orig = searchOrig.getText().toString();
			String dest = searchDest.getText().toString();
			int oldOrigProvince = origProvince, oldOrigCity = origCity;
			origProvince = destProvince;
			origCity = destCity;
			destProvince = oldOrigProvince;
			destCity = oldOrigCity;
			searchOrig.setText(dest);
			searchDest.setText(orig);
			refreshListData();
			return;
		case R.id.latest_goods_layout_select_effective:
			clickToLoadData(true, false);
			break;
		case R.id.latest_goods_layout_select_recommend:
			clickToLoadData(true, true);
			break;
		case R.id.latest_goods_layout_select_all:
			clickToLoadData(false, false);
			break;
		default:
			// Clicks on any other view hide the filter panel.
			latestGoodsSelect.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Opening resets the city column to "全国" and sets that province as selected, so a city tap
	 * without choosing a province sets the nationwide route; closing clears the side being picked.
	 */
	private void toggleLayoutSelectRoute(boolean isStart) {
		boolean isShowing = layoutSelectRoute.isShown();
		if (isShowing) {
			layoutSelectRoute.setVisibility(View.GONE);
			orignal = null;
		} else {
			cityList.clear();
			cityList.addAll(provinceList.get(0).getCities());
			cityAdapter.notifyDataSetChanged();
			layoutSelectRoute.setVisibility(View.VISIBLE);
			orignal = isStart;
			selectProvince = provinceList.get(0);
		}
	}

	/**
	 * Marks the chosen option, stores the new flags and reloads page 1 as a header refresh with an
	 * empty list.
	 */
	private void clickToLoadData(boolean loadEff, boolean loadRecom) {
		selectEffective.setCompoundDrawables((loadEff && !loadRecom) ? selected : unselected, null, null, null);
		selectRecommend.setCompoundDrawables((loadEff && loadRecom) ? selected : unselected, null, null, null);
		selectAll.setCompoundDrawables((!loadEff) ? selected : unselected, null, null, null);

		page = 1;
		loadEffective = loadEff; //是否加载有效货源，默认有效
		loadRecommend = loadRecom;// 是否加载推荐货源，默认不是

		latestGoodsSelect.setVisibility(View.GONE);
		dataList.clear();
		allDataLoaded = false;
		headerRefresh = true;
		getListDataRefresh(page);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		layoutSelectRoute.setVisibility(View.GONE);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes dataList directly because the adapter was built on the same list.
		LatestGoodsInfo goodsInfo = dataList.get(position);
		if (goodsInfo != null) {
			Intent intent = new Intent(this, LatestGoodsDetailActivity.class);
			intent.putExtra("_latest_goods_info", goodsInfo);
			intent.putExtra(EXTRA_PARAM_DRIVER_REGISTER_TYPE, registerType);
			startActivity(intent);
			overridePendingTransition(0, 0);
		} else {
			Toast.makeText(this, "货源信息为空", Toast.LENGTH_SHORT).show();
		}
	}
}
