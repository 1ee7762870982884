/*
 * Shows a window-sized pager of region tabs and, on every resume, prepares the data for the tab
 * fragments from the province, city and area codes in the launching intent. onCreate builds the
 * pager, its tab strip and the close button, then sizes the window relative to the screen.
 * onResume first clears the shared static fields (both fragments' initData, INIT_PROVINCE_INFO and
 * INIT_CITY_INFO), then fills them from CommonConstants.PROVINCE_CITY_AREA_DATA and picks the page
 * to show.
 */
package com.cy.haosj;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cy.haosj.adapter.AreaAdapter;
import com.cy.haosj.adapter.CitySelectPagerAdapter;
import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.fragment.AreaSelectFragment;
import com.cy.haosj.fragment.CitySelectFragment;
import com.cy.haosj.view.PagerSlidingTabStrip;

import java.util.List;

public class CityAreaSelectActivity extends FragmentActivity implements View.OnClickListener{
    public static final String INTENT_PARAM_AREA_NO_LIMIT = "_area_no_limit";  //判断是否此页面只用来选择城市不选择区域回传的参数
    
	private static final String TAG = CityAreaSelectActivity.class.getSimpleName();
	
	/**
	 * Set in onResume only when the intent's province code matches a known province; otherwise it
	 * stays null.
	 */
	public static ProvinceInfo INIT_PROVINCE_INFO;  //进来时默认的省份消息
	/**
	 * Set only when the city code also matches a city inside that province.
	 */
	public static CityInfo INIT_CITY_INFO;  //进来时默认的城市消息
	
	private Button closeButton;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragments are restored: the tabs are the shared fragments that the pager adapter
		// hands on with this screen's tab strip.
		super.onCreate(null);
		Display display = getWindowManager().getDefaultDisplay();
		AppInfo.addActivity(this);
		
		View view = getLayoutInflater().inflate(R.layout.city_area_select_pager, null);
		
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.city_area_select_tabs);
		pager = (ViewPager) view.findViewById(R.id.city_area_select_pager);
		closeButton = (Button) view.findViewById(R.id.city_area_select_close);
		closeButton.setOnClickListener(this);
		
		tabs.setTextColor(Color.WHITE);
		// Text size scales with screen width at 20 per 500 pixels, using integer division: a 1080
		// pixel wide screen gives 21600 / 500 = 43.
		tabs.setTextSize(display.getWidth() * 20 / 500);
		CitySelectPagerAdapter citySelectPagerAdapter = new CitySelectPagerAdapter(getSupportFragmentManager(), tabs, this);
		pager.setAdapter(citySelectPagerAdapter);
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);		
		tabs.setViewPager(pager);

		// The window takes 6/7 of the width and 2/3 of the height, so a 1080x1920 screen gives
		// 925x1280.
		setContentView(view, new LinearLayout.LayoutParams(display.getWidth() * 6 / 7, display.getHeight() * 2 / 3));	
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// The statics are reset on each resume so that a selection left from an earlier launch is
		// not reused when this intent has fewer codes.
		CitySelectFragment.initData = null;
		AreaSelectFragment.initData = null;
		INIT_PROVINCE_INFO = null;
		INIT_CITY_INFO = null;
		if(intent != null) {
			int provinceCode = intent.getIntExtra("_province_code", 0);
			int cityCode = intent.getIntExtra("_city_code", 0);
			int areaCode = intent.getIntExtra("_area_code", 0);
			// A missing extra reads as 0, which every check below treats as not given.
			AreaAdapter.selectedAreaCode = areaCode;
			
			// Page index: 0 by default, 1 with only a province code, 2 once a city or area code is
			// present.
			int type = 0;
			if(areaCode > 0) {  //是从区加载
				type = 2;
			}else if(cityCode > 0) {  //是从市加载
				type = 2;
			}else if(provinceCode > 0) {  //是从省加载
				type = 1;
			}
			
			if(provinceCode > 0) {
				List<ProvinceInfo> provinceInfos = CommonConstants.PROVINCE_CITY_AREA_DATA;
				// The label lets a city match leave both loops at once.
				loop_p:for (ProvinceInfo provinceInfo : provinceInfos) {
					if(provinceInfo.getCode() == provinceCode) {
						INIT_PROVINCE_INFO = provinceInfo;
						List<CityInfo> cityInfos = provinceInfo.getCities();
						CitySelectFragment.initData = cityInfos;
						// Without a city code, only the city list is seeded and the area list
						// stays null.
						if(cityInfos != null && cityCode > 0)
							for (CityInfo cityInfo : cityInfos) {
								if(cityInfo.getCode() == cityCode) {
									List<AreaInfo> areaInfos = cityInfo.getAreas();
									AreaSelectFragment.initData = areaInfos;
									INIT_CITY_INFO = cityInfo;
									break loop_p;
								}
							}
						// A matched province ends the search even when no city matched.
						break;
					}
				}
			}
			
			// For example, province 5 with no city or area code opens page 1.
			pager.setCurrentItem(type);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_area_select_close: {
			AppInfo.finish(this);
			break;
		}
		default:
			break;
		}
	}
}
