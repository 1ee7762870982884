/*
 * Last step of a province, city and area picker: it shows areas in a grid and hands the whole
 * selection back to the hosting activity. One static instance is shared. createFragment binds the
 * activity, and CitySelectFragment pushes a city's areas in through setAreaData. A click reads the
 * province and city that earlier steps stored in static fields of CityAreaSelectActivity, sets
 * result 1023 and finishes. When the "_area_no_limit" extra is true, which is the default, a "不限制"
 * entry is placed first.
 */
package com.cy.haosj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cy.haosj.AppInfo;
import com.cy.haosj.CityAreaSelectActivity;
import com.cy.haosj.R;
import com.cy.haosj.adapter.AreaAdapter;
import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.ProvinceInfo;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = AreaSelectFragment.class.getSimpleName();
	/**
	 * The same instance is returned by createFragment and getFragment, so areaData, activity and
	 * noLimit carry over between uses of the picker.
	 */
	private static final AreaSelectFragment fragment = new AreaSelectFragment();

	private List<AreaInfo> areaData = new ArrayList<AreaInfo>();

	private AreaAdapter adapter;

	private CityAreaSelectActivity activity;

	/**
	 * Copied into areaData when the view is created, if it is non-null; setAreaData changes only
	 * areaData and leaves this field alone.
	 */
	public static List<AreaInfo> initData = null;
	
	private boolean noLimit = true;

	public void setActivity(CityAreaSelectActivity activity) {
		this.activity = activity;
	}
	
	public static final AreaSelectFragment createFragment(CityAreaSelectActivity activity){
		fragment.setActivity(activity);
		return fragment;
	}

	public static final AreaSelectFragment getFragment() {
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.city_area_select_view, null);
		GridView gridView = (GridView) view
				.findViewById(R.id.city_area_select_gridview);

		// Read only when the view is created, so until then noLimit keeps its initial value of
		// true.
		noLimit = activity.getIntent().getBooleanExtra("_area_no_limit", true);
		areaData.clear();
		adapter = new AreaAdapter(view.getContext(), areaData);
		if (initData != null) {
			areaData.addAll(initData);
			AreaInfo area = getDefaultAreaInfo();
			// getDefaultAreaInfo returns one cached object, so the contains check stops a second
			// "不限制" entry from being added when the list already holds it.
			if (noLimit && !areaData.contains(area)) {
				areaData.add(0, area);
			}
		}

		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);

		return view;
	}

	/**
	 * Requires onCreateView to have run so adapter exists. areas must not be null, since addAll
	 * rejects null.
	 */
	public void setAreaData(List<AreaInfo> areas) {
		areaData.clear();
		areaData.addAll(areas);
		AreaInfo area = getDefaultAreaInfo();
		if (noLimit && !areaData.contains(area)) {
			// Index 0 makes "不限制" the first cell of the grid.
			areaData.add(0, area);
		}
		// The adapter was built over this same areaData list in onCreateView, so notifying it is
		// enough to redraw the new contents.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AreaInfo area = (AreaInfo) parent.getItemAtPosition(position);
		// activity stays null if createFragment was never called; the click is then ignored.
		if (area != null && activity != null) {
			Intent intent = new Intent();
			ProvinceInfo province = CityAreaSelectActivity.INIT_PROVINCE_INFO;
			CityInfo city = CityAreaSelectActivity.INIT_CITY_INFO;
			// Both values are set by earlier clicks in the province and city steps; if either is
			// missing, a toast asks the user to pick them and the picker stays open.
			if (province != null && city != null) {
				intent.putExtra("_province_info", province);
				intent.putExtra("_city_info", city);
				intent.putExtra("_area_info", area);
				// The caller receives result code 1023 with province, city and area extras.
				activity.setResult(1023, intent);
				AppInfo.finish(activity);
			} else {
				Toast.makeText(getActivity(), "请选择省份城市", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	/**
	 * Built lazily once per instance and reused, so the contains check in onCreateView and
	 * setAreaData always compares against the same object.
	 */
	private AreaInfo defaultArea = null;
	/**
	 * 获取默认的不限制AreaInfo
	 */
	private AreaInfo getDefaultAreaInfo() {
		if(defaultArea==null){
			defaultArea = new AreaInfo();
			defaultArea.setCity(0);
			defaultArea.setId(0);
			defaultArea.setCode(0);
			defaultArea.setName("不限制");
			return defaultArea;
		}else{
			return defaultArea;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
}
