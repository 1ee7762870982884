/*
 * Shows a query result passed in by intent: the plate, the city name, and either a list of
 * WeizhangInfo rows through WeizhangResultAdapter or an empty notice. When there are entries, a
 * summary line totals count, score and fine. The back button and the back key both just finish the
 * activity.
 */
package com.zaltenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.haosj.BaseAcitvity;
import com.cy.haosj.R;
import com.zaltenix.adapter.WeizhangResultAdapter;
import com.zaltenix.model.CityOrg;
import com.zaltenix.model.WeizhangInfo;

import java.util.List;

public class WeizhangResultActivity extends BaseAcitvity implements
		View.OnClickListener {

	/**
	 * These keys must match the literal strings WeizhangActivity puts on its intent.
	 */
	public static final String INTENT_EXTRA_CHEPAI = "_che_pai";
	public static final String INTENT_EXTRA_CITY_ORG = "_city_org";
	public static final String INTENT_EXTRA_WEIZHANG_DATA = "_weizhang_data";

	private TextView textChepai, textCity;
	private TextView resultTitle, resultNull, barTitle;
	private ListView resultList;

	private Button buttonBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.csy_activity_result);
		initUI();
		registerUI();
		
		initData();
	}

	private void initUI() {
		textChepai = (TextView) findViewById(R.id.weizhang_query_chepai);
		textCity = (TextView) findViewById(R.id.weizhang_query_city);
		resultTitle = (TextView) findViewById(R.id.weizhang_result_title);
		resultList = (ListView) findViewById(R.id.weizhang_result_list);
		resultNull = (TextView) findViewById(R.id.weizhang_result_null);

		barTitle = (TextView) findViewById(R.id.csy_title_text);
		buttonBack = (Button) findViewById(R.id.csy_title_back);
		barTitle.setText("违章查询结果");
		buttonBack.setVisibility(View.VISIBLE);
	}

	private void registerUI() {
		buttonBack.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		Intent data = getIntent();
		String chepai = data.getStringExtra(INTENT_EXTRA_CHEPAI);
		CityOrg city = (CityOrg) data.getSerializableExtra(INTENT_EXTRA_CITY_ORG);
		List<WeizhangInfo> weizhangData = (List<WeizhangInfo>) data.getSerializableExtra(INTENT_EXTRA_WEIZHANG_DATA);

		textChepai.setText(chepai);
		if(null != city) {
			textCity.setText(city.getCity());
		}

		// A null or empty list hides the list and title and shows the empty notice.
		if (null != weizhangData && weizhangData.size() > 0) {
			resultList.setVisibility(View.VISIBLE);
			resultTitle.setVisibility(View.VISIBLE);
			resultNull.setVisibility(View.GONE);

			setResultTitle(weizhangData);

			WeizhangResultAdapter adapter = new WeizhangResultAdapter(this, weizhangData);
			resultList.setAdapter(adapter);
		} else {
			resultList.setVisibility(View.GONE);
			resultTitle.setVisibility(View.GONE);
			resultNull.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Each score must parse as an integer, or a NumberFormatException is thrown. Each price is
	 * parsed as a float and truncated before it is added. Example: scores "3" and "6" with prices
	 * "200" and "50.5" give 2 times, 9 points and 250.
	 */
	private void setResultTitle(List<WeizhangInfo> data) {
		if (null != data && data.size() > 0) {

			int count = 0;
			int total_score = 0;
			int total_amount = 0;

			for (WeizhangInfo wz : data) {
				count++;
				total_score += Integer.valueOf(wz.getScore()).intValue();
				total_amount += Float.valueOf(wz.getPrice()).intValue();
			}

			resultTitle.setText(String.format("共违章%d次,计%d分,罚款%d元", count, total_score,
					total_amount));

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.csy_title_back:
			this.finish();
			break;
		}
	}
	

	/**
	 * Finishes directly, the same as the title back button.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
}
