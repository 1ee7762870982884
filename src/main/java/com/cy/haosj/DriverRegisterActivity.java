/*
 * Collects a driver's registration (mobile number, name, plate number, truck length and load, home
 * place, truck type and three photos), checks it, then sends it to the server through
 * AppInfo.addDriverOnline. Place, truck type and photos are picked in other screens or a dialog.
 * They come back through onActivityResult or the dialog listener, which keep the place codes in
 * fields and the type code and photo paths in view tags. submitRegister reads those fields and
 * tags and runs its checks in a fixed order. Once all pass, it calls the server on a worker thread
 * while a progress dialog and a 60 second timer run. The worker reports through the main-thread
 * handler, which clears the dialog and timer and then opens the next screen and resets the form,
 * shows an error, or sends the user to login.
 */
package com.cy.haosj;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.constants.TruckType;
import com.cy.haosj.util.BitmapUtil;
import com.cy.haosj.util.UIHelper;
import com.cy.haosj.view.DeletableEditText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 司机注册模块Activity
 */
public class DriverRegisterActivity extends BaseAcitvity implements View.OnClickListener,
																	CompoundButton.OnCheckedChangeListener {
	
	private static final String TAG = DriverRegisterActivity.class.getName();
	/**
	 * Eleven digits in all, the first being 1; matches needs the whole string to fit, so a leading
	 * + or spaces inside the number fail.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[0-9]{10}$");
	/**
	 * One CJK ideograph from U+4E00 to U+9FA5, one uppercase Latin letter, then exactly five
	 * uppercase letters, digits or underscores; lowercase letters do not match, so a plate typed
	 * in lowercase is refused.
	 */
	private static final Pattern TRUCK_NUM_PATTERN = Pattern.compile("^[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z_0-9]{5}$");
	//车辆长度
	//车辆核载重量
	private static final Pattern NUMBER_DECIMAL = Pattern.compile("^\\d+(\\.\\d+)?$");
	/**
	 * Request codes keep the result of each started activity apart in onActivityResult; the place
	 * code is paired there with result code 1023 rather than RESULT_OK.
	 */
	private static final int INTENT_REQUEST_CODE_DRIVER_PLACE = 0x37;
	/**
	 * what values of the messages the worker thread posts to handler; the login case uses 9527
	 * directly instead of a constant.
	 */
	private static final int MESSAGE_CODE_ADD_DRIVER_ONLINE_SUCCESS = 1;
	private static final int MESSAGE_CODE_ADD_DRIVER_ONLINE_FAIL = 2;
	private static final int MESSAGE_CODE_ADD_DRIVER_ONLINE_TIMEOUT = 3;
	private static final int REQUEST_CODE_TO_SELECT_TRUCK_PHOTO = 0xcb;
	private static final int REQUEST_CODE_TO_SELECT_DRIVER_ID_PHOTO = 0xcc;
	private static final int REQUEST_CODE_TO_SELECT_DRIVER_CARD_PHOTO = 0xcd;
	
	private ImageButton buttonBack;
	private Button buttonSubmit;
	private EditText driverPlace;
	private RelativeLayout layoutDriverPlace;
	private RelativeLayout layoutTruckType;
	private EditText truckType;
	private TextView userAgreement;
	/**
	 * Codes of the last chosen place, passed to the place selector as its starting codes; only
	 * areaCode is submitted, and 0 means no area chosen.
	 */
	private int provinceCode;
	private int cityCode;
	private int areaCode;
	private DeletableEditText driverMobile;
	private DeletableEditText driverName;
	private DeletableEditText truckLength;
	private DeletableEditText loadingWeight;
	private DeletableEditText truckNum;
	private ImageView truckPhoto;
	private ImageView driverCardPhoto;
	private ImageView driverIdPhoto;
	private ProgressDialog progress;
	private CheckBox checkAgree;

	/**
	 * Armed on the worker thread at submit and cancelled by clearDialog on the main thread, so it
	 * is state shared by both; its task posts the timeout message after TIME_OUT milliseconds, one
	 * minute.
	 */
	private Timer timer;
	private static final long TIME_OUT = 60000;
	
	/**
	 * Created on the main thread while the activity is constructed, so the no-argument Handler
	 * binds to the main looper and every message runs where views and toasts may be touched.
	 */
	private Handler handler = new Handler(){
		
		/**
		 * 关闭窗口
		 */
		private void clearDialog(){
			// Both checks let this run more than once, for example when the timeout fires and a
			// result arrives later; the second run finds both fields null and does nothing.
			if(progress != null && progress.isShowing()){
				progress.dismiss();
				progress = null;
			}
			// Cancelling here keeps a pending timeout from firing after a success or failure has
			// already been handled.
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
		
		// Each case clears the dialog and timer first. On success the form is reset after the next
		// screen is started, so the user comes back to an empty form.
		public void handleMessage(android.os.Message msg){
			switch(msg.what){
			case MESSAGE_CODE_ADD_DRIVER_ONLINE_SUCCESS:
				clearDialog();
				startActivity(new Intent(DriverRegisterActivity.this, RegisterMessageActivity.class));
				resetForm();
				break;
			case MESSAGE_CODE_ADD_DRIVER_ONLINE_FAIL:
				clearDialog();
				//数据错误 
				Toast.makeText(DriverRegisterActivity.this, "加载数据失败:" +  msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_CODE_ADD_DRIVER_ONLINE_TIMEOUT:
				clearDialog();
				//提交超时
				Toast.makeText(DriverRegisterActivity.this, "提交数据到服务器超时", Toast.LENGTH_SHORT).show();
				break;
			// Posted by the worker when the server answers with error code -1.
			case 9527:
				clearDialog();
				//需要重新登录
				UIHelper.sendAppLoginUI(DriverRegisterActivity.this);
				break;
			}
		};
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(this);
		setContentView(R.layout.driver_register);
		
		// initUI must run before registerUI, which dereferences every view field initUI sets.
		initUI();
		registerUI();
		initProCityAndArea();
		
	}
	
	private void initUI(){
		buttonBack = (ImageButton)findViewById(R.id.driver_register_button_back);
		buttonSubmit = (Button)findViewById(R.id.driver_register_submit);
		driverMobile = (DeletableEditText) findViewById(R.id.driver_register_mobile);
		driverName = (DeletableEditText) findViewById(R.id.driver_register_name);
		truckNum = (DeletableEditText) findViewById(R.id.driver_register_truck_num);
		truckLength = (DeletableEditText) findViewById(R.id.driver_register_truck_length);
		loadingWeight = (DeletableEditText) findViewById(R.id.driver_register_loading_weight);
		driverPlace = (EditText)findViewById(R.id.driver_register_place);
		truckType = (EditText) findViewById(R.id.driver_register_truck_type);
		layoutDriverPlace = (RelativeLayout) findViewById(R.id.driver_register_layout_place);
		layoutTruckType = (RelativeLayout) findViewById(R.id.driver_register_layout_truck_type);
		truckPhoto = (ImageView)findViewById(R.id.driver_register_truck_photo);
		driverCardPhoto = (ImageView) findViewById(R.id.driver_register_driver_card_photo);
		driverIdPhoto = (ImageView) findViewById(R.id.driver_register_driver_id_photo);
		checkAgree = (CheckBox)findViewById(R.id.driver_register_check_agree);
		userAgreement = (TextView)findViewById(R.id.driver_register_agreement);
	}
	
	/**
	 * This activity is the only click listener and tells the views apart by id in onClick; the
	 * checkbox decides whether submit is enabled.
	 */
	private void registerUI(){
		buttonBack.setOnClickListener(this);
		buttonSubmit.setOnClickListener(this);
		layoutDriverPlace.setClickable(true);
		layoutDriverPlace.setOnClickListener(this);
		driverPlace.setOnClickListener(this);
		truckType.setOnClickListener(this);
		layoutTruckType.setOnClickListener(this);
		truckPhoto.setOnClickListener(this);
		driverCardPhoto.setOnClickListener(this);
		driverIdPhoto.setOnClickListener(this);
		checkAgree.setOnCheckedChangeListener(this);
		userAgreement.setOnClickListener(this);
	}
	
	/**
	 * Starts the load only while the shared province, city and area data is still null; until it
	 * is set, a tap on the place field only shows a wait message.
	 */
	private void initProCityAndArea(){
		//加载省市县数据,因为数据比较大,所以使用另外的线程加载,不阻塞主线程
		if(CommonConstants.PROVINCE_CITY_AREA_DATA == null){
			new Thread(new Runnable(){
	
				@Override
				public void run() {
					CommonConstants.initCitiesData(getAssets());
				}
	
			}).start();
		}
	}
	
	/**
	 * onClick disables the place field before it opens the selector, and the field becomes usable
	 * again here once this screen is back in front.
	 */
	protected void onResume() {
		super.onResume();
		driverPlace.setEnabled(true);
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == INTENT_REQUEST_CODE_DRIVER_PLACE 
				&& resultCode == 1023) {
			// Example: province A, city B and area C give "A-B-C". A missing city keeps the
			// earlier cityCode and leaves out its part, and a missing province makes the text
			// start with "-".
			StringBuilder display = new StringBuilder();
			ProvinceInfo province = (ProvinceInfo)data.getSerializableExtra("_province_info");
			if(province != null){
				provinceCode = province.getCode();
				display.append(province.getName());
			}

			CityInfo city = (CityInfo)data.getSerializableExtra("_city_info");
			if(city != null){
				cityCode = city.getCode();
				display.append("-" +city.getName());
			}

			AreaInfo area = (AreaInfo)data.getSerializableExtra("_area_info");
			// An area code of 0 or less is not taken, and an earlier area is dropped. submitRegister
			// refuses to send while areaCode <= 0, so a place without an area cannot be registered.
			areaCode = 0;
			if(area != null && area.getCode() > 0){
				areaCode = area.getCode();
				display.append("-" +area.getName());
			}
				
			//选择地区数据命名为: 省-市-区县的格式
			driverPlace.setText(display.toString());
		}else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_TO_SELECT_TRUCK_PHOTO){
			// The full path goes into the tag for submission, while the view shows the bitmap
			// BitmapUtil.compress returns for 150 by 150.
			String picPath = data.getStringExtra("_select_photo_file_path");
			Bitmap bm = BitmapUtil.compress(picPath, 150, 150);
			truckPhoto.setImageBitmap(bm);
			truckPhoto.setTag(picPath);
		}else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_TO_SELECT_DRIVER_CARD_PHOTO){
			String picPath = data.getStringExtra("_select_photo_file_path");
			Bitmap bm = BitmapUtil.compress(picPath, 150, 150);
			driverCardPhoto.setImageBitmap(bm);
			driverCardPhoto.setTag(picPath);
		}else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_TO_SELECT_DRIVER_ID_PHOTO){
			String picPath = data.getStringExtra("_select_photo_file_path");
			Bitmap bm = BitmapUtil.compress(picPath, 150, 150);
			
			driverIdPhoto.setImageBitmap(bm);
			driverIdPhoto.setTag(picPath);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.driver_register_button_back:
			AppInfo.finish(this);
			break;
		case R.id.driver_register_layout_place:
		case R.id.driver_register_place:
			// The selector opens only after the background load has filled the shared data; the
			// current codes are passed along with _area_no_limit set to false.
			if(CommonConstants.PROVINCE_CITY_AREA_DATA != null){
				driverPlace.setEnabled(false);
				Intent intent = new Intent(this, CityAreaSelectActivity.class);
				intent.putExtra("_province_code", provinceCode);
				intent.putExtra("_city_code", cityCode);
				intent.putExtra("_area_code", areaCode);
				intent.putExtra("_area_no_limit", false);
				startActivityForResult(intent, INTENT_REQUEST_CODE_DRIVER_PLACE);
			}else{
				Toast.makeText(this, "省市区数据正在初始化中,请稍后...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.driver_register_layout_truck_type:
		case R.id.driver_register_truck_type:
			//弹出车辆类型的名称列表
			final TruckType[] types = TruckType.values();
			final String[] typeNames = new String[types.length];
			//获取当前的选择
			final Integer currentType = (Integer)truckType.getTag();
			int currentIndex = -1;
			for(int i =0; i < typeNames.length; i++){
				typeNames[i] = types[i].getName();
				if(currentType != null && types[i].getType() == currentType){
					currentIndex = i;
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择车辆类型").setIcon(android.R.drawable.ic_dialog_info)
			.setSingleChoiceItems(typeNames, currentIndex, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which indexes typeNames, built in the same order as types, so types[which]
					// is the chosen entry; its code goes into the tag that submitRegister checks.
					TruckType type = types[which];
					truckType.setText(type.getName());
					truckType.setTag( type.getType());
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.driver_register_truck_photo:
			// Each photo has its own request code, so onActivityResult knows which image view gets
			// the picked path.
			Intent intentSelectTruck = new Intent(this, SelectPictureActivity.class);
			startActivityForResult(intentSelectTruck, REQUEST_CODE_TO_SELECT_TRUCK_PHOTO);
			break;
		case R.id.driver_register_driver_card_photo:
			Intent intentSelectDriverCard = new Intent(this, SelectPictureActivity.class);
			startActivityForResult(intentSelectDriverCard, REQUEST_CODE_TO_SELECT_DRIVER_CARD_PHOTO);
			break;
		case R.id.driver_register_driver_id_photo:
			Intent intentSelectDriverId = new Intent(this, SelectPictureActivity.class);
			startActivityForResult(intentSelectDriverId, REQUEST_CODE_TO_SELECT_DRIVER_ID_PHOTO);
			break;
		case R.id.driver_register_agreement:
			Intent intent = new Intent(this, UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.driver_register_submit:	
			submitRegister();
			break;
		}		
	}

	/**
	 * 正则表达式匹配
	 * 
	 * @param p
	 * @param input
	 * @return boolean
	 */
	private boolean matches(Pattern p, CharSequence input){
		// Matcher.matches tests the whole input, unlike find, so a valid value followed by extra
		// characters fails.
		Matcher m = p.matcher(input);
		return m.matches();
	}
	
	/**
	 * Checks stop at the first failure, which is shown as a toast; the five typed fields also get
	 * focus, while the place, truck type and photo checks only show the toast. Typed values are
	 * trimmed before checking, but the place text is not.
	 */
	private void submitRegister(){
		final AppInfo app =  (AppInfo)getApplicationContext();						
		//提交到服务器端
		final String textDriverMobile = driverMobile.getText().toString().trim();
		final String textDriverName = driverName.getText().toString().trim();
		final String textTruckNum = truckNum.getText().toString().trim();
		final String truckLenText = truckLength.getText().toString().trim();
		final String loadingWeightText = loadingWeight.getText().toString().trim();
		if(TextUtils.isEmpty(textDriverMobile)){
			Toast.makeText(this, "请输入司机手机号码", Toast.LENGTH_LONG).show();
			driverMobile.requestFocus();
		}else if(!matches(MOBILE_PATTERN, textDriverMobile)){
			Toast.makeText(this, "司机手机号码格式不正确", Toast.LENGTH_LONG).show();
			driverMobile.requestFocus();
		}else if(TextUtils.isEmpty(textDriverName)){
			Toast.makeText(this, "请输入司机姓名", Toast.LENGTH_LONG).show();
			driverName.requestFocus();
		}else if(TextUtils.isEmpty(textTruckNum)){
			Toast.makeText(this, "请输入司机车牌号", Toast.LENGTH_LONG).show();
			truckNum.requestFocus();
		}else if(!matches(TRUCK_NUM_PATTERN, textTruckNum)){
			Toast.makeText(this, "司机的车牌号码格式不正确", Toast.LENGTH_LONG).show();
			truckNum.requestFocus();
		}else if(TextUtils.isEmpty(truckLenText)){
			Toast.makeText(this, "请输入车辆长度", Toast.LENGTH_LONG).show();
			truckLength.requestFocus();
		}else if(!matches(NUMBER_DECIMAL, truckLenText)){
			Toast.makeText(this, "车辆长度格式不正确", Toast.LENGTH_LONG).show();
			truckLength.requestFocus();
		}else if(TextUtils.isEmpty(loadingWeightText)){
			Toast.makeText(this, "请输入车辆核载重量", Toast.LENGTH_LONG).show();
			loadingWeight.requestFocus();
		}else if(!matches(NUMBER_DECIMAL, loadingWeightText)){
			Toast.makeText(this, "车辆核载重量长度不正确", Toast.LENGTH_LONG).show();
			loadingWeight.requestFocus();
		}else{
			final String textDriverPlace = driverPlace.getText().toString();
			// resetForm clears both the text and areaCode, so after a successful submit a new
			// place must be chosen before the next one.
			if(TextUtils.isEmpty(textDriverPlace) || areaCode <= 0){
				Toast.makeText(this, "请选择司机常驻地点", Toast.LENGTH_LONG).show();
			}else{
				final Integer truckTypeCode = (Integer) truckType.getTag();
				// A negative type code is refused as well as a missing one.
				if(truckTypeCode == null || truckTypeCode < 0){
					Toast.makeText(this, "请选择司机车辆类型", Toast.LENGTH_LONG).show();
				}else{
					final String truckPhotoPath = (String)truckPhoto.getTag();
					if(TextUtils.isEmpty(truckPhotoPath)){
						Toast.makeText(this, "请选择司机车辆照片", Toast.LENGTH_LONG).show();
					}else{
						final String driverCardPhotoPath = (String)driverCardPhoto.getTag();
						if(TextUtils.isEmpty(driverCardPhotoPath)){
							Toast.makeText(this, "请选择司机行驶证照片", Toast.LENGTH_LONG).show();
						}else{

							final String driverIdPhotoPath = (String)driverIdPhoto.getTag();
							if(TextUtils.isEmpty(driverIdPhotoPath)){
								Toast.makeText(this, "请选择司机驾驶证照片", Toast.LENGTH_LONG).show();
							}else{
								
								// With a null app nothing is sent and no message is shown.
								if(app != null){
									// progress is a field so the handler can dismiss it;
									// setCancelable lets the back key close the dialog while the
									// request keeps running.
									progress = ProgressDialog.show(this, null, "数据提交中...");
									progress.setCancelable(true);

									new Thread(new Runnable() {

										@Override
										public void run() {
											try{
												// a timer still armed by an earlier submit is cancelled
												if(timer != null){
													timer.cancel();
												}
												// The timer is started on this worker thread before
												// the server call, so the whole call counts toward
												// the 60 second limit.
												timer = new Timer();
												TimerTask task = new TimerTask() {
													@Override
													public void run() {
														handler.sendEmptyMessage(MESSAGE_CODE_ADD_DRIVER_ONLINE_TIMEOUT);
													}
												};

												timer.schedule(task, TIME_OUT);   

												//服务调用
												CommonResult result = app.addDriverOnline(
														textDriverMobile, textDriverName, textTruckNum, 
														textDriverPlace, areaCode, Float.valueOf(truckLenText), 
														Float.valueOf(loadingWeightText), truckTypeCode, truckPhotoPath, 
														driverCardPhotoPath, driverIdPhotoPath);
												
												// A null result posts no message, so the dialog
												// stays until the timeout message clears it.
												if(result != null){
													if(result.isSuccess()){
														handler.obtainMessage(MESSAGE_CODE_ADD_DRIVER_ONLINE_SUCCESS).sendToTarget();
													}else{		
														if(result.getErrorCode() == -1){
															//需要重新登录
															handler.sendEmptyMessage(9527);
														}else{
															handler.obtainMessage(MESSAGE_CODE_ADD_DRIVER_ONLINE_FAIL, 
																	result.getErrorMessage()).sendToTarget();
														}
													}
												}
											}catch(Exception ex){
												// Any exception from the timer setup, the parsing or
												// the server call is logged and reported as a
												// failure with its message; clearDialog then cancels
												// the timer.
												Log.e(TAG, ex.getMessage(), ex);
												handler.obtainMessage(MESSAGE_CODE_ADD_DRIVER_ONLINE_FAIL, ex.getMessage()).sendToTarget();
											}
										}							
									}).start();
								}
							}
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Clears text, tags, preview images and place codes so the next registration starts from
	 * nothing; the agreement checkbox is left as it is.
	 */
	public void resetForm(){
		driverMobile.setText(null);
		driverName.setText(null);
		truckNum.setText(null);
		truckLength.setText(null);
		loadingWeight.setText(null);
		driverPlace.setText(null);
		truckType.setText(null);
		truckType.setTag(null);
		truckPhoto.setTag(null);
		truckPhoto.setImageResource(R.drawable.no_picture);
		driverCardPhoto.setTag(null);
		driverCardPhoto.setImageResource(R.drawable.no_picture);
		driverIdPhoto.setTag(null);
		driverIdPhoto.setImageResource(R.drawable.no_picture);
		provinceCode = 0;
		cityCode = 0;
		areaCode = 0;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Submit can be pressed only while the agreement box is checked.
		if(isChecked){
			//允许提交
			buttonSubmit.setEnabled(true);
		}else{
			//不允许提交
			buttonSubmit.setEnabled(false);
		}
	}
	
}
