/*
 * Grid picker for a plate's location abbreviation. getData supplies a fixed array of one-character
 * province short names, which an ArrayAdapter shows using csy_listitem_shortname. A tap shows the
 * chosen character in a short Toast, returns it under INTENT_EXTRA_SHORT_NAME with RESULT_OK, and
 * finishes. The title back button finishes with no result.
 */
package com.zaltenix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.BaseAcitvity;
import com.cy.haosj.R;

/**
 * 选择车牌所在地
 */
public class ShortNameList extends BaseAcitvity {
	private GridView gridView;

	/** 传递参数点 传递车牌所在地 */
	public static final String INTENT_EXTRA_SHORT_NAME = "_short_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csy_activity_shortname);
		TextView textTitle = (TextView) this.findViewById(R.id.csy_title_text);
		textTitle.setText("选择车牌所在地");

		Button buttonBack = (Button) this.findViewById(R.id.csy_title_back);
		buttonBack.setVisibility(View.VISIBLE);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.shortname_gridview);
		// ArrayAdapter given only a layout resource requires that layout's root to be a TextView;
		// otherwise it throws IllegalStateException when binding.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.csy_listitem_shortname, getData());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The text is read from the adapter by position, not from a view tag.
				String txt = adapter.getItem(position);
				// Empty strings are ignored; every entry in getData is one character long, so with
				// the current array each tap returns a result.
				if (txt.length() > 0) {
					Toast.makeText(ShortNameList.this, txt, Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra(INTENT_EXTRA_SHORT_NAME, txt);
					ShortNameList.this.setResult(Activity.RESULT_OK, intent);
					ShortNameList.this.finish();
				}
			}
		});
	}

	/**
	 * Returns a new array on each call, and the array order sets the grid order.
	 */
	private String[] getData() {
		return new String[] { "京", "沪", "港", "吉", "鲁", "冀", "湘", "青", "苏",
				"浙", "粤", "台", "甘", "川", "黑", "蒙", "新", "津", "渝",
				"澳", "辽", "豫", "鄂", "晋", "皖", "赣", "闽", "琼", "陕",
				"云", "贵", "藏", "宁", "桂" };
	}
}
