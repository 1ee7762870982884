/*
 * Robolectric tests that drive the driver-facing account screens end to end against the in-process
 * ReplacementServer, which AppTestCase reseeds for each test. Each test clicks real views, then
 * uses the waitFor-based helpers to idle the main looper while the app's worker threads talk to
 * the server. Screens the app starts are opened by hand from their recorded intents, either with
 * follow or with Robolectric.buildActivity, and pickers hand their results back through
 * returnResult. The seed data is read and changed only while holding the lock on server.data(),
 * because the server's threads use the same JSON tree.
 */
package com.cy.haosj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.fragment.AreaSelectFragment;
import com.cy.haosj.fragment.CitySelectFragment;
import com.cy.haosj.fragment.ProvinceSelectFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Software update, forgotten password, driver registration, area picker, session expiry. */
public class AccountJobsTest extends AppTestCase {

	/**
	 * Logs in, opens the personal centre from the title button and waits for the version row to
	 * offer 1.1. It then accepts the update dialog and checks that the download fills the bar to
	 * 100, closes the progress dialog and starts a package-installer view whose file has exactly
	 * the bytes the server serves.
	 */
	@Test
	public void updateFromPersonalCentreDownloadsAndOpensTheInstaller() throws Exception {
		Activity main = login("13800000001", "123456");
		main.findViewById(R.id.title_button_driver).performClick();
		final Activity centre = follow(main);
		final TextView version = (TextView) centre.findViewById(R.id.personal_text_version_check);
		// The version check runs on a worker thread, so the label is polled rather than read once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return version.getText().toString().contains("新版本1.1");
			}
		});
		centre.findViewById(R.id.personal_layout_version_check).performClick();
		waitForDialog("发现新版本 1.1").findViewById(R.id.customer_alert_confirm_btn).performClick();
		// The progress dialog is taken right after the confirm click, while the download still
		// runs, which is why it must still be showing here.
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
		assertTrue(progress.isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(centre).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Reads the downloaded file through the install intent's data path and compares it byte
		// for byte with the served app-1.1.apk.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/download/app-1.1.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// These are checked only after the installer has been started, by which point the download
		// must be complete and its dialog gone.
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
	}

	/**
	 * Sets the server's version entry to important before logging in, so the update dialog appears
	 * on the login screen itself. The served file name is then changed, so the confirmed download
	 * gets a 404; its error dialog must hand the login button back and start no screen.
	 */
	@Test
	public void failedDownloadShowsItsErrorAndGivesLoginBack() throws Exception {
		// The server thread reads the same seed tree, so every change made by the test happens
		// under this lock.
		synchronized (server.data()) {
			server.data().getAsJsonObject("version").addProperty("important", true);
		}
		LoginActivity activity = launch(LoginActivity.class, null);
		text(activity, R.id.login_edit_username, "13800000001");
		text(activity, R.id.login_edit_password, "123456");
		final Button button = (Button) activity.findViewById(R.id.login_button_login);
		button.performClick();
		Dialog ask = waitForDialog("发现新版本 1.1");
		// the package the dialog offers is withdrawn before the download starts
		synchronized (server.data()) {
			server.data().getAsJsonObject("version").addProperty("file", "app-1.2.apk");
		}
		ask.findViewById(R.id.customer_alert_confirm_btn).performClick();
		waitForDialog("下载失败: 服务器返回 404").findViewById(R.id.customer_alert_confirm_btn).performClick();
		// After the failed download, login is usable again and no installer or next screen was
		// started.
		assertTrue(button.isEnabled());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Checks that the mobile number is validated locally first (10 digits are refused and the
	 * button stays enabled). It then checks that a requested code starts a countdown that disables
	 * the button, that a wrong code is refused by the server, and that the right one stores the
	 * new password so it works for login.
	 */
	@Test
	public void forgottenPasswordIsResetBySmsCode() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.login_text_forget_password).performClick();
		final Activity forget = follow(login);
		final Button getCode = (Button) forget.findViewById(R.id.forget_pass_get_verify_code);
		text(forget, R.id.forget_pass_mobile, "1380000000");
		getCode.performClick();
		waitForToast("请填写正确的手机号");
		assertTrue(getCode.isEnabled());
		text(forget, R.id.forget_pass_mobile, "13800000001");
		getCode.performClick();
		waitForToast("获取短信验证码成功");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Accepts any count from 50 to 59 seconds, so the test does not depend on exactly
				// when the poll sees the label.
				return getCode.getText().toString().matches("获取短信验证码 \\( 5\\d秒 \\)");
			}
		});
		assertFalse(getCode.isEnabled());
		String code;
		synchronized (server.data()) {
			// Reads the code the server generated for this number, so the test knows both the
			// right code and one that is certainly wrong.
			code = server.data().getAsJsonObject("smsCodes").getAsJsonObject("13800000001").get("code").getAsString();
		}
		// Picks a code that always differs from the real one: 000001 when the server's code is
		// 000000, otherwise 000000.
		text(forget, R.id.forget_pass_verify_code, code.equals("000000") ? "000001" : "000000");
		text(forget, R.id.forget_pass_new_pass, "654321");
		text(forget, R.id.forget_pass_new_pass_again, "654321");
		forget.findViewById(R.id.forget_pass_button_submit).performClick();
		waitForToast("提交失败:验证码错误或已过期");
		text(forget, R.id.forget_pass_verify_code, code);
		forget.findViewById(R.id.forget_pass_button_submit).performClick();
		waitForDialog("忘记密码修改成功").findViewById(R.id.customer_alert_confirm_btn).performClick();
		// Confirming the success dialog closes the reset screen.
		assertTrue(forget.isFinishing());
		synchronized (server.data()) {
			// driver() returns the live object from the seed tree, so this read stays inside the
			// lock.
			assertEquals("654321", driver("13800000001").get("password").getAsString());
		}
		assertEquals(MainActivity.class, login("13800000001", "654321").getClass());
	}

	/**
	 * Submits the empty form again and again and expects the toasts in field order, fixing one
	 * field per step. It then picks the place, truck type and three photos, exercises the
	 * agreement checkbox and an expired-login answer, and finally checks what the server stored
	 * and the buttons of the message screen.
	 */
	@Test
	public void registerChecksEachFieldInOrderThenSubmitsWithPhotos() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		login.findViewById(R.id.login_text_user_register).performClick();
		final DriverRegisterActivity register = (DriverRegisterActivity) follow(login);
		// Each row holds the toast the next submit must show, the field to fill next and the value
		// to fill. Where the following row expects a format error, a bad value is entered first,
		// e.g. 2390000009 and then 13900000009, or 沪a12345 and then 沪A12345. A null value ends the
		// text fields.
		Object[][] steps = {
				{"请输入司机手机号码", R.id.driver_register_mobile, "2390000009"},
				{"司机手机号码格式不正确", R.id.driver_register_mobile, "13900000009"},
				{"请输入司机姓名", R.id.driver_register_name, "孙师傅"},
				{"请输入司机车牌号", R.id.driver_register_truck_num, "沪a12345"},
				{"司机的车牌号码格式不正确", R.id.driver_register_truck_num, "沪A12345"},
				{"请输入车辆长度", R.id.driver_register_truck_length, "9.6m"},
				{"车辆长度格式不正确", R.id.driver_register_truck_length, "9.6"},
				{"请输入车辆核载重量", R.id.driver_register_loading_weight, "1x"},
				{"车辆核载重量长度不正确", R.id.driver_register_loading_weight, "15"},
				{"请选择司机常驻地点", 0, null}};
		for (Object[] step : steps) {
			register.findViewById(R.id.driver_register_submit).performClick();
			waitForToast((String) step[0]);
			// The last row only checks its toast, and its 0 id is never used.
			if (step[2] != null) {
				text(register, (Integer) step[1], (String) step[2]);
			}
		}
		pickPlace(register, "江苏", "苏州市", "昆山市");
		// The place row shows province, city and area joined by hyphens.
		assertEquals("江苏-苏州市-昆山市", ((TextView) register.findViewById(R.id.driver_register_place)).getText().toString());
		submitAndExpect(register, "请选择司机车辆类型");
		register.findViewById(R.id.driver_register_truck_type).performClick();
		// Item 2 of the truck type list must read 高栏, and the server later records truckType 1 for
		// it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("高栏", ((TextView) register.findViewById(R.id.driver_register_truck_type)).getText().toString());
		// Photos are checked in the order the validation asks for them. Photo i is a PNG that is
		// 40+i pixels wide, so each preview and each stored file can be told apart; for example,
		// driver_register_driver_card_photo (i = 1) must be 41 wide.
		int[] photos = {R.id.driver_register_truck_photo, R.id.driver_register_driver_card_photo, R.id.driver_register_driver_id_photo};
		String[] toasts = {"请选择司机车辆照片", "请选择司机行驶证照片", "请选择司机驾驶证照片"};
		for (int i = 0; i < 3; i++) {
			submitAndExpect(register, toasts[i]);
			ImageView preview = (ImageView) register.findViewById(photos[i]);
			pickPhoto(register, preview, i);
			assertEquals(40 + i, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		}
		// The first click unticks the agreement and must disable submit, and the second ticks it
		// again before submitting.
		register.findViewById(R.id.driver_register_check_agree).performClick();
		assertFalse(register.findViewById(R.id.driver_register_submit).isEnabled());
		register.findViewById(R.id.driver_register_check_agree).performClick();
		// an answer that asks for a login again ends the submit's progress dialog and its timeout
		answerWith("{\"success\":false,\"errorCode\":-1}");
		register.findViewById(R.id.driver_register_submit).performClick();
		waitForDialog("登陆信息过期").findViewById(R.id.customer_alert_cancel_btn).performClick();
		// Reflection confirms that the register screen has nulled both its progress and timer
		// fields once the expired-login dialog is dismissed.
		assertNull(ReflectionHelpers.getField(register, "progress"));
		assertNull(ReflectionHelpers.getField(register, "timer"));
		// Drops the canned answer and brings back the seeded server, so the same submit is sent
		// again.
		restartServer();
		register.findViewById(R.id.driver_register_submit).performClick();
		Activity message = follow(register);
		assertEquals(RegisterMessageActivity.class, message.getClass());
		java.util.List<String> paths = new java.util.ArrayList<String>();
		synchronized (server.data()) {
			JsonObject d = driver("13900000009");
			// Joins the stored fields into one string. Numbers come through JsonElement.toString,
			// so the typed weight 15 appears as the stored 15.0, the length 9.6m as 9.6, and the
			// area code 320583 of 昆山市 unquoted.
			assertEquals("孙师傅|沪A12345|1|9.6|15.0|江苏-苏州市-昆山市|320583|1", d.get("driverName").getAsString() + "|"
					+ d.get("truckNum").getAsString() + "|" + d.get("truckType") + "|" + d.get("truckLength") + "|"
					+ d.get("loadingWeight") + "|" + d.get("residentPlace").getAsString() + "|" + d.get("residentAreaCode")
					+ "|" + d.get("registerType"));
			for (String photo : new String[]{"truckPhoto", "driverCardPhoto", "driverIdPhoto"}) {
				paths.add(d.get(photo).getAsString());
			}
		}
		// The server stores paths, not images. AppInfo.getImage loads each one back, so its width
		// shows that the right photo went to the right field.
		for (int i = 0; i < 3; i++) {
			assertEquals(40 + i, ((AppInfo) register.getApplication()).getImage(paths.get(i), 0, 0).getWidth());
		}
		// Button i must start an ACTION_SENDTO to numbers[i]. getNextStartedActivity consumes each
		// intent, so the two checks do not see each other's.
		int[] buttons = {R.id.register_message_mobile, R.id.register_message_unicom};
		String[] numbers = {"smsto:10600000001", "smsto:10600000002"};
		for (int i = 0; i < 2; i++) {
			message.findViewById(buttons[i]).performClick();
			Intent sms = shadowOf(message).getNextStartedActivity();
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals(numbers[i], sms.getDataString());
		}
		message.findViewById(R.id.register_message_back_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The agreement link must open a WebView on the bundled asset, and the asset file in the
	 * source tree must contain its title text.
	 */
	@Test
	public void agreementLinkShowsTheAssetPage() throws Exception {
		DriverRegisterActivity register = launch(DriverRegisterActivity.class, null);
		register.findViewById(R.id.driver_register_agreement).performClick();
		Activity agreement = follow(register);
		ShadowWebView web = shadowOf((android.webkit.WebView) agreement.findViewById(R.id.user_agreement_content));
		assertEquals("file:///android_asset/user_agreement.html", web.getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(new File("src/main/assets/user_agreement.html").toPath()), "UTF-8").contains("用户协议"));
	}

	/**
	 * Picks a place, then reopens the picker and checks that it starts on the area tab and returns
	 * a new area. It then recreates the picker as a configuration change would and checks that the
	 * tabs still advance on their own, e.g. 浙江/杭州市/西湖区 giving 330000 330100 330106.
	 */
	@Test
	public void areaPickerLeadsTabToTabAndReopensOnTheCodes() throws Exception {
		DriverRegisterActivity register = launch(DriverRegisterActivity.class, null);
		assertEquals("310000 310100 310115", codes(pickPlace(register, "上海", "上海市", "浦东新区")));
		// reopened, the picker starts on the area tab of the chosen city
		ActivityController<CityAreaSelectActivity> picker = openPicker(register);
		// Tab index 0 is provinces, 1 is cities and 2 is areas, as pickPlace checks.
		assertEquals(2, ((ViewPager) picker.get().findViewById(R.id.city_area_select_pager)).getCurrentItem());
		pick(AreaSelectFragment.getFragment(), "徐汇区");
		assertEquals("310000 310100 310104", codes(returnResult(register, picker)));
		assertEquals("上海-上海市-徐汇区", ((TextView) register.findViewById(R.id.driver_register_place)).getText().toString());

		// turned while open, the picker the system builds again still leads from tab to tab
		picker = openPicker(register);
		// recreate() destroys and rebuilds the activity, as a configuration change would.
		picker.recreate();
		ViewPager pager = (ViewPager) picker.get().findViewById(R.id.city_area_select_pager);
		// Starts from the province tab whichever tab the rebuilt picker opened on.
		pager.setCurrentItem(0);
		pick(ProvinceSelectFragment.getFragment(), "浙江");
		assertEquals(1, pager.getCurrentItem());
		pick(CitySelectFragment.getFragment(), "杭州市");
		pick(AreaSelectFragment.getFragment(), "西湖区");
		assertEquals("330000 330100 330106", codes(returnResult(register, picker)));
	}

	/**
	 * Opens the personal centre with the session id that startServer cleared. The resulting expiry
	 * dialog's confirm button must start LoginActivity and finish the centre.
	 */
	@Test
	public void expiredSessionOpensTheLoginDialogLeadingToLogin() throws Exception {
		Activity centre = launch(PersonCentrolActivity.class, null);
		waitForDialog("登陆信息过期").findViewById(R.id.customer_alert_confirm_btn).performClick();
		assertEquals(LoginActivity.class, follow(centre).getClass());
		assertTrue(centre.isFinishing());
	}

	/**
	 * Reads the three Serializable extras the picker returns and joins their codes with spaces,
	 * e.g. "310000 310100 310115". If an extra is missing, the call on it throws
	 * NullPointerException.
	 */
	private static String codes(Intent picked) {
		return ((ProvinceInfo) picked.getSerializableExtra("_province_info")).getCode() + " "
				+ ((CityInfo) picked.getSerializableExtra("_city_info")).getCode() + " "
				+ ((AreaInfo) picked.getSerializableExtra("_area_info")).getCode();
	}

	/**
	 * Sets the text directly, with no typing events.
	 */
	private static void text(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	private static void submitAndExpect(Activity register, String toast) throws Exception {
		register.findViewById(R.id.driver_register_submit).performClick();
		waitForToast(toast);
	}

	/**
	 * Finds a driver in the seed data by mobile and returns the live object, so callers hold the
	 * lock on server.data() while using it. An unknown mobile fails the test with an
	 * AssertionError.
	 */
	private JsonObject driver(String mobile) {
		for (JsonElement e : server.data().getAsJsonArray("drivers")) {
			if (e.getAsJsonObject().get("driverMobile").getAsString().equals(mobile)) {
				return e.getAsJsonObject();
			}
		}
		throw new AssertionError("no driver " + mobile);
	}

	/** Opens the picker from the register screen's place row, as the system would open a started activity. */
	private static ActivityController<CityAreaSelectActivity> openPicker(final Activity register) throws Exception {
		// The area data is loaded in the background, so the picker is only opened once it exists.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CommonConstants.PROVINCE_CITY_AREA_DATA != null;
			}
		});
		register.findViewById(R.id.driver_register_layout_place).performClick();
		// peek rather than get leaves the started intent in place, because returnResult takes it
		// with getNextStartedActivity to deliver the result.
		return Robolectric.buildActivity(CityAreaSelectActivity.class, shadowOf(register).peekNextStartedActivity()).setup();
	}

	/** Picks through the three tabs, checks each leads to the next and returns the picker's 1023 result. */
	private static Intent pickPlace(Activity register, String province, String city, String area) throws Exception {
		ActivityController<CityAreaSelectActivity> picker = openPicker(register);
		ViewPager pager = (ViewPager) picker.get().findViewById(R.id.city_area_select_pager);
		// A fresh picker opens on tab 0, and each pick must move the pager to the next tab by
		// itself.
		assertEquals(0, pager.getCurrentItem());
		pick(ProvinceSelectFragment.getFragment(), province);
		assertEquals(1, pager.getCurrentItem());
		pick(CitySelectFragment.getFragment(), city);
		assertEquals(2, pager.getCurrentItem());
		pick(AreaSelectFragment.getFragment(), area);
		assertEquals(1023, shadowOf(picker.get()).getResultCode());
		return returnResult(register, picker);
	}

	/**
	 * Idles the looper so the tab's grid has its data, then clicks the first row whose view
	 * contains the name. The match is a substring match through hasText, and an unknown name fails
	 * the test.
	 */
	private static void pick(Fragment tab, String name) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView grid = (GridView) tab.getView().findViewById(R.id.city_area_select_gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			// Builds each row's view from the adapter, so rows that are not laid out are checked
			// too.
			if (hasText(grid.getAdapter().getView(i, null, grid), name)) {
				// Passes no view, so the tab's listener gets only position and id i.
				grid.performItemClick(null, i, i);
				return;
			}
		}
		fail("no " + name);
	}

	/** Picks a gallery image (a content uri with these bytes) through SelectPictureActivity for this preview. */
	private static void pickPhoto(Activity register, ImageView preview, int n) throws Exception {
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		// A blank PNG that is 40+n by 30 pixels; its width later identifies which field it ended
		// up in.
		ImageIO.write(new BufferedImage(40 + n, 30, BufferedImage.TYPE_INT_RGB), "png", image);
		preview.performClick();
		ActivityController<SelectPictureActivity> picker = Robolectric.buildActivity(SelectPictureActivity.class,
				shadowOf(register).peekNextStartedActivity()).setup();
		// The picture screen's select button must ask for content with ACTION_GET_CONTENT, and the
		// gallery's answer is supplied below.
		picker.get().findViewById(R.id.select_picture_select_picture).performClick();
		Intent gallery = shadowOf(picker.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		Uri uri = Uri.parse("content://media/external/images/media/" + n);
		// Registers the PNG bytes under a content uri ending in n, so the app's ContentResolver
		// read returns this image.
		shadowOf(picker.get().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(image.toByteArray()));
		// Delivers the gallery result to the picture screen, which must then finish with its own
		// result for the register screen, or returnResult fails.
		shadowOf(picker.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
		returnResult(register, picker);
	}
}
