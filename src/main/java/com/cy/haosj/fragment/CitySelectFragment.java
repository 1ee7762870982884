/*
 * Middle step of the picker: one shared static instance shows a province's cities in a grid.
 * ProvinceSelectFragment fills it through setCityData. A click records the city in
 * CityAreaSelectActivity.INIT_CITY_INFO, passes its areas to the shared AreaSelectFragment and
 * moves the tab strip's pager to page 2. That AreaSelectFragment's view must already exist,
 * because setAreaData uses its adapter.
 */
package com.cy.haosj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cy.haosj.CityAreaSelectActivity;
import com.cy.haosj.R;
import com.cy.haosj.adapter.CityAdapter;
import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CitySelectFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = CitySelectFragment.class.getSimpleName();
	private static final CitySelectFragment fragment = new CitySelectFragment();

	private List<CityInfo> cityData = new ArrayList<CityInfo>();
	private CityAdapter adapter;

	private PagerSlidingTabStrip strip;

	/**
	 * Copied into cityData when the view is created, if it is non-null.
	 */
	public static List<CityInfo> initData = null;

	public void setStrip(PagerSlidingTabStrip strip) {
		this.strip = strip;
	}

	public static final CitySelectFragment createFragment(PagerSlidingTabStrip strip){
		fragment.setStrip(strip);
		return fragment;
	}
	
	public static final CitySelectFragment getFragment() {
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.city_area_select_view, null);
		GridView gridView = (GridView) view
				.findViewById(R.id.city_area_select_gridview);

		cityData.clear();
		adapter = new CityAdapter(view.getContext(), cityData);
		if (initData != null) {
			cityData.addAll(initData);
		}

		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);

		return view;
	}
	
	/**
	 * onCreateView must have run so that adapter exists, and cities must not be null, because
	 * addAll rejects null.
	 */
	public void setCityData(List<CityInfo> cities) {
		cityData.clear();
		cityData.addAll(cities);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CityInfo city = (CityInfo) parent.getItemAtPosition(position);
		if (city != null) {
			CityAreaSelectActivity.INIT_CITY_INFO = city;
			List<AreaInfo> areas = city.getAreas();
			// A city without areas gets an empty list, because setAreaData calls addAll. The area
			// grid then shows at most the "不限制" entry.
			if (areas == null) {
				areas = new ArrayList<AreaInfo>();
			}
			AreaSelectFragment.getFragment().setAreaData(areas);

			// Without a strip the city is still stored and the areas are still pushed, but the
			// pager does not switch to the area page.
			if (strip != null) {
				strip.getPager().setCurrentItem(2);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
