/*
 * Supplies the three tabbed pages of the city and area picker: the province, city and area
 * selection fragments, in that order, each titled by the TITLES entry at the same index. The tab
 * strip is handed to the province and city fragments, and the activity to the area fragment.
 */
package com.cy.haosj.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cy.haosj.CityAreaSelectActivity;
import com.cy.haosj.fragment.AreaSelectFragment;
import com.cy.haosj.fragment.CitySelectFragment;
import com.cy.haosj.fragment.ProvinceSelectFragment;
import com.cy.haosj.view.PagerSlidingTabStrip;

public class CitySelectPagerAdapter extends FragmentPagerAdapter {
	
	private final String[] TITLES = {"选择省份", "选择城市", "区域选择"};
	
	private PagerSlidingTabStrip strip;
	
	private CityAreaSelectActivity activity;

	public CitySelectPagerAdapter(FragmentManager fm, PagerSlidingTabStrip strip,
			CityAreaSelectActivity activity) {
		super(fm);
		this.strip = strip;
		this.activity = activity;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		if(position == 0 ){
			fragment = ProvinceSelectFragment.createFragment(strip);
		} else if(position == 1){
			fragment = CitySelectFragment.createFragment(strip);
		} else if(position == 2){
			fragment = AreaSelectFragment.createFragment(activity);
		}
		return fragment;
	}

}
