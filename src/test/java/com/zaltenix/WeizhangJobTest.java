package com.zaltenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cy.haosj.AppTestCase;
import com.cy.haosj.MainActivity;
import com.cy.haosj.PersonCentrolActivity;
import com.cy.haosj.R;
import com.google.gson.JsonObject;
import com.zaltenix.activity.ShortNameList;
import com.zaltenix.activity.WeizhangActivity;
import com.zaltenix.activity.WeizhangResultActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WeizhangJobTest extends AppTestCase {

	@Test
	public void queryFromMainShowsEachRecordAndTotalsAndIsLogged() throws Exception {
		Activity form = open(false);
		assertEquals("沪", text(form, R.id.csy_text_shortname));
		assertEquals("大型汽车号牌", text(form, R.id.csy_wzcx_type));
		assertEquals("上海 - 上海", text(form, R.id.csy_wzcx_city));
		pick(form, R.id.csy_shortname_select, "粤");
		pick(form, R.id.csy_layout_select_city, "广东", "深圳");
		assertEquals("粤", text(form, R.id.csy_text_shortname));
		assertEquals("广东 - 深圳", text(form, R.id.csy_wzcx_city));
		assertArrayEquals(new int[] {20, 20}, fields(form)); // 100: full numbers, the 上海 cap of 6 is gone
		type(form, R.id.csy_edit_chepai, "B45678");
		type(form, R.id.csy_edit_engineno, "YC6J220045678");
		type(form, R.id.csy_edit_frameno, "LGHXCAE21K0654321");
		form.findViewById(R.id.csy_button_query).performClick();

		Activity result = follow(form);
		assertEquals(WeizhangResultActivity.class, result.getClass());
		assertEquals("粤B45678", text(result, R.id.weizhang_query_chepai));
		assertEquals("深圳", text(result, R.id.weizhang_query_city));
		assertEquals("共违章2次,计4分,罚款300元", text(result, R.id.weizhang_result_title));
		AdapterView<?> list = (AdapterView<?>) result.findViewById(R.id.weizhang_result_list);
		assertEquals(2, list.getAdapter().getCount());
		String[][] records = {{"2025-02-20 10:30:00", "计3分, 罚200元", "深南大道科技园段", "不按规定车道行驶"},
				{"2025-06-01 14:00:00", "计1分, 罚100元", "南海大道", "货车在禁行时间通行"}};
		for (int i = 0; i < records.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			for (String s : records[i]) {
				assertTrue(s, hasText(row, s));
			}
		}
		waitForQueries(1);
	}

	@Test
	public void cityCodesShapeTheFieldsAndTheFormRefusesWhatIsMissing() throws Exception {
		Activity form = open(true);
		assertArrayEquals(new int[] {6, -1}, fields(form)); // 上海: engine 6, frame 0
		type(form, R.id.csy_edit_chepai, "A1234");
		form.findViewById(R.id.csy_button_query).performClick();
		waitForToast("请输入车牌号后6位");
		type(form, R.id.csy_edit_chepai, "A12345");
		form.findViewById(R.id.csy_button_query).performClick();
		waitForToast("请输入发动机编号");
		pick(form, R.id.csy_layout_select_city, "江苏", "南京");
		assertArrayEquals(new int[] {4, 6}, fields(form));
		type(form, R.id.csy_edit_engineno, "2345");
		form.findViewById(R.id.csy_button_query).performClick();
		waitForToast("请输入车架号");
		pick(form, R.id.csy_layout_select_city, "江苏", "苏州");
		assertEquals("江苏 - 苏州", text(form, R.id.csy_wzcx_city));
		assertArrayEquals(new int[] {-1, 4}, fields(form));
	}

	@Test
	public void serviceErrorShowsItsMessageAndEmptyAnswerShowsNoResult() throws Exception {
		Activity form = open(false);
		type(form, R.id.csy_edit_chepai, "A12345");
		type(form, R.id.csy_edit_engineno, "712345");
		form.findViewById(R.id.csy_button_query).performClick(); // 沪A12345 is a 小型 car, the default type is 大型
		waitForToast("没有找到该车辆,请核对车牌号和号牌种类");
		assertTrue(form.findViewById(R.id.csy_button_query).isEnabled());
		pick(form, R.id.csy_layout_select_type, "小型汽车号牌");
		assertEquals("小型汽车号牌", text(form, R.id.csy_wzcx_type));
		pick(form, R.id.csy_layout_select_city, "北京", "北京");
		type(form, R.id.csy_edit_engineno, "2345");
		form.findViewById(R.id.csy_button_query).performClick();

		Activity result = follow(form);
		assertEquals("沪A12345", text(result, R.id.weizhang_query_chepai));
		assertEquals("北京", text(result, R.id.weizhang_query_city));
		assertEquals(View.VISIBLE, result.findViewById(R.id.weizhang_result_null).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.weizhang_result_list).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.weizhang_result_title).getVisibility());
		waitForQueries(1); // only answered queries are logged
		// back returns to the query form
		result.onBackPressed();
		assertTrue(result.isFinishing());
		assertFalse(form.isFinishing());
	}

	/** Logs in the idle driver and opens the query from the main screen's image or the personal centre's row. */
	private static Activity open(boolean fromCentre) throws Exception {
		Activity screen = login("13800000001", "123456");
		assertEquals(MainActivity.class, screen.getClass());
		if (fromCentre) {
			screen.findViewById(R.id.title_button_driver).performClick();
			screen = follow(screen);
			assertEquals(PersonCentrolActivity.class, screen.getClass());
			screen.findViewById(R.id.personal_layout_weizhang_query).performClick();
		} else {
			screen.findViewById(R.id.main_weizhang_chaxun).performClick();
		}
		Activity form = follow(screen);
		assertEquals(WeizhangActivity.class, form.getClass());
		return form;
	}

	/** Taps the view, taps the row with each text on the list screens that follow, and hands their results back. */
	private static void pick(Activity form, int id, String... rows) throws Exception {
		form.findViewById(id).performClick();
		List<Activity> chain = new ArrayList<Activity>();
		chain.add(form);
		for (String text : rows) {
			Activity screen = follow(chain.get(chain.size() - 1));
			AdapterView<?> list = (AdapterView<?>) screen.findViewById(
					screen instanceof ShortNameList ? R.id.shortname_gridview : R.id.csy_list_city_org);
			ListAdapter adapter = (ListAdapter) list.getAdapter();
			int i = 0;
			while (!hasText(adapter.getView(i, null, list), text)) {
				i++;
			}
			list.performItemClick(adapter.getView(i, null, list), i, i);
			chain.add(screen);
		}
		for (int i = chain.size() - 1; i > 0; i--) {
			Activity screen = chain.get(i);
			assertTrue(screen.isFinishing());
			shadowOf(chain.get(i - 1)).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
		}
	}

	/** How many characters the engine and frame fields keep of a 20-character number (-1: row hidden); clears them. */
	private static int[] fields(Activity form) {
		int[][] ids = {{R.id.csy_layout_engine, R.id.csy_edit_engineno}, {R.id.csy_layout_frame, R.id.csy_edit_frameno}};
		int[] kept = new int[2];
		for (int i = 0; i < 2; i++) {
			EditText edit = (EditText) form.findViewById(ids[i][1]);
			edit.setText("ABCDEFGHIJ0123456789");
			kept[i] = form.findViewById(ids[i][0]).getVisibility() == View.VISIBLE ? edit.length() : -1;
			edit.setText("");
		}
		return kept;
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the app's server has logged this many violation queries for the driver. */
	private void waitForQueries(final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (server) {
					JsonObject driver = server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
					return driver.has("weizhangQueries") && driver.get("weizhangQueries").getAsInt() == count;
				}
			}
		});
	}
}
