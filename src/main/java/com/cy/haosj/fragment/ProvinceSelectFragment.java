/*
 * First step of the picker: shows the provinces from CommonConstants.PROVINCE_CITY_AREA_DATA in a
 * grid. A click stores the province in CityAreaSelectActivity.INIT_PROVINCE_INFO, pushes its
 * cities to the shared CitySelectFragment and switches the tab strip's pager to page 1. The
 * CitySelectFragment view must already be created, since setCityData uses its adapter.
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
import com.cy.haosj.adapter.ProvinceAdapter;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.view.PagerSlidingTabStrip;

import java.util.List;

public class ProvinceSelectFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * One instance is shared through createFragment and getFragment, so the strip set last applies
	 * to every click.
	 */
	private static final ProvinceSelectFragment fragment = new ProvinceSelectFragment();

	private ProvinceAdapter adapter;

	private PagerSlidingTabStrip strip;

	public void setStrip(PagerSlidingTabStrip strip) {
		this.strip = strip;
	}
	
	public static final ProvinceSelectFragment createFragment(PagerSlidingTabStrip strip) {
		fragment.setStrip(strip);
		return fragment;
	}

	public static final ProvinceSelectFragment getFragment() {
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.city_area_select_view, null);
		GridView gridView = (GridView) view
				.findViewById(R.id.city_area_select_gridview);

		adapter = new ProvinceAdapter(view.getContext(), CommonConstants.PROVINCE_CITY_AREA_DATA);

		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ProvinceInfo province = (ProvinceInfo) parent.getItemAtPosition(position);
		if (province != null) {
			CityAreaSelectActivity.INIT_PROVINCE_INFO = province;
			List<CityInfo> cities = province.getCities();
			// The list is passed on unchecked, and setCityData's addAll fails if getCities returns
			// null.
			CitySelectFragment.getFragment().setCityData(cities);
			
			if (strip != null) {
				strip.getPager().setCurrentItem(1);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
