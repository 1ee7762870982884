package com.cy.haosj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cy.haosj.util.HttpClientUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import cn.jpush.android.api.JPushInterface;
import stubs.server.ReplacementServer;

/** Wait to price, priced and waiting, load and transport, push messages. */
public class TransportJobsTest extends AppTestCase {

	@Test
	public void matchedGoodsShowAndArePricedThroughGoodsInfo() throws Exception {
		synchronized (server.data()) {
			server.data().getAsJsonArray("goods").get(1).getAsJsonObject().addProperty("requiredTruckType", 2);
		}
		Activity wait = login("13800000003", "123456");
		assertEquals(WaitToPriceActivity.class, wait.getClass());
		waitForText(wait, R.id.wait_to_price_text_company, "孙主管");
		assertEquals("江苏-苏州市-昆山市", text(wait, R.id.wait_to_price_from));
		wait.findViewById(R.id.wait_to_price_price).performClick();
		Activity info = follow(wait);
		assertEquals("电子元件", text(info, R.id.goods_info_goods_name));
		assertEquals("平板", text(info, R.id.goods_info_require_truck_type));
		info.findViewById(R.id.goods_info_price).performClick();
		Activity price = follow(info);
		assertEquals("货品说明:轻拿轻放", text(price, R.id.goods_price_note));
		((TextView) price.findViewById(R.id.goods_price_amount)).setText("1650");
		// an offer answered with nothing ends its progress dialog with an error
		answerWith("");
		price.findViewById(R.id.goods_price_submit).performClick();
		waitForToast("应用出错了,错误信息:访问服务器错误，请稍后再试");
		assertNull(ReflectionHelpers.getField(price, "progressDialog"));
		restartServer();
		price.findViewById(R.id.goods_price_submit).performClick();
		assertEquals(PricedWaitActivity.class, follow(price).getClass());
		JsonObject t = driver(3).getAsJsonObject("transport");
		assertEquals(20, t.get("truckState").getAsInt());
		assertEquals(2, t.get("goodsId").getAsInt());
		assertEquals(1650, t.get("actualPrice").getAsInt());
	}

	@Test
	public void abandonClearsTheTransportAndReturnsToMain() throws Exception {
		Activity wait = login("13800000003", "123456");
		waitForText(wait, R.id.wait_to_price_text_company, "孙主管");
		wait.findViewById(R.id.wait_to_price_abandon).performClick();
		waitForDialog("是否放弃本次报价?").findViewById(R.id.customer_alert_confirm_btn).performClick();
		assertEquals(MainActivity.class, follow(wait).getClass());
		assertTrue(wait.isFinishing());
		assertFalse(driver(3).has("transport"));
		JsonObject h = lastHistory();
		assertEquals(3, h.get("driverId").getAsInt());
		assertEquals(2, h.get("goodsId").getAsInt());
	}

	@Test
	public void failedLoadShowsRetryTextAndATapLoadsAgain() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		((TextView) login.findViewById(R.id.login_edit_username)).setText("13800000003");
		((TextView) login.findViewById(R.id.login_edit_password)).setText("123456");
		login.findViewById(R.id.login_button_login).performClick();
		waitForStart();
		// 待报价界面打开时服务器停了
		int port = server.port();
		server.stop();
		Activity wait = follow(login);
		waitForText(wait, R.id.wait_to_price_loading, "加载数据失败,点击重新加载数据");
		server = ReplacementServer.start(port);
		HttpClientUtil.setSessionId(((AppInfo) wait.getApplication()).login("13800000003", "123456").getLogin().getSessionId());
		wait.findViewById(R.id.wait_to_price_loading).performClick();
		waitForText(wait, R.id.wait_to_price_text_company, "孙主管");
		assertEquals(View.GONE, wait.findViewById(R.id.wait_to_price_loading).getVisibility());
	}

	@Test
	public void pricedWaitShowsOffersOpensGoodsAndCallsTheShipper() throws Exception {
		Activity wait = login("13800000004", "123456");
		assertEquals(PricedWaitActivity.class, wait.getClass());
		waitForText(wait, R.id.priced_wait_company_name, "上海美居家具公司");
		assertEquals("1", text(wait, R.id.priced_wait_num_priced));
		wait.findViewById(R.id.priced_wait_linear).performClick();
		Activity info = follow(wait);
		assertEquals(PricedGoodsInfoActivity.class, info.getClass());
		assertEquals("家具", text(info, R.id.priced_godsinfo_goods_name));
		wait.findViewById(R.id.priced_wait_contact_customer).performClick();
		Intent call = waitForStart();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000003", call.getDataString());
		assertEquals(1, driver(4).getAsJsonObject("transport").get("callCount").getAsInt());
	}

	@Test
	public void loadedThenUnloadingDoneEndsTheTransport() throws Exception {
		Activity load = login("13800000005", "123456");
		assertEquals(ToBeLoadedActivity.class, load.getClass());
		// loaded answered with nothing ends its progress dialog with the failure dialog
		answerWith("");
		load.findViewById(R.id.to_be_loaded_loaded).performClick();
		waitForDialog("请求数据失败").dismiss();
		assertFalse(((Dialog) ReflectionHelpers.getField(load, "progress")).isShowing());
		restartServer();
		load.findViewById(R.id.to_be_loaded_loaded).performClick();
		Dialog prompt = waitForDialog("一路顺风");
		assertEquals(30, driver(5).getAsJsonObject("transport").get("truckState").getAsInt());
		assertNull(shadowOf(load).peekNextStartedActivity());
		prompt.findViewById(R.id.customer_alert_confirm_btn).performClick();
		Activity moving = follow(load);
		assertEquals(TransportingActivity.class, moving.getClass());
		waitForText(moving, R.id.transporting_from, "浙江-杭州市-西湖区");
		moving.findViewById(R.id.transporting_linear_layout).performClick();
		assertEquals("日用百货", text(follow(moving), R.id.goods_detail_goods_name));
		moving.findViewById(R.id.transporting_verify_upload).performClick();
		waitForDialog("确认卸车完成").findViewById(R.id.customer_alert_confirm_btn).performClick();
		assertEquals(MainActivity.class, follow(moving).getClass());
		assertFalse(driver(5).has("transport"));
		JsonObject h = lastHistory();
		assertEquals(5, h.get("driverId").getAsInt());
		assertEquals(4, h.get("goodsId").getAsInt());
		assertEquals(40, h.get("truckState").getAsInt());
	}

	@Test
	public void expiredSessionOnLoadedLeadsToLoginAndChangesNothing() throws Exception {
		Activity load = login("13800000005", "123456");
		HttpClientUtil.setSessionId("expired");
		load.findViewById(R.id.to_be_loaded_loaded).performClick();
		waitForDialog("登陆信息已经过期").findViewById(R.id.customer_alert_confirm_btn).performClick();
		assertFalse(((Dialog) ReflectionHelpers.getField(load, "progress")).isShowing());
		assertEquals(LoginActivity.class, follow(load).getClass());
		assertEquals(25, driver(5).getAsJsonObject("transport").get("truckState").getAsInt());
	}

	@Test
	public void pushCodesOpenTheirScreens() throws Exception {
		Activity main = login("13800000001", "123456");
		// 已在该界面时不再打开
		push("{\"code\":40,\"mobile\":\"13800000001\"}");
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertFalse(main.isFinishing());
		int[] codes = {20, 30, 37, 35, 36, 40};
		Class<?>[] screens = {WaitToPriceActivity.class, ToBeLoadedActivity.class, TransportingActivity.class,
				MainActivity.class, MainActivity.class, MainActivity.class};
		for (int i = 0; i < codes.length; i++) {
			push("{\"code\":" + codes[i] + ",\"mobile\":\"13800000001\"}");
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void pushCode10ReportsTheLocationAndOtherMessagesChangeNothing() throws Exception {
		Activity main = login("13800000001", "123456");
		Application app = main.getApplication();
		shadowOf(app).clearStartedServices();
		push("{\"code\":20,\"mobile\":\"13800000002\"}");
		push("{\"code\":10,\"mobile\":\"13800000002\"}");
		push("{\"code\":20,\"mobile\":\"13800000001\",\"expireTime\":\"2020-01-01 00:00:00\"}");
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertNull(shadowOf(app).peekNextStartedService());
		assertFalse(main.isFinishing());
		System.setProperty("haosj.location", "289,31.2304,121.4737,上海市浦东新区");
		try {
			push("{\"code\":10,\"mobile\":\"13800000001\",\"expireTime\":\"2099-01-01 00:00:00\"}");
			Intent service = shadowOf(app).getNextStartedService();
			assertEquals(RequestLocationService.class.getName(), service.getComponent().getClassName());
			Robolectric.buildService(RequestLocationService.class, service).create().startCommand(0, 1);
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return driver(1).has("location");
				}
			});
			JsonObject l = driver(1).getAsJsonObject("location");
			assertEquals("289", l.get("cityCode").getAsString());
			assertEquals("31.2304", l.get("latitude").getAsString());
		} finally {
			System.clearProperty("haosj.location");
		}
	}

	/** 像推送SDK那样发出自定义消息的广播 */
	private static void push(String message) {
		Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
		intent.addCategory("com.cy.haosj");
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent waitForStart() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(app).peekNextStartedActivity();
	}

	private static void waitForText(final Activity activity, final int id, final String want) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return want.equals(text(activity, id));
			}
		});
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private JsonObject driver(int id) {
		synchronized (server.data()) {
			return server.data().getAsJsonArray("drivers").get(id - 1).getAsJsonObject().deepCopy();
		}
	}

	private JsonObject lastHistory() {
		synchronized (server.data()) {
			JsonArray history = server.data().getAsJsonArray("history");
			return history.get(history.size() - 1).getAsJsonObject().deepCopy();
		}
	}
}
