/*
 * Lets the user build a list of origin-to-destination route lines and hands that list back to the
 * caller. The starting list comes from the launching intent. Tapping the origin or destination
 * field opens CityAreaSelectActivity for a result, and the returned choice is stored as a
 * RoutelineEntity in that field's view tag. The add button merges the destination tag into the
 * origin tag and appends it to dataList, which the adapter shares. A long press removes a row
 * after confirmation, and OK returns the list under the extra key it was read from.
 */
package com.cy.haosj;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.adapter.RoutelineListviewAdapter;
import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.util.UIHelper;

import java.util.ArrayList;

public class SelectRoutelineActivity extends BaseAcitvity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = SelectRoutelineActivity.class.getSimpleName();
	
	/**
	 * These request codes let onActivityResult tell whether the origin picker or the destination
	 * picker has returned.
	 */
	private static final int REQUEST_CODE_SELECT_ROUTELINE_ORIG = 304;
	private static final int REQUEST_CODE_SELECT_ROUTELINE_DEST = 305;
	
	private TextView tvLineOrig;
	private TextView tvLineDest;
	private ListView lvRoutelines;
	private Button btnAdd;
	private Button btnCancel;
	private Button btnOk;
	
	/**
	 * The adapter wraps the same dataList instance, so changes to dataList appear on screen after
	 * notifyDataSetChanged.
	 */
	private RoutelineListviewAdapter adapter;
	private ArrayList<RoutelineEntity> dataList;
	
	/**
	 * These hold the last origin codes that were picked and are sent to the picker the next time
	 * it opens. They start at 0, and a field is overwritten only when that level comes back with a
	 * positive code. So if area 5 is picked and a later pick stops at province, origAreaCode stays
	 * 5.
	 */
	private int origProvinceCode;
	private int origCityCode;
	private int origAreaCode;
	
	private int destProvinceCode;
	private int destCityCode;
	private int destAreaCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_routeline_layout);
		AppInfo.addActivity(this);
		
		tvLineOrig = (TextView) findViewById(R.id.select_routeline_orig);
		tvLineDest = (TextView) findViewById(R.id.select_routeline_dest);
		lvRoutelines = (ListView) findViewById(R.id.select_routeline_listview);
		btnAdd = (Button) findViewById(R.id.select_routeline_button_add);
		btnCancel = (Button) findViewById(R.id.select_routeline_button_cancel);
		btnOk = (Button) findViewById(R.id.select_routeline_button_ok);
		
		tvLineOrig.setOnClickListener(this);
		tvLineDest.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		// This runs after the views are bound, because it uses lvRoutelines.
		setupListview();
	}
	
	private void setupListview() {
		Intent data = getIntent();
		ArrayList<RoutelineEntity> lines = data.getParcelableArrayListExtra("_select_routline_routeline_list");
		// A missing or empty extra gives a fresh list, and a non-empty one is used as the backing
		// list itself.
		if (lines != null && lines.size() > 0) {
			dataList = lines; 
		} else {
			dataList = new ArrayList<RoutelineEntity>();
		}
		
		adapter = new RoutelineListviewAdapter(this, dataList);
		lvRoutelines.setAdapter(adapter);
		lvRoutelines.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.select_routeline_orig:
				// The picker opens only once PROVINCE_CITY_AREA_DATA is set, and until then a tap
				// does nothing.
				if (CommonConstants.PROVINCE_CITY_AREA_DATA != null) {
					Intent origIntent = new Intent(SelectRoutelineActivity.this, CityAreaSelectActivity.class);
					origIntent.putExtra("_province_code", origProvinceCode);				
					origIntent.putExtra("_city_code", origCityCode);
					origIntent.putExtra("_area_code", origAreaCode);
					startActivityForResult(origIntent, REQUEST_CODE_SELECT_ROUTELINE_ORIG);
				}
				break;
			case R.id.select_routeline_dest:
				if (CommonConstants.PROVINCE_CITY_AREA_DATA != null) { 
					Intent destIntent = new Intent(SelectRoutelineActivity.this, CityAreaSelectActivity.class);
					destIntent.putExtra("_province_code", destProvinceCode);				
					destIntent.putExtra("_city_code", destCityCode);
					destIntent.putExtra("_area_code", destAreaCode);
					startActivityForResult(destIntent, REQUEST_CODE_SELECT_ROUTELINE_DEST);
				}
				break;
			case R.id.select_routeline_button_add: 
				// Each tag holds the entity built in onActivityResult and stays null until a pick
				// with a positive province code returns.
				RoutelineEntity lineOrig = (RoutelineEntity) tvLineOrig.getTag();
				RoutelineEntity lineDest = (RoutelineEntity) tvLineDest.getTag();
				if (lineOrig == null) {
					Toast.makeText(this, "请选择出发地", Toast.LENGTH_SHORT).show(); 
					return;
				} else if (lineDest == null) {
					Toast.makeText(this, "请选择目的地", Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The origin entity becomes the stored line, and only the destination fields
					// of the destination entity are copied into it.
					lineOrig.setDestProvinceCode(lineDest.getDestProvinceCode());
					lineOrig.setDestProvinceName(lineDest.getDestProvinceName());
					lineOrig.setDestCityCode(lineDest.getDestCityCode());
					lineOrig.setDestCityName(lineDest.getDestCityName());
					lineOrig.setDestAreaCode(lineDest.getDestAreaCode());
					lineOrig.setDestAreaName(lineDest.getDestAreaName());
					dataList.add(lineOrig);
					adapter.notifyDataSetChanged();
					// Clearing the tags means the next add needs two new picks. Without this, a
					// second add would change and append the same entity object again.
					tvLineOrig.setText(null);
					tvLineOrig.setTag(null);
					tvLineDest.setText(null);
					tvLineDest.setTag(null);
				}
				break;
			case R.id.select_routeline_button_cancel: 
				// No result is set here, unlike the OK branch.
				AppInfo.finish(SelectRoutelineActivity.this);
				break;
			case R.id.select_routeline_button_ok: 
				Intent data = new Intent();
				// The list goes back under the same key it was read from, so the caller can pass
				// it in again next time.
				data.putParcelableArrayListExtra("_select_routline_routeline_list", dataList);
				setResult(RESULT_OK, data);
				AppInfo.finish(SelectRoutelineActivity.this);
				break;
			default: 
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1023 is handled, and data is read without a null check.
		if (resultCode == 1023 && requestCode == REQUEST_CODE_SELECT_ROUTELINE_ORIG) {
			ProvinceInfo province = (ProvinceInfo) data.getSerializableExtra("_province_info");
			CityInfo city = (CityInfo) data.getSerializableExtra("_city_info");
			AreaInfo area = (AreaInfo) data.getSerializableExtra("_area_info");
			// A city is used only when the province is valid, and an area only when the city is
			// valid. For example, province 11, city 0 and area 3 give a line with only the
			// province filled in, and the area is ignored.
			if (province != null && province.getCode() > 0) {
				RoutelineEntity line = new RoutelineEntity();
				line.setOrigProvinceCode(province.getCode());
				line.setOrigProvinceName(province.getName());
				origProvinceCode = province.getCode();
				if (city != null && city.getCode() > 0) {
					line.setOrigCityCode(city.getCode());		
					line.setOrigCityName(city.getName());
					origCityCode = city.getCode();
					if (area != null && area.getCode() > 0) {
						line.setOrigAreaCode(area.getCode());		
						line.setOrigAreaName(area.getName());
						origAreaCode = area.getCode();
					}
				}
				
				tvLineOrig.setText(RoutelineEntity.getOrigString(line));
				tvLineOrig.setTag(line);
			} 
		} else if (resultCode == 1023 && requestCode == REQUEST_CODE_SELECT_ROUTELINE_DEST) {
			ProvinceInfo province = (ProvinceInfo) data.getSerializableExtra("_province_info");
			CityInfo city = (CityInfo) data.getSerializableExtra("_city_info");
			AreaInfo area = (AreaInfo) data.getSerializableExtra("_area_info");
			if (province != null && province.getCode() > 0) {
				RoutelineEntity line = new RoutelineEntity();
				line.setDestProvinceCode(province.getCode());
				line.setDestProvinceName(province.getName());
				destProvinceCode = province.getCode();
				if (city != null && city.getCode() > 0) {
					line.setDestCityCode(city.getCode());		
					line.setDestCityName(city.getName());
					destCityCode = city.getCode();
					if (area != null && area.getCode() > 0) {
						line.setDestAreaCode(area.getCode());		
						line.setDestAreaName(area.getName());
						destAreaCode = area.getCode();
					}
				}
				
				tvLineDest.setText(RoutelineEntity.getDestString(line));
				tvLineDest.setTag(line);
			} 
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listview, View view, int position, long id) {
		// The position indexes dataList directly, since the adapter is backed by the same list.
		final RoutelineEntity line = dataList.get(position);
		if (line != null) {
			UIHelper.customerConfirmDialog(this, 
					"消息确定提示", 
					String.format("你确定要删除%s 到 %s的常跑线路么", RoutelineEntity.getOrigString(line), RoutelineEntity.getDestString(line)), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// List.remove(Object) removes the first element equal to the captured
							// line, not the element at the original position.
							dataList.remove(line);
							adapter.notifyDataSetChanged();
						}
					}, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
		
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
