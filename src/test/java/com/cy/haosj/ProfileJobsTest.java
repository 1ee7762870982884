/*
 * Exercises the personal centre and every screen it opens. Each test logs a driver in, reaches the
 * centre through the title button, then checks both the views and the JSON the test server kept. A
 * screen is followed by clicking a view and taking the activity the click started. Results from
 * the place picker and the route screen are handed back by hand, and the main looper is then
 * idled. Server data is changed and read under a lock on server. The helpers poll through waitFor
 * because loads and images arrive asynchronously.
 */
package com.cy.haosj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.fragment.AreaSelectFragment;
import com.cy.haosj.fragment.CitySelectFragment;
import com.cy.haosj.fragment.ProvinceSelectFragment;
import com.cy.haosj.util.HttpClientUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zaltenix.activity.WeizhangActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Personal centre, personal info, password, transport history, feedback, contact and about. */
public class ProfileJobsTest extends AppTestCase {

	@Test
	public void centreShowsTheDriverOpensEachRowAndLogsOut() throws Exception {
		// centre() waits until the account line is filled, so the company name and photo may still
		// be loading; hence waitText.
		Activity centre = centre(login("13800000001", "123456"));
		waitText(centre, R.id.personal_text_company, "张建国");
		assertEquals("账号:13800000001", text(centre, R.id.personal_text_account));
		// the seeded truck photo (320x240, #3a6ea5) asked 350 wide
		Bitmap photo = waitBitmap((ImageView) centre.findViewById(R.id.personal_truck_photo), 350);
		// The picture is scaled to the requested width with its aspect kept: 240 × 350 / 320 =
		// 262.5, rounded to 263.
		assertEquals(263, photo.getHeight());
		assertEquals(Color.parseColor("#3a6ea5"), photo.getPixel(10, 10));
		int[] rows = {R.id.personal_layout_set, R.id.personal_layout_update_pass, R.id.personal_layout_transport_history,
				R.id.personal_layout_weizhang_query, R.id.personal_layout_contact, R.id.personal_layout_feedback,
				R.id.personal_layout_about};
		Class<?>[] screens = {PersonalInfoActivity.class, UpdatePasswordActivity.class, HistoryActivity.class,
				WeizhangActivity.class, ContactActivity.class, FeedbackActivity.class, AboutActivity.class};
		for (int i = 0; i < rows.length; i++) {
			centre.findViewById(rows[i]).performClick();
			// getNextStartedActivity consumes the intent, so each pass sees only the activity
			// started by that row's click.
			assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		}
		// Logging out starts LoginActivity and finishes the centre.
		assertEquals(LoginActivity.class, open(centre, R.id.personal_button_logout).getClass());
		assertTrue(centre.isFinishing());
		// the server no longer knows the session
		assertEquals(-1, ((AppInfo) centre.getApplication()).driverDetail().getErrorCode());
	}

	@Test
	public void personalInfoSavesPlaceTypeRoutesAndIdOnTheServer() throws Exception {
		// A loadingWeight is seeded before login so the info screen has a value to show and the
		// save must send it back unchanged (checked at 210).
		synchronized (server) {
			server.data().getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("loadingWeight", 12.5);
		}
		final Activity main = login("13800000001", "123456");
		Instrumentation ins = InstrumentationRegistry.getInstrumentation();
		// Main is paused before the centre covers it and resumed at 224 after the save. The route
		// check at 225 is made against main as it stands after that resume.
		ins.callActivityOnPause(main);
		Activity centre = centre(main);
		Activity info = open(centre, R.id.personal_layout_set);
		waitText(info, R.id.personal_info_routeline, "上海-上海市-浦东新区 到 广东-广州市,上海-上海市 到 浙江-杭州市");
		waitText(info, R.id.personal_info_driver_name, "张建国");
		assertEquals("310115198001011234", text(info, R.id.personal_info_driver_id_num));
		assertEquals("12.5", text(info, R.id.personal_info_loading_weight));
		waitBitmap((ImageView) info.findViewById(R.id.personal_info_driver_card_photo), 200);

		info.findViewById(R.id.personal_info_truck_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("高栏", text(info, R.id.personal_info_truck_type));
		// the resident place offers no "不限制" area: an area must be chosen
		assertFalse(pick(info, R.id.personal_info_resident_place, "江苏", "苏州市", "昆山市"));
		assertEquals("江苏-苏州市-昆山市", text(info, R.id.personal_info_resident_place));

		// The route screen starts with the driver's two seeded routes. Two are added and the first
		// is deleted by long-press: 2 + 2 = 4, then 3.
		Activity routes = open(info, R.id.personal_info_routeline);
		assertTrue(pick(routes, R.id.select_routeline_orig, "浙江", "杭州市", "西湖区"));
		pick(routes, R.id.select_routeline_dest, "江苏", "南京市", "玄武区");
		routes.findViewById(R.id.select_routeline_button_add).performClick();
		pick(routes, R.id.select_routeline_orig, "广东", "深圳市", "南山区");
		pick(routes, R.id.select_routeline_dest, "上海", "上海市", "不限制");
		routes.findViewById(R.id.select_routeline_button_add).performClick();
		ListView lines = (ListView) routes.findViewById(R.id.select_routeline_listview);
		assertEquals(4, lines.getCount());
		// The listener is called directly with row 0's view; the confirm dialog then names that
		// route.
		lines.getOnItemLongClickListener().onItemLongClick(lines, lines.getChildAt(0), 0, 0);
		waitForDialog("你确定要删除上海-上海市-浦东新区 到 广东-广州市的常跑线路么")
				.findViewById(R.id.customer_alert_confirm_btn).performClick();
		assertEquals(3, lines.getCount());
		routes.findViewById(R.id.select_routeline_button_ok).performClick();
		// The route screen only finishes with its result; back() delivers the result to the info
		// screen so its route text updates.
		back(info, routes);
		assertEquals("上海-上海市 到 浙江-杭州市,浙江-杭州市-西湖区 到 江苏-南京市-玄武区,广东-深圳市-南山区 到 上海-上海市",
				text(info, R.id.personal_info_routeline));

		type(info, R.id.personal_info_driver_id_num, "3201021990010112");
		info.findViewById(R.id.personal_info_button_save_bottom).performClick();
		waitForToast("请输入正确格式的身份证号码");
		type(info, R.id.personal_info_driver_id_num, "32010219900101123x");
		info.findViewById(R.id.personal_info_button_save_bottom).performClick();
		waitForDialog("保存司机个人信息成功").findViewById(R.id.customer_alert_confirm_btn).performClick();
		synchronized (server) {
			JsonObject d = server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
			assertEquals(1, d.get("truckType").getAsInt());
			assertEquals("江苏-苏州市-昆山市", d.get("residentPlace").getAsString());
			// 320583 is the area code the server received for the resident place chosen by name
			// above.
			assertEquals(320583, d.get("residentAreaCode").getAsInt());
			assertEquals("32010219900101123X", d.get("driverIdNum").getAsString());
			assertEquals(12.5, d.get("loadingWeight").getAsDouble(), 0);
			// Each route contributes six codes, origin then destination, with 0 where the area was
			// left unrestricted. Three routes give 18 numbers, in list order after the deletion.
			StringBuilder codes = new StringBuilder();
			for (JsonElement e : d.getAsJsonArray("routelines")) {
				for (String k : new String[]{"origProvince", "origCity", "origArea", "destProvince", "destCity", "destArea"}) {
					codes.append(e.getAsJsonObject().get(k + "Code").getAsInt()).append(' ');
				}
			}
			assertEquals("310000 310100 0 330000 330100 0 330000 330100 330106 320000 320100 320102 "
					+ "440000 440300 440305 310000 310100 0 ", codes.toString());
		}

		// back on the main screen its routes dialog lists the saved routes
		info.findViewById(R.id.personal_info_button_back).performClick();
		centre.findViewById(R.id.personal_button_back).performClick();
		ins.callActivityOnResume(main);
		// The routelines field is read by reflection; its size reaching 3 shows main has the saved
		// routes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((java.util.List<?>) ReflectionHelpers.getField(main, "routelines")).size() == 3;
			}
		});
		main.findViewById(R.id.history_list_item_routeline).performClick();
		// The dialog is taken by one route it must list. The deleted Pudong route must be absent.
		View dialog = waitForDialog("广东-深圳市-南山区").getWindow().getDecorView();
		assertTrue(hasText(dialog, "浙江-杭州市-西湖区") && hasText(dialog, "江苏-南京市-玄武区"));
		assertFalse(hasText(dialog, "浦东新区"));
	}

	@Test
	public void personalInfoNeedsARouteWithBothEnds() throws Exception {
		// driver 5 lands on ToBeLoadedActivity, which loads no place data, and has no routes here
		CommonConstants.PROVINCE_CITY_AREA_DATA = null;
		synchronized (server) {
			server.data().getAsJsonArray("drivers").get(4).getAsJsonObject().add("routelines", new JsonArray());
		}
		// Driver 13800000005 lands on ToBeLoadedActivity, and centre() opens the centre from there
		// without settling main.
		Activity info = open(centre(login("13800000005", "123456")), R.id.personal_layout_set);
		waitText(info, R.id.personal_info_driver_name, "陈永生");
		pick(info, R.id.personal_info_resident_place, "北京", "北京市", "东城区");
		assertEquals("北京-北京市-东城区", text(info, R.id.personal_info_resident_place));
		info.findViewById(R.id.personal_info_button_save_bottom).performClick();
		// Saving with an empty route list is refused with a toast, before any request.
		waitForToast("请选择常跑线路");
		Activity routes = open(info, R.id.personal_info_routeline);
		routes.findViewById(R.id.select_routeline_button_add).performClick();
		// Adding a route first needs an origin, then a destination; neither refusal adds a row, so
		// the list stays empty.
		waitForToast("请选择出发地");
		pick(routes, R.id.select_routeline_orig, "北京", "北京市", "不限制");
		// Choosing 不限制 as the area leaves only province and city in the shown name.
		assertEquals("北京-北京市", text(routes, R.id.select_routeline_orig));
		routes.findViewById(R.id.select_routeline_button_add).performClick();
		waitForToast("请选择目的地");
		assertEquals(0, ((ListView) routes.findViewById(R.id.select_routeline_listview)).getCount());
		// cancel hands nothing back
		routes.findViewById(R.id.select_routeline_button_cancel).performClick();
		back(info, routes);
		// Cancelling the route screen hands back no routes, so the info screen's route text stays
		// empty.
		assertEquals("", text(info, R.id.personal_info_routeline));
	}

	@Test
	public void passwordFormRefusesEmptyMismatchedAndWrongOld() throws Exception {
		Activity pass = open(centre(login("13800000001", "123456")), R.id.personal_layout_update_pass);
		// Each refusal is checked in the order the form validates: missing old password, missing
		// new one, mismatch, then the server rejecting the old one.
		submit(pass, "", "abc123", "abc123");
		waitForToast("请输入旧密码");
		submit(pass, "123456", "", "");
		waitForToast("请输入新密码");
		submit(pass, "123456", "abc123", "abc124");
		waitForToast("两次输入的新密码不一致");
		submit(pass, "654321", "abc123", "abc123");
		waitForToast("修改密码失败:原密码不正确");
		// None of the refused submits changed the stored password.
		synchronized (server) {
			assertEquals("123456", server.data().getAsJsonArray("drivers").get(0).getAsJsonObject().get("password").getAsString());
		}
	}

	@Test
	public void passwordChangeLetsTheNewOneLogIn() throws Exception {
		Activity pass = open(centre(login("13800000001", "123456")), R.id.personal_layout_update_pass);
		submit(pass, "123456", "abc123", "abc123");
		waitForDialog("您已经成功地修改了密码").findViewById(R.id.customer_alert_confirm_btn).performClick();
		// Confirming the success dialog finishes the form. The next login must use the new
		// password.
		assertTrue(pass.isFinishing());
		assertEquals(MainActivity.class, login("13800000001", "abc123").getClass());
	}

	@Test
	public void historyListsPagesAndShowsTheDetail() throws Exception {
		final HistoryActivity history = (HistoryActivity) open(centre(login("13800000001", "123456")),
				R.id.personal_layout_transport_history);
		final ListView list = history.getListView();
		// The first page holds 5 entries; the seeded history has one more, which arrives as page
		// two.
		waitCount(list, 5);
		// newest first: 106 好评, 105 差评, 104 中评
		int[] icons = {R.drawable.hao_ping, R.drawable.cha_ping, R.drawable.zhong_ping};
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.history_listitem_comment);
			// getCreatedFromResId tells which drawable resource each row's comment icon was built
			// from.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertTrue(hasText(list.getChildAt(1), "6300 元") && hasText(list.getChildAt(1), "已送达"));
		// Clicking row 1 (entry 105) opens its detail. The price shows as a double there (6300.0)
		// but as an integer in the list.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity detail = follow(history);
		assertEquals("瓷砖", text(detail, R.id.trans_detail_goods_name));
		assertEquals("朱经理", text(detail, R.id.trans_detail_company_name));
		assertEquals("广东 - 广州市 - 海珠区", text(detail, R.id.trans_detail_from));
		assertEquals("6300.0 元", text(detail, R.id.trans_detail_actual_price));
		assertEquals("有两箱破损", text(detail, R.id.trans_detail_comment_content));
		ImageView degree = (ImageView) detail.findViewById(R.id.trans_detail_comment_degree);
		assertEquals(R.drawable.cha_ping, shadowOf(degree.getDrawable()).getCreatedFromResId());

		// scroll to the end and pull up: the second page (the oldest entry) is appended, also when the first
		// pull failed
		View pull = history.findViewById(R.id.history_pull_refresh_view);
		// Scrolling to the last row is required before the up-pull; a stopped server makes the
		// first pull fail with a toast.
		scroll(list, 4);
		server.stop();
		drag(pull, -1);
		waitForToastStart("加载数据失败");
		restartServer();
		drag(pull, -1);
		// After the failed pull a second one still appends page two, reaching 6 rows.
		waitCount(list, 6);
		// getView is asked directly for row 5 because that row may not be on screen.
		assertTrue(hasText(list.getAdapter().getView(5, null, list), "2025-05-10 08:10:00"));
		// a pull that the server never answers ends at the timeout
		scroll(list, 5);
		// answerWith(null) makes this pull wait for the timeout toast. The footer progress must be
		// hidden afterwards.
		answerWith(null);
		drag(pull, -1);
		waitForTimeoutToast();
		assertEquals(View.GONE, history.findViewById(R.id.pull_to_load_progress).getVisibility());
		// After restartServer a load-failure toast is still awaited before the test goes on.
		restartServer();
		waitForToastStart("加载数据失败");
		// back at the top, pulling down reloads the first page only
		scroll(list, 0);
		// A pull down from the top replaces the list with the first page, dropping back from 6 to
		// 5.
		drag(pull, 1);
		waitCount(list, 5);
		// a reload that fails leaves the list empty
		server.stop();
		drag(pull, 1);
		waitForToastStart("加载数据失败");
		// A failed reload leaves 0 rows rather than keeping the old page.
		assertEquals(0, list.getCount());
		restartServer();

		// driver 7 has no history: a pull down on the empty first page ends its refresh
		AppInfo.finishAll();
		final HistoryActivity empty = (HistoryActivity) open(centre(login("13800000007", "123456")),
				R.id.personal_layout_transport_history);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// maxPage becoming 1 by reflection shows the empty first load has finished.
				return ((Integer) ReflectionHelpers.getField(empty, "maxPage")) == 1;
			}
		});
		// meanwhile six transports of driver 7 were recorded: pulling down shows the first page, pulling up the second
		synchronized (server) {
			for (int i = 0; i < 6; i++) {
				// deepCopy keeps driver 1's entries unchanged. Six copies fill one page of 5 plus
				// one row on page two.
				JsonObject h = server.data().getAsJsonArray("history").get(i).getAsJsonObject().deepCopy();
				h.addProperty("driverId", 7);
				server.data().getAsJsonArray("history").add(h);
			}
		}
		View emptyPull = empty.findViewById(R.id.history_pull_refresh_view);
		drag(emptyPull, 1);
		waitCount(empty.getListView(), 5);
		// The pull-down progress is hidden once the refresh finishes.
		assertEquals(View.GONE, empty.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		scroll(empty.getListView(), 4);
		drag(emptyPull, -1);
		waitCount(empty.getListView(), 6);
	}

	@Test
	public void feedbackNeedsTextAndReachesTheServer() throws Exception {
		final Activity feedback = open(centre(login("13800000001", "123456")), R.id.personal_layout_feedback);
		View submit = feedback.findViewById(R.id.feedback_submit);
		// Submit is enabled only while the content is non-empty, tracked as text is typed and
		// cleared.
		assertFalse(submit.isEnabled());
		type(feedback, R.id.feedback_content, "x");
		assertTrue(submit.isEnabled());
		type(feedback, R.id.feedback_content, "");
		assertFalse(submit.isEnabled());
		type(feedback, R.id.feedback_content, "希望增加夜间货源");
		// an expired session ends the submit's progress dialog and its timeout
		String session = ReflectionHelpers.getStaticField(HttpClientUtil.class, "sessionId");
		HttpClientUtil.setSessionId("expired");
		submit.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With an expired session both the progress dialog field and the timer field must
				// be cleared, so the timeout can no longer fire.
				return ReflectionHelpers.getField(feedback, "progress") == null;
			}
		});
		assertNull(ReflectionHelpers.getField(feedback, "timer"));
		waitForDialog("登陆信息过期").findViewById(R.id.customer_alert_cancel_btn).performClick();
		HttpClientUtil.setSessionId(session);
		submit.performClick();
		waitForDialog("意见反馈提交成功").findViewById(R.id.customer_alert_confirm_btn).performClick();
		// After a successful submit the content is cleared, which disables the button again.
		assertEquals("", text(feedback, R.id.feedback_content));
		assertFalse(submit.isEnabled());
		synchronized (server) {
			// The stored feedback carries the text and the id of driver 1.
			JsonObject f = server.data().getAsJsonArray("feedback").get(0).getAsJsonObject();
			assertEquals("希望增加夜间货源", f.get("content").getAsString());
			assertEquals(1, f.get("driverId").getAsInt());
		}
	}

	@Test
	public void contactDialsTheNumberShownAndAboutOpens() throws Exception {
		Activity centre = centre(login("13800000001", "123456"));
		Activity contact = open(centre, R.id.personal_layout_contact);
		String shown = text(contact, R.id.contact_phone);
		// The shown number must be all digits, because the dial intent is built as "tel:" followed
		// by exactly that text.
		assertTrue(shown.matches("\\d+"));
		contact.findViewById(R.id.contact_button2).performClick();
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + shown, call.getDataString());
		// Dialling also finishes the contact screen.
		assertTrue(contact.isFinishing());
		Activity about = open(centre, R.id.personal_layout_about);
		assertTrue(hasText(about.getWindow().getDecorView(), "关于我们"));
		about.findViewById(R.id.about_button_back).performClick();
		assertTrue(about.isFinishing());
	}

	/**
	 * From the screen the driver landed on, the personal centre through its title button, once the main screen and
	 * then the centre have their driver.
	 */
	private static Activity centre(Activity from) throws Exception {
		// When the driver landed on MainActivity, settled() is applied first; other landing
		// screens are clicked as they are. Waiting for the account line ensures the centre has its
		// driver before tests read it.
		final Activity centre = open(from instanceof MainActivity ? settled(from) : from, R.id.title_button_driver);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(centre, R.id.personal_text_account).length() > 0;
			}
		});
		return centre;
	}

	private static Activity open(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		// Returns what follow gives for the activity the click started.
		return follow(from);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity from, Activity done) {
		// The finished screen must already be finishing. Its request intent, result code and
		// result intent are passed to receiveResult, and then the main looper is idled so the
		// receiver's handling completes.
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the place picker from the view, taps the province, city and area by name and hands the result back.
	 * True when the area tab offered "不限制".
	 */
	private static boolean pick(Activity from, int id, String... names) throws Exception {
		// The picker is built from the intent the click queued. peekNextStartedActivity leaves
		// that intent in place.
		from.findViewById(id).performClick();
		ActivityController<CityAreaSelectActivity> picker = Robolectric.buildActivity(CityAreaSelectActivity.class,
				shadowOf(from).peekNextStartedActivity()).setup();
		// a reopened picker starts on the last choice's tab: tap the province tab first
		ViewGroup tabs = (ViewGroup) picker.get().findViewById(R.id.city_area_select_tabs);
		((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
		boolean noLimit = false;
		// Pass 0 is the province tab, 1 the city tab and 2 the area tab. Idling the looper first
		// lets the tab switch from the previous tap complete.
		for (int p = 0; p < 3; p++) {
			shadowOf(Looper.getMainLooper()).idle();
			View page = (p == 0 ? ProvinceSelectFragment.getFragment() : p == 1 ? CitySelectFragment.getFragment()
					: AreaSelectFragment.getFragment()).getView();
			GridView grid = (GridView) page.findViewById(R.id.city_area_select_gridview);
			int i = 0;
			// Rows are scanned from 0 until one shows names[p]. noLimit is set only when a row
			// before the chosen one shows 不限制; choosing 不限制 itself does not set it.
			while (!hasText(grid.getAdapter().getView(i, null, grid), names[p])) {
				noLimit |= hasText(grid.getAdapter().getView(i++, null, grid), "不限制");
			}
			// A null view is passed; only the position and id identify the tapped cell.
			grid.performItemClick(null, i, i);
		}
		// returnResult hands the picker's choice back to the screen that opened it.
		returnResult(from, picker);
		return noLimit;
	}

	private static void submit(Activity pass, String old, String fresh, String again) {
		// The three fields are set with setText and then submitted.
		type(pass, R.id.update_pass_old_password, old);
		type(pass, R.id.update_pass_new_password, fresh);
		type(pass, R.id.update_pass_new_password_again, again);
		pass.findViewById(R.id.update_pass_submit).performClick();
	}

	/** Scrolls the list until the row shows. */
	private static void scroll(final ListView list, final int row) throws Exception {
		// setSelection may take effect only after layout, so the test waits until the row lies
		// between the first and last visible positions.
		list.setSelection(row);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getFirstVisiblePosition() <= row && list.getLastVisiblePosition() >= row;
			}
		});
	}

	/** A finger from the middle of the view by half its height, down (1) or up (-1), in small moves. */
	private static void drag(View v, int dir) {
		long t = SystemClock.uptimeMillis();
		// All events start at the view's centre. Move i shifts y by dir × y × min(i,10) / 10: for
		// a 400-pixel-high view, 20 pixels a step, up to 200. The up event is sent at step 11, at
		// t + 110 ms.
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, x, y + dir * y * Math.min(i, 10) / 10, 0));
		}
	}

	private static String text(Activity a, int id) {
		// Reads the view's current text as a String, so an empty field gives "".
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Polls until the view's text equals s exactly.
	 */
	private static void waitText(final Activity a, final int id, final String s) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, id).equals(s);
			}
		});
	}

	private static void waitCount(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A child count above zero is also required, so rows are laid out before tests
				// call getChildAt.
				return list.getCount() == n && list.getChildCount() > 0;
			}
		});
	}

	/** The image once it shows a picture of this width (the server scales to what the screen asks). */
	private static Bitmap waitBitmap(final ImageView v, final int width) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the drawable is a bitmap of the requested width. An earlier
				// placeholder or other drawable does not count.
				return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == width;
			}
		});
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}
}
