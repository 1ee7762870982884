/*
 * Collects the inputs for a query: car type, plate prefix, plate number, query city and, where the
 * city asks for them, engine and frame numbers. Picker activities return their choices through
 * onActivityResult, and each choice is stored as a view tag. queryWeizhang checks the inputs and
 * calls AppInfo.getWeizhangResult on a worker thread. It then posts one success or failure message
 * to handler, which runs on the UI thread. On success the handler opens WeizhangResultActivity; on
 * failure it shows a toast. Either way it clears the progress dialog.
 */
package com.zaltenix.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.AppInfo;
import com.cy.haosj.BaseAcitvity;
import com.cy.haosj.R;
import com.cy.haosj.constants.CommonConstants;
import com.zaltenix.model.CarType;
import com.zaltenix.model.CityOrg;
import com.zaltenix.model.WeizhangInfo;
import com.zaltenix.model.WeizhangResult;

import java.io.Serializable;
import java.util.List;

/**
 * 车辆违章查询
 * 
 */
public class WeizhangActivity extends BaseAcitvity implements
		View.OnClickListener, View.OnTouchListener {

	private static final String TAG = WeizhangActivity.class.getSimpleName();
	private static final int REQUEST_CODE_SELECT_SHORT_NAME = 1; // 车牌简称列表
	private static final int REQUEST_CODE_SELECT_PROVINCE_CITY = 2; // 省份城市选择列表
	private static final int REQUEST_CODE_SELECT_CAR_TYPE = 3; // 车牌类型选择列表
	/**
	 * Values CityOrg.getEngineno and getFrameno are compared against: 0 hides the field, 4 or 6
	 * limits input to that many trailing characters, and 100 asks for the full number with no
	 * length limit. CODE_NONE also serves as the "no limit" argument to setMaxLength.
	 */
	private static final int CODE_NONE = 0;
	private static final int CODE_AFTER_FOUR = 4;
	private static final int CODE_AFTER_SIX = 6;
	private static final int CODE_ALL = 100;

	/**
	 * Values for Message.what, sent by the query thread and handled in handler.
	 */
	private static final int MESSAGE_CODE_QUERY_WEIZHANG_SUCCESS = 10;
	private static final int MESSAGE_CODE_QUERY_WEIZHANG_FAILURE = 20;

	private Button buttonBack, buttonClose, buttonQuery;
	private TextView textTitle, textShortname, textCity, textCarType;
	private EditText editChepai, editEngineno, editFrameno;

	private LinearLayout shortnameSelect;
	private RelativeLayout layoutSelectCity, carTypeSelect;
	private FrameLayout layoutImage;
	private ImageView imageFrameno, imageEngineno;
	private View layoutEngine, layoutFrame;

	/**
	 * Set as the car type tag in initData, so a query can run before the user opens the car type
	 * picker.
	 */
	private CarType defaultCarType = new CarType("大型汽车号牌","01");
	private String defaultShortname = "沪";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.csy_activity_main);
		initUI();
		registerUI();
		
		// Must run before initData, which reads CommonConstants.WEIZHANG_CITYORG_DATA to pick a
		// default city. initData and the city click handler both allow for the data still being
		// null.
		CommonConstants.initWeizhangCityOrg(getAssets());
		
		initData();
	}

	private void initUI() {
		textTitle = (TextView) findViewById(R.id.csy_title_text);

		textCity = (TextView) findViewById(R.id.csy_wzcx_city);
		textShortname = (TextView) findViewById(R.id.csy_text_shortname);

		editChepai = (EditText) findViewById(R.id.csy_edit_chepai);
		editFrameno = (EditText) findViewById(R.id.csy_edit_frameno);
		editEngineno = (EditText) findViewById(R.id.csy_edit_engineno);

		shortnameSelect = (LinearLayout) findViewById(R.id.csy_shortname_select);
		imageFrameno = (ImageView) findViewById(R.id.csy_image_frameno);
		imageEngineno = (ImageView) findViewById(R.id.csy_image_engineno);

		layoutImage = (FrameLayout) findViewById(R.id.csy_layout_image);

		buttonQuery = (Button) findViewById(R.id.csy_button_query);

		buttonClose = (Button) findViewById(R.id.csy_button_image_close);
		buttonBack = (Button) findViewById(R.id.csy_title_back);
		layoutSelectCity = (RelativeLayout) findViewById(R.id.csy_layout_select_city);
		layoutEngine = findViewById(R.id.csy_layout_engine);
		layoutFrame = findViewById(R.id.csy_layout_frame);

		textCarType = (TextView) findViewById(R.id.csy_wzcx_type);
		carTypeSelect = (RelativeLayout) findViewById(R.id.csy_layout_select_type);

		textTitle.setText("车辆违章查询");
		buttonBack.setVisibility(View.VISIBLE);
		
		textShortname.setText(defaultShortname);
	
	}

	private void registerUI() {
		buttonBack.setOnClickListener(this);
		shortnameSelect.setOnClickListener(this);
		layoutSelectCity.setOnClickListener(this);
		layoutImage.setOnTouchListener(this);
		imageFrameno.setOnClickListener(this);
		imageEngineno.setOnClickListener(this);
		buttonClose.setOnClickListener(this);
		carTypeSelect.setOnClickListener(this);
		buttonQuery.setOnClickListener(this);
	}

	/**
	 * Stores the city as the tag of textCity, which queryWeizhang and handler read later. It shows
	 * or configures the engine and frame rows from the city's codes. Example: engineno 6 and
	 * frameno 0 show the engine row with a six-character limit and hide the frame row. A code
	 * other than 0, 4, 6 or 100 leaves the row visible and keeps its previous hint and filter.
	 */
	private void setCityOrg(CityOrg city) {
		if (city != null) {
			textCity.setText(String.format("%s - %s", city.getProvince(),
					city.getCity()));
			textCity.setTag(city);

			System.out.println("frameno:" + city.getFrameno());
			System.out.println("engineno:" + city.getEngineno());

			if (CODE_NONE == city.getEngineno()) {
				layoutEngine.setVisibility(View.GONE);
			} else {
				layoutEngine.setVisibility(View.VISIBLE);

				if (CODE_AFTER_SIX == city.getEngineno()) {
					editEngineno.setHint("请输入发动机号后6位");
					setMaxLength(editEngineno, CODE_AFTER_SIX);
				} else if (CODE_AFTER_FOUR == city.getEngineno()) {
					editEngineno.setHint("请输入发动机号后4位");
					setMaxLength(editEngineno, CODE_AFTER_FOUR);
				} else if (CODE_ALL == city.getEngineno()) {
					setMaxLength(editEngineno, CODE_NONE);
					editEngineno.setHint("请输入完整的发动机号");
				}
			}

			if (CODE_NONE == city.getFrameno()) {
				layoutFrame.setVisibility(View.GONE);
			} else {
				layoutFrame.setVisibility(View.VISIBLE);

				if (CODE_AFTER_SIX == city.getFrameno()) {
					setMaxLength(editFrameno, CODE_AFTER_SIX);
					editFrameno.setHint("请输入车架号后6位");
				} else if (CODE_AFTER_FOUR == city.getFrameno()) {
					setMaxLength(editFrameno, CODE_AFTER_FOUR);
					editFrameno.setHint("请输入车架号后4位");
				} else if (CODE_ALL == city.getFrameno()) {
					setMaxLength(editFrameno, CODE_NONE);
					editFrameno.setHint("请输入完整的车架号");
				}
			}
		}
	}

	/**
	 * Replaces all filters on the field. A zero or negative length installs an empty array, which
	 * removes a limit left by an earlier city.
	 */
	private void setMaxLength(EditText et, int maxLength) {
		if (0 < maxLength) {
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		} else {
			et.setFilters(new InputFilter[] {});
		}
	}

	/**
	 * Each picker's result is used only with RESULT_OK. The extra keys must match the ones the
	 * picker activities put. An empty short name is ignored and the current prefix is kept.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((REQUEST_CODE_SELECT_PROVINCE_CITY == requestCode)
				&& (RESULT_OK == resultCode)) {
			CityOrg city = (CityOrg) data
					.getSerializableExtra("_city_org_data");
			setCityOrg(city);

		}

		if ((REQUEST_CODE_SELECT_SHORT_NAME == requestCode)
				&& (RESULT_OK == resultCode)) {
			String shortname = data
					.getStringExtra("_short_name");
			if (!TextUtils.isEmpty(shortname)) {
				textShortname.setText(shortname);
			}
		}

		if ((REQUEST_CODE_SELECT_CAR_TYPE == requestCode)
				&& (RESULT_OK == resultCode)) {
			CarType carType = (CarType) data
					.getSerializableExtra("_car_type_data");
			if (carType != null) {
				textCarType.setText(carType.getName());
				textCarType.setTag(carType);
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.csy_layout_select_type:
			Intent intentCarType = new Intent(this, CarTypeList.class);
			startActivityForResult(intentCarType,
					REQUEST_CODE_SELECT_CAR_TYPE);
			break;
		// The province picker opens only once city data has loaded. Otherwise the user sees a
		// toast and loading is started again.
		case R.id.csy_layout_select_city:
			if (CommonConstants.WEIZHANG_CITYORG_DATA != null) {
				Intent intentCity = new Intent(this, ProvinceList.class);
				startActivityForResult(intentCity,
						REQUEST_CODE_SELECT_PROVINCE_CITY);
			} else {
				Toast.makeText(this, "违章查询省市数据加载中,请稍后...",
						Toast.LENGTH_SHORT).show();
				CommonConstants.initWeizhangCityOrg(getAssets());
			}
			break;
		case R.id.csy_shortname_select:
			Intent intentShortName = new Intent(this, ShortNameList.class);
			startActivityForResult(intentShortName,
					REQUEST_CODE_SELECT_SHORT_NAME);
			break;
		// Both icons open the same image overlay, which onTouch or the close button hides.
		case R.id.csy_image_frameno:
		case R.id.csy_image_engineno:
			layoutImage.setVisibility(View.VISIBLE);
			break;
		case R.id.csy_button_query:
			queryWeizhang();
			break;
		case R.id.csy_button_image_close:
			layoutImage.setVisibility(View.GONE);
			break;
		case R.id.csy_title_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Any touch on the overlay hides it. Returning true consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		layoutImage.setVisibility(View.GONE);
		return true;
	}

	/**
	 * Created in queryWeizhang and cancelled and nulled in clearDialog. The null check there
	 * allows for a cleared or never-shown dialog.
	 */
	private ProgressDialog progress;

	/**
	 * A no-argument Handler binds to the looper of the thread that builds it, here the activity's
	 * UI thread. That lets the worker thread post results that update views.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		// Re-enables the query button disabled in queryWeizhang, so another query can start.
		private void clearDialog() {
			if (null != progress) {
				progress.cancel();
				progress = null;
			}

			buttonQuery.setEnabled(true);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_CODE_QUERY_WEIZHANG_SUCCESS:
				// The plate is rebuilt from the widgets when the response arrives, not captured
				// when the query started.
				String chepai = textShortname.getText() + editChepai.getText().toString().trim();
				CityOrg city = (CityOrg) textCity.getTag();
				List<WeizhangInfo> weizhangData = (List<WeizhangInfo>) msg.obj;
				
				Intent intent = new Intent(WeizhangActivity.this, WeizhangResultActivity.class);
				intent.putExtra("_che_pai", chepai);
				intent.putExtra("_city_org", city);
				intent.putExtra("_weizhang_data", (Serializable)weizhangData);
				WeizhangActivity.this.startActivity(intent);
				
				clearDialog();
				
				// Runs after the result screen is launched. It hands the AppInfo call to its own
				// thread.
				logQueryWeizhang();
				
				break;
			case MESSAGE_CODE_QUERY_WEIZHANG_FAILURE:
				String message = (String) msg.obj;
				Toast.makeText(WeizhangActivity.this, message, Toast.LENGTH_LONG).show();
				
				clearDialog();
				break;
			}
		}
	};
	
	
	/**
	 * Runs AppInfo.queryWeizhang off the UI thread. Any exception is only logged, so the user sees
	 * nothing.
	 */
	private void logQueryWeizhang(){
		final AppInfo app = (AppInfo) getApplication();
		
		Thread t = new Thread(){
			public void run(){
				try{
					app.queryWeizhang();
				}catch(Exception ex){
					Log.e(TAG, ex.getMessage(), ex);
				}
			}
		};
		
		t.start();
	}

	/**
	 * 查询车辆违章
	 */
	private void queryWeizhang() {

		// Checks run in this order: car type, city, plate, frame number, engine number. The first
		// failure shows a toast and returns without querying. Example: a plate of "A1234" trims to
		// 5 characters and stops here.
		final CarType carType = (CarType) textCarType.getTag();
		if (null == carType) {
			Toast.makeText(this, "请选择车辆类型", Toast.LENGTH_SHORT).show();
			return;
		}

		final CityOrg cityOrg = (CityOrg) textCity.getTag();
		if (null == cityOrg) {
			Toast.makeText(this, "请选择查询地", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String truckNum = editChepai.getText().toString().trim();
		if (TextUtils.isEmpty(truckNum) || truckNum.length() < 6) {
			Toast.makeText(this, "请输入车牌号后6位", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Frame and engine numbers are required only when the city's code is not CODE_NONE. Their
		// length limits come from the filters set in setCityOrg.
		if (CODE_NONE != cityOrg.getFrameno()) {
			String frameno = editFrameno.getText().toString().trim();
			if (TextUtils.isEmpty(frameno)) {
				Toast.makeText(this, "请输入车架号", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		if (CODE_NONE != cityOrg.getEngineno()) {
			String engineno = editEngineno.getText().toString().trim();
			if (TextUtils.isEmpty(engineno)) {
				Toast.makeText(this, "请输入发动机编号", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		final AppInfo app = (AppInfo) getApplication();
		

		// A non-cancelable dialog and a disabled button keep a second query from starting until
		// clearDialog runs.
		progress = ProgressDialog.show(this, null, "车辆违章数据查询中...");
		progress.setCancelable(false);

		buttonQuery.setEnabled(false);

		Thread t = new Thread() {

			@Override
			public void run() {
				// Null is passed for a number the city does not use, and the trimmed field text
				// otherwise.
				String engineno = null;
				if (CODE_NONE == cityOrg.getEngineno()) {

				} else {
					engineno = editEngineno.getText().toString().trim();
				}

				String frameno = null;
				if (CODE_NONE == cityOrg.getFrameno()) {

				} else {
					frameno = editFrameno.getText().toString().trim();
				}

				try {
					WeizhangResult result = app.getWeizhangResult(
							cityOrg.getPinyin(), textShortname.getText().toString(),
							truckNum, carType.getValue(), engineno, frameno);

					// Error 0 sends the result data as a success. A nonzero error sends the server
					// message, a null result sends a fixed text, and an exception sends its
					// message with a prefix. Each branch sends one message, which clears the
					// dialog.
					if (null != result) {
						if (0 == result.getError()) {
							handler.obtainMessage(
									MESSAGE_CODE_QUERY_WEIZHANG_SUCCESS,
									result.getData())
									.sendToTarget();
						} else {
							handler.obtainMessage(
									MESSAGE_CODE_QUERY_WEIZHANG_FAILURE,
									result.getMsg()).sendToTarget();
						}
					} else {
						handler.obtainMessage(
								MESSAGE_CODE_QUERY_WEIZHANG_FAILURE, "查询返回结果为空").sendToTarget();
					}
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage(), ex);
					handler.obtainMessage(MESSAGE_CODE_QUERY_WEIZHANG_FAILURE,
							"查询异常:" + ex.getMessage()).sendToTarget();
				}
			}
		};
		t.start();
	}

	/**
	 * Uses the first city under the key "上海" when data is loaded. If data or that entry is
	 * missing, the city stays unset and queryWeizhang asks for one.
	 */
	private void initData(){
		textCarType.setText(defaultCarType.getName());
		textCarType.setTag(defaultCarType);
		
		if(CommonConstants.WEIZHANG_CITYORG_DATA != null){
			 List<CityOrg> cities = CommonConstants.WEIZHANG_CITYORG_DATA.get("上海");
			 if(cities != null && cities.size() > 0){
				 setCityOrg(cities.get(0));
			 }
		}
	}
}
