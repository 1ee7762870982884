/*
 * Robolectric tests of the goods side of the app against the replacement server: the route search
 * on the main screen, the latest goods list with its paging and filters, offering a price, and the
 * location reports. Tests that need a position set haosj.location to the Shanghai fix, and
 * clearLocation removes it after every test. Seed data is read through driver(int), which copies a
 * driver under the lock on server, and it is changed under that same lock. Pickers and services
 * the app starts are run by hand: pick builds the picker from the recorded intent, and
 * runLocationService runs the recorded service.
 */
package com.cy.haosj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.haosj.bean.LatestGoodsInfo;
import com.cy.haosj.fragment.AreaSelectFragment;
import com.cy.haosj.fragment.CitySelectFragment;
import com.cy.haosj.fragment.ProvinceSelectFragment;
import com.cy.haosj.util.HttpClientUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltenix.activity.WeizhangActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Find goods, latest goods, offering a price, location reporting. */
public class GoodsJobsTest extends AppTestCase {
	/** A fix in Shanghai (Baidu city code 289) */
	private static final String SHANGHAI = "289,31.23,121.47,上海市黄浦区";

	@After
	public void clearLocation() {
		System.clearProperty("haosj.location");
	}

	/**
	 * With the Shanghai fix the origin is filled from the location. A picked destination then
	 * makes the search record the origin without an area against 330000/330100/330106. Cancelling
	 * removes the transport and resets the button, and a frequent route then replaces the
	 * destination.
	 */
	@Test
	public void findGoodsFromLocationAndPickerIsRecordedThenCancelled() throws Exception {
		System.setProperty("haosj.location", SHANGHAI);
		MainActivity main = main("13800000001");
		assertEquals("上海-上海市", text(main, R.id.main_text_start_city_area));
		main.findViewById(R.id.main_text_end_city_area).performClick();
		// Tap positions in the seed lists: province 3, city 0 and area 2 give 浙江, 杭州市 and 西湖区, as
		// the next line checks.
		pick(main, 3, 0, 2);
		assertEquals("浙江-杭州市-西湖区", text(main, R.id.main_text_end_city_area));

		main.findViewById(R.id.main_layout_start_search).performClick();
		waitForToast("已经提交找货请求，如有合适货源，客服会联系您");
		// The origin has no area and is sent as code 0, which matches the two-part origin text.
		JsonObject line = driver(1).getAsJsonObject("transport").getAsJsonObject("transportLine");
		assertEquals("[310000, 310100, 0, 330000, 330100, 330106]", codes(line));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_searchgoods_notify_tips).getVisibility());
		// While the request stands, the search button's background is the finding drawable.
		assertEquals(R.drawable.search_finding_end, background(main));

		main.findViewById(R.id.main_layout_start_search).performClick();
		waitForDialog("是否放弃本次找货请求?").findViewById(R.id.customer_alert_confirm_btn).performClick();
		// The cancel reaches the server on a worker thread, so the test polls until driver 1 loses
		// its transport and then until the button is reset.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !driver(1).has("transport");
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return background(main) == R.drawable.start_search;
			}
		});
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_searchgoods_notify_tips).getVisibility());

		// a frequent route without a destination area replaces the picked 西湖区
		main.findViewById(R.id.history_list_item_routeline).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.routeline_listview_data)).performItemClick(null, 1, 1);
		assertEquals("浙江-杭州市", text(main, R.id.main_text_end_city_area));
		assertEquals("[310000, 310100, 0, 330000, 330100, 0]", search(main));
	}

	/**
	 * Without a location the origin starts empty and the search is refused. A picked origin is
	 * then replaced by a route, and clearing the destination leaves only the origin codes, 310000
	 * and 310100, on the server.
	 */
	@Test
	public void searchNeedsAnOriginRoutesFillBothClearEmptiesTheDestinationPickerSetsTheOrigin() throws Exception {
		MainActivity main = main("13800000001");
		assertEquals("", text(main, R.id.main_text_start_city_area));
		main.findViewById(R.id.main_layout_start_search).performClick();
		waitForToast("始发城市不能为空");

		main.findViewById(R.id.main_text_start_city_area).performClick();
		pick(main, 0, 0, 1);
		assertEquals("北京-北京市-东城区", text(main, R.id.main_text_start_city_area));
		// the route has no origin area: the picked 东城区 is not sent with it
		main.findViewById(R.id.history_list_item_routeline).performClick();
		ListView routes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.routeline_listview_data);
		routes.performItemClick(null, 1, 1);
		assertEquals("上海-上海市", text(main, R.id.main_text_start_city_area));
		assertEquals("浙江-杭州市", text(main, R.id.main_text_end_city_area));
		main.findViewById(R.id.main_button_end_city_area_clear).performClick();
		assertEquals("", text(main, R.id.main_text_end_city_area));

		// The origin area is 0 because the route lacks one, and the whole cleared destination is
		// 0.
		assertEquals("[310000, 310100, 0, 0, 0, 0]", search(main));
	}

	/**
	 * After login, driver 1's registerType is changed to 1, so the server refuses the search. The
	 * route controls and the search button must then all be enabled again.
	 */
	@Test
	public void aRefusedSearchGivesTheRouteControlsBack() throws Exception {
		System.setProperty("haosj.location", SHANGHAI);
		MainActivity main = main("13800000001");
		// Changes are made under the same lock on server that driver(int) uses.
		synchronized (server) {
			server.data().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("registerType", 1);
		}
		main.findViewById(R.id.main_layout_start_search).performClick();
		waitForToast("您的信息尚未审核通过");
		for (int id : new int[] { R.id.main_text_start_city_area, R.id.main_text_end_city_area, R.id.history_list_item_routeline,
				R.id.main_layout_start_search }) {
			assertTrue(main.findViewById(id).isEnabled());
		}
	}

	/**
	 * Removes both area codes from driver 2's pending transport line before login. The main screen
	 * must still show the origin text and the tip that a search is running.
	 */
	@Test
	public void aPendingSearchWhoseRouteLacksCodesShowsItsOrigin() throws Exception {
		synchronized (server) {
			JsonObject line = server.data().getAsJsonArray("drivers").get(1).getAsJsonObject().getAsJsonObject("transport")
					.getAsJsonObject("transportLine");
			line.remove("destAreaCode");
			line.remove("origAreaCode");
		}
		MainActivity main = (MainActivity) login("13800000002", "123456");
		assertEquals("上海-上海市-徐汇区", text(main, R.id.main_text_start_city_area));
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_searchgoods_notify_tips).getVisibility());
	}

	/**
	 * Drivers 7 and 8 each get their audit dialog at login and again in place of a search. Only
	 * the second one's confirm opens PersonalInfoActivity.
	 */
	@Test
	public void driversNotAuditedGetTheirDialogInsteadOfASearch() throws Exception {
		MainActivity main = main("13800000007");
		waitForDialog("目前您的信息还在审核中").findViewById(R.id.customer_alert_cancel_btn).performClick();
		main.findViewById(R.id.main_layout_start_search).performClick();
		waitForDialog("目前您的信息还在审核中");
		// No search was recorded for driver 7.
		assertFalse(driver(7).has("transport"));

		// Closes driver 7's screens before the next driver logs in.
		AppInfo.finishAll();
		main = main("13800000008");
		waitForDialog("您的信息审核不通过").findViewById(R.id.customer_alert_cancel_btn).performClick();
		main.findViewById(R.id.main_layout_start_search).performClick();
		waitForDialog("您的信息审核不通过").findViewById(R.id.customer_alert_confirm_btn).performClick();
		assertEquals(PersonalInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainLinksOpenTheirScreensAndBackTwiceClosesEverything() throws Exception {
		MainActivity main = main("13800000001");
		main.findViewById(R.id.main_weizhang_chaxun).performClick();
		assertEquals(WeizhangActivity.class, follow(main).getClass());
		main.findViewById(R.id.title_button_driver).performClick();
		assertEquals(PersonCentrolActivity.class, follow(main).getClass());
		main.findViewById(R.id.title_button_latest_goods).performClick();
		Activity latest = follow(main);
		assertEquals(LatestGoodsActivity.class, latest.getClass());

		// The first back only shows a toast. The second finishes main and every other open screen,
		// so AppInfo has no current activity left.
		main.onBackPressed();
		waitForToast("再按一次退出程序");
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(latest.isFinishing());
		assertNull(AppInfo.current());
	}

	@Test
	public void latestGoodsPagesRefreshAndOpenTheDetailAndThePriceScreen() throws Exception {
		LatestGoodsActivity latest = latest("13800000001");
		ListView list = rows(latest, 5);
		assertEquals("里程数约 1218.4 公里", text(list.getChildAt(0), R.id.latest_goods_distance));
		// Pulling up loads the next page, going from 5 rows to 9, and pulling down refreshes back
		// to the first 5.
		pull(latest, -1);
		rows(latest, 9);
		pull(latest, 1);
		rows(latest, 5);

		((View) list.getChildAt(0).findViewById(R.id.latest_goods_button_grap)).performClick();
		// The row's grab button starts PriceGoodsActivity directly with the row's goods id, 9,
		// without going through the detail.
		Intent price = shadowOf(latest).getNextStartedActivity();
		assertEquals(PriceGoodsActivity.class.getName(), price.getComponent().getClassName());
		assertEquals(9, price.getIntExtra("_grap_goods_id", 0));

		// A row click opens the detail, whose grab button leads to the price screen for the same
		// goods.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity detail = follow(latest);
		assertEquals("约 1218.4 公里", text(detail, R.id.latest_goods_detail_distance));
		assertEquals("5000 元", text(detail, R.id.latest_goods_detail_back_freight));
		assertEquals("9.6米 / 厢式", text(detail, R.id.latest_goods_detail_truck_info));
		detail.findViewById(R.id.latest_goods_detail_button_grap).performClick();
		PriceGoodsActivity offer = (PriceGoodsActivity) follow(detail);
		// The note line is hidden for this goods, while the offer test below shows one that has a
		// note.
		assertEquals(View.GONE, offer.findViewById(R.id.goods_price_note).getVisibility());
	}

	@Test
	public void latestGoodsFiltersAndRouteChangeWhatTheServerReturns() throws Exception {
		LatestGoodsActivity latest = latest("13800000001");
		rows(latest, 5);
		latest.findViewById(R.id.latest_goods_button_select).performClick();
		assertEquals(View.VISIBLE, latest.findViewById(R.id.latest_goods_layout_select).getVisibility());
		// The recommended filter leaves 4 of the 5 goods, and the all filter brings back 5.
		latest.findViewById(R.id.latest_goods_layout_select_recommend).performClick();
		rows(latest, 4);
		latest.findViewById(R.id.latest_goods_button_select).performClick();
		latest.findViewById(R.id.latest_goods_layout_select_all).performClick();
		rows(latest, 5);

		latest.findViewById(R.id.latest_goods_search_orig).performClick();
		ListView cities = (ListView) latest.findViewById(R.id.latest_goods_listview_city);
		// Province row 3 has three cities in the seed. Picking city 0 filters the origin to that
		// province and shows just its name, 江苏.
		click((ListView) latest.findViewById(R.id.latest_goods_listview_province), 3);
		assertEquals(3, cities.getAdapter().getCount());
		click(cities, 0);
		assertEquals("江苏", text(latest, R.id.latest_goods_search_orig));
		ListView list = rows(latest, 3);
		assertEquals("药品", row(list, 1).getGoodsName());
		latest.findViewById(R.id.latest_goods_button_select).performClick();
		// The effective filter combines with the origin, so of the 3 goods from 江苏 only 1 remains.
		latest.findViewById(R.id.latest_goods_layout_select_effective).performClick();
		rows(latest, 1);
		assertEquals("电子元件", row(list, 0).getGoodsName());

		// The route button fills origin and destination from the driver's route, here 全国 to 江苏,
		// and reloads the list.
		latest.findViewById(R.id.latest_goods_search_route).performClick();
		assertEquals("全国", text(latest, R.id.latest_goods_search_orig));
		assertEquals("江苏", text(latest, R.id.latest_goods_search_dest));
		rows(latest, 1);
		assertEquals("家用电器", row(list, 0).getGoodsName());
	}

	@Test
	public void latestGoodsPageThatTimedOutIsAskedForAgainAndAnExpiredSessionEndsThePull() throws Exception {
		final LatestGoodsActivity latest = latest("13800000001");
		rows(latest, 5);
		// From here on, requests are never answered, so the pull-up's page request hangs.
		answerWith(null);
		pull(latest, -1);
		waitForTimeoutToast();
		// After the timeout, the load footer is hidden again.
		assertEquals(View.GONE, latest.findViewById(R.id.pull_to_load_progress).getVisibility());
		// Stopping the silent server ends the hung connection.
		restartServer();
		// the request that never came back fails now and does not move the page once more
		waitForToastStart("加载数据失败");
		pull(latest, -1);
		// Going from 5 to 9 rows shows that the failed request did not count as a loaded page.
		rows(latest, 9);

		// A session id the server does not hold makes the refresh come back as an expired login.
		// Both the progress dialog and the refresh header must then be put away.
		HttpClientUtil.setSessionId("expired");
		pull(latest, 1);
		waitForDialog("登陆信息过期");
		assertFalse(((Dialog) ReflectionHelpers.getField(latest, "progressDialog")).isShowing());
		assertEquals(View.GONE, latest.findViewById(R.id.pull_to_refresh_progress).getVisibility());
	}

	/**
	 * Driver 7 (under review) and driver 8 (rejected) get their dialogs from the row's grab button
	 * and from the detail's. Driver 6, who is transporting, sees no grab button in either place,
	 * only a note.
	 */
	@Test
	public void grabNeedsAnAuditedDriverAndNoneWhileTransporting() throws Exception {
		LatestGoodsActivity latest = latest("13800000007");
		ListView list = rows(latest, 5);
		((View) list.getChildAt(0).findViewById(R.id.latest_goods_button_grap)).performClick();
		waitForDialog("目前您的信息还在审核中");
		list.performItemClick(list.getChildAt(0), 0, 0);
		follow(latest).findViewById(R.id.latest_goods_detail_button_grap).performClick();
		waitForDialog("目前您的信息还在审核中");

		AppInfo.finishAll();
		latest = latest("13800000008");
		list = rows(latest, 5);
		((View) list.getChildAt(0).findViewById(R.id.latest_goods_button_grap)).performClick();
		waitForDialog("您的信息审核不通过");

		AppInfo.finishAll();
		latest = latest("13800000006");
		list = rows(latest, 5);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.latest_goods_button_grap).getVisibility());
		assertEquals("您当前在运输中,无法再次抢单", text(list.getChildAt(0), R.id.latest_goods_note));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(View.GONE, follow(latest).findViewById(R.id.latest_goods_detail_button_grap).getVisibility());
	}

	@Test
	public void offerPriceChecksTheAmountThenRecordsItAndWaits() throws Exception {
		System.setProperty("haosj.location", SHANGHAI);
		LatestGoodsActivity latest = latest("13800000001");
		ListView list = rows(latest, 5);
		// Opens the last row, whose goods the server later records as goodsId 1.
		list.performItemClick(null, 4, 4);
		Activity detail = follow(latest);
		detail.findViewById(R.id.latest_goods_detail_button_grap).performClick();
		PriceGoodsActivity offer = (PriceGoodsActivity) follow(detail);
		assertEquals("货品说明:纸箱包装, 防雨", text(offer, R.id.goods_price_note));
		TextView amount = (TextView) offer.findViewById(R.id.goods_price_amount);
		// Each amount is refused by the screen itself, since its toast is read right after the
		// click without waiting, and nothing reaches the server.
		String[][] refused = { { "", "请输入承运价格" }, { "0", "请输入正确的价格" }, { "1000001", "承运价格不能超过¥1,000,000.00元" } };
		for (String[] r : refused) {
			amount.setText(r[0]);
			offer.findViewById(R.id.goods_price_submit).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(driver(1).has("transport"));

		amount.setText("5500");
		goods1Effective(false);// taken meanwhile
		offer.findViewById(R.id.goods_price_submit).performClick();
		waitForToast("应用出错了,错误信息:该货源已失效或已被承运");
		goods1Effective(true);
		// Drops the services started so far, so that runLocationService finds the one started by
		// the successful offer.
		clearServices();
		offer.findViewById(R.id.goods_price_submit).performClick();
		assertEquals(PricedWaitActivity.class, follow(offer).getClass());
		JsonObject transport = driver(1).getAsJsonObject("transport");
		assertEquals(1, transport.get("goodsId").getAsInt());
		// The accepted offer writes truckState 20 and the price into driver 1's transport.
		assertEquals(20, transport.get("truckState").getAsInt());
		assertEquals(5500, transport.get("actualPrice").getAsInt());
		synchronized (server) {
			// The offer is also stored on the first goods entry, keyed by driver id "1".
			assertEquals(5500, server.data().getAsJsonArray("goods").get(0).getAsJsonObject().getAsJsonObject("offers").get("1").getAsInt());
		}
		runLocationService();
	}

	@Test
	public void afterLoginAndASearchTheLocationReachesTheServer() throws Exception {
		System.setProperty("haosj.location", SHANGHAI);
		MainActivity main = main("13800000001");
		// Login starts the location service, and running it sends the Shanghai fix with its city
		// code and address.
		JsonObject location = runLocationService();
		assertEquals("289", location.get("cityCode").getAsString());
		assertEquals("上海市黄浦区", location.get("address").getAsString());

		synchronized (server) {
			// Removing the stored fix lets the wait in runLocationService see the one the search
			// sends.
			server.data().getAsJsonArray("drivers").get(0).getAsJsonObject().remove("location");
		}
		main.findViewById(R.id.main_layout_start_search).performClick();
		runLocationService();
	}

	/** Starts a search and returns the route codes the server recorded for driver 1. */
	private String search(MainActivity main) throws Exception {
		main.findViewById(R.id.main_layout_start_search).performClick();
		// The request runs on a worker thread, so the test polls driver 1 until its transport
		// appears.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return driver(1).has("transport");
			}
		});
		return codes(driver(1).getAsJsonObject("transport").getAsJsonObject("transportLine"));
	}

	private static MainActivity main(String mobile) throws Exception {
		return (MainActivity) settled(login(mobile, "123456"));
	}

	/** Logs in and opens the latest goods with the title button of the screen the driver lands on. */
	private static LatestGoodsActivity latest(String mobile) throws Exception {
		Activity from = login(mobile, "123456");
		// A driver who lands on the main screen is settled first. Any other landing screen is used
		// as it is and must also have the latest goods title button.
		if (from instanceof MainActivity) {
			from = main(mobile);
		}
		from.findViewById(R.id.title_button_latest_goods).performClick();
		return (LatestGoodsActivity) follow(from);
	}

	/** Drops the services started so far. */
	private static void clearServices() {
		// The loop body is empty: each getNextStartedService call removes one recorded intent,
		// until none is left.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
		}
	}

	/** Runs the location service the screen started, as the system would, until the fix is on the server. */
	private JsonObject runLocationService() throws Exception {
		// Takes the oldest started service, which must be the location service, and then drops the
		// rest.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RequestLocationService.class.getName(), intent.getComponent().getClassName());
		clearServices();
		// Robolectric does not run started services itself, so create and one start command are
		// run here.
		Robolectric.buildService(RequestLocationService.class, intent).create().startCommand(0, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits on driver 1 only, so callers must be logged in as 13800000001.
				return driver(1).has("location");
			}
		});
		JsonObject location = driver(1).getAsJsonObject("location");
		assertEquals("31.23", location.get("latitude").getAsString());
		assertEquals("121.47", location.get("longitude").getAsString());
		return location;
	}

	/** Taps the province, city and area in the picker the activity opened and hands its result back. */
	private static void pick(Activity from, int province, int city, int area) throws Exception {
		// Built from peek so that returnResult can still take the intent.
		ActivityController<CityAreaSelectActivity> picker = Robolectric.buildActivity(CityAreaSelectActivity.class,
				shadowOf(from).peekNextStartedActivity()).setup();
		// it opens on the tab of the codes it was given: back to the province tab
		((ViewPager) picker.get().findViewById(R.id.city_area_select_pager)).setCurrentItem(0);
		// click idles the looper after each tap, so the pager has moved on before the next tab's
		// grid is used.
		click(grid(ProvinceSelectFragment.getFragment()), province);
		click(grid(CitySelectFragment.getFragment()), city);
		click(grid(AreaSelectFragment.getFragment()), area);
		returnResult(from, picker);
	}

	private static AdapterView<?> grid(Fragment fragment) {
		return (AdapterView<?>) fragment.getView().findViewById(R.id.city_area_select_gridview);
	}

	private static void click(AdapterView<?> view, int position) {
		view.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the list shows this many goods. */
	private static ListView rows(LatestGoodsActivity latest, final int count) throws Exception {
		final ListView list = (ListView) latest.findViewById(R.id.latest_goods_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait needs the exact count, so it ends only once a load or a filter has
				// replaced or extended the rows.
				return list.getAdapter().getCount() == count;
			}
		});
		return list;
	}

	private static LatestGoodsInfo row(ListView list, int i) {
		return (LatestGoodsInfo) list.getAdapter().getItem(i);
	}

	/** Drags the pull view down (1) from its top or up (-1) from its bottom, past the header or footer. */
	private static void pull(LatestGoodsActivity latest, int direction) {
		ListView list = (ListView) latest.findViewById(R.id.latest_goods_listview);
		list.setSelection(direction > 0 ? 0 : list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View view = latest.findViewById(R.id.latest_goods_pull_refresh_view);
		// The drag starts 10 px inside the edge it moves away from.
		int y = direction > 0 ? 10 : view.getHeight() - 10;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			long now = SystemClock.uptimeMillis();
			// The y offsets are 0, 500, 1000 and 1000 times direction for down, move, move and up.
			// For example, a pull up from y = h-10 moves to h-510 and then h-1010.
			view.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 50, y + direction * Math.min(i, 2) * 500, 0));
		}
	}

	/**
	 * Returns a deep copy taken under the lock on server, so callers read it without locking. An
	 * unknown id gives null, so a caller's has() throws NullPointerException.
	 */
	private JsonObject driver(int id) {
		synchronized (server) {
			for (JsonElement e : server.data().getAsJsonArray("drivers")) {
				if (e.getAsJsonObject().get("id").getAsInt() == id) {
					return e.getAsJsonObject().deepCopy();
				}
			}
		}
		return null;
	}

	/**
	 * Sets the effective flag on the first goods entry under the lock on server.
	 */
	private void goods1Effective(boolean effective) {
		synchronized (server) {
			server.data().getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("effective", effective);
		}
	}

	/**
	 * Reads the six fields such as origProvinceCode into a string like "[310000, 310100, 0,
	 * 330000, 330100, 330106]". A missing field throws NullPointerException.
	 */
	private static String codes(JsonObject line) {
		String[] keys = { "origProvince", "origCity", "origArea", "destProvince", "destCity", "destArea" };
		StringBuilder s = new StringBuilder();
		for (String k : keys) {
			s.append(s.length() == 0 ? "[" : ", ").append(line.get(k + "Code").getAsInt());
		}
		return s.append("]").toString();
	}

	/**
	 * Gives the resource id that Robolectric recorded for the drawable now on the search button.
	 */
	private static int background(MainActivity main) {
		return shadowOf(main.findViewById(R.id.main_layout_start_search).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
