/*
 * Shows a driver's profile and lets the driver edit it: contact fields, truck type, usual routes,
 * resident place, truck length and load, ID number and three photos. onCreate binds the views and
 * then starts two background threads, one for the driver detail and one for the route lines. Their
 * results come back as Messages to the handler, which fills the views on the main thread. Picked
 * values live in view tags: the truck type code, the route list, the area code and the photo file
 * paths. savePersonalInfo reads those tags, checks them, builds a DriverInfo and submits it on
 * another thread, and the outcome returns through the same handler.
 */
package com.cy.haosj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.haosj.bean.AreaInfo;
import com.cy.haosj.bean.CityInfo;
import com.cy.haosj.bean.CommonResult;
import com.cy.haosj.bean.DriverDetailResult;
import com.cy.haosj.bean.DriverInfo;
import com.cy.haosj.bean.ProvinceInfo;
import com.cy.haosj.bean.RoutelineEntity;
import com.cy.haosj.bean.RoutelineResult;
import com.cy.haosj.constants.CommonConstants;
import com.cy.haosj.constants.TruckType;
import com.cy.haosj.util.BitmapUtil;
import com.cy.haosj.util.CharSequenceUtil;
import com.cy.haosj.util.UIHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PersonalInfoActivity extends BaseAcitvity implements View.OnClickListener{
	
	private static final String TAG = PersonalInfoActivity.class.getName();
	
	/**
	 * Static, so the flag outlives this activity instance; this class only ever sets it to true,
	 * after a successful save, and never resets it.
	 */
	public static boolean INFORMATION_HAS_CHANGED = false;
	
	/**
	 * Each picker screen has its own request code so onActivityResult can tell which view the
	 * returned value belongs to; the five values must stay distinct.
	 */
	private static final int REQUEST_CODE_TO_SELECT_TRUCK_PHOTO = 101;
	private static final int REQUEST_CODE_SELECT_RESIDENT_PLACE = 102;
	private static final int REQUEST_CODE_SELECT_ROUTELINE =  103;
	private static final int REQUEST_CODE_TO_SELECT_DRIVER_ID_PHOTO = 104;
	private static final int REQUEST_CODE_TO_SELECT_DRIVER_CARD_PHOTO = 105;
	
	/**
	 * Background threads send these as Message.what values, each paired with the matching case in
	 * the handler; 9527 is sent as a literal outside this set.
	 */
	private static final int MESSAGE_CODE_DRIVER_UPDATE_SUCCESS = 1; 
	private static final int MESSAGE_CODE_DRIVER_UPDATE_FAIL = 2;
	private static final int MESSAGE_CODE_ROUTE_LINE_SUCCESS = 3;
	private static final int MESSAGE_CODE_ROUTE_LINE_FAIL = 4;
	private static final int MESSAGE_CODE_DRIVER_DETAIL_SUCCESS = 5;
	private static final int MESSAGE_CODE_DRIVER_DETAIL_FAIL = 6;
	
	/**
	 * Used both to pass the current route list to SelectRoutelineActivity and to read the chosen
	 * list back from its result.
	 */
	public static final String INTENT_PARAM_ROUTLINE_LIST = "_select_routline_routeline_list";
	/**
	 * Accepts exactly 18 digits, exactly 15 digits, or 17 digits followed by an uppercase X;
	 * savePersonalInfo upper-cases the input first, so a trailing lowercase x also passes.
	 */
	public static final Pattern ID_NUMBER_PATTERN = Pattern.compile("(^\\d{18,18}$)|(^\\d{15,15}$)|(^\\d{17,17}X$)");
	
	private ImageButton backButton;
	private Button saveButtonBottom;
	
	private EditText etDriverMobile;
	private EditText etDriverName;
	private EditText etTruckNum;
	private ImageView ivDriverPhoto;
	private TextView tvTruckType;
	private TextView tvRouteline;
	private TextView tvResidentPlace;
	private EditText etTruckLength;
	private EditText etLoadingWeight;
	private EditText etDriverIdNum;
	private ImageView ivDriverIdPhoto;
	private ImageView ivDriverCardPhoto;
	
	/**
	 * Set by getDriverData when an existing photo downloads; in savePersonalInfo a true flag
	 * satisfies the photo check even when no new local file was picked.
	 */
	private boolean hasTruckPhoto = false;
	private boolean hasDriverIdPhoto = false;
	private boolean hasDriverCardPhoto = false;
	/**
	 * Copied from the server detail (0 when absent) and sent back unchanged on save.
	 */
	private int registerType = 0;
	/**
	 * Filled only by setUIData, so it stays 0 until the driver detail has arrived.
	 */
	private int driverId;
	
	/**
	 * Set only after a resident-place pick and used to preselect that picker; setUIData does not
	 * fill them, so the first pick opens with 0 for each.
	 */
	private int residentProvinceCode;
	private int residentCityCode;
	private int residentAreaCode;
	
	/**
	 * Created in savePersonalInfo and dismissed by the two update-result cases of the handler.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Built with the no-argument constructor while the activity is constructed, so it runs on the
	 * main looper; every background thread here reports through it to touch views safely.
	 */
	private Handler handler = new Handler() {

		// The dialog is cancelable, so it may already be gone when a result arrives; the isShowing
		// check avoids dismissing it twice.
		private void clearDialog() {
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// the login has expired, send the user to the login screen
			case 9527:
				UIHelper.sendAppLoginUI(PersonalInfoActivity.this);
				break;
			case MESSAGE_CODE_DRIVER_UPDATE_SUCCESS:
				clearDialog();
				PersonalInfoActivity.INFORMATION_HAS_CHANGED = true;
				UIHelper.customerPromptDialog(PersonalInfoActivity.this, "信息提示", "保存司机个人信息成功", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				break;
			case MESSAGE_CODE_DRIVER_UPDATE_FAIL:
				clearDialog();
				UIHelper.customerPromptDialog(PersonalInfoActivity.this, "信息提示", "保存司机信息失败:" + msg.obj, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				break;
			// Reached both from the initial server load and from the route picker's result. The
			// list goes into the tag for saving and the text joins each route as origin, " 到 ",
			// destination, separated by commas; two routes A→B and C→D read "A 到 B,C 到 D". A null
			// or empty list clears both, which later blocks saving.
			case MESSAGE_CODE_ROUTE_LINE_SUCCESS:
				@SuppressWarnings("unchecked")
				List<RoutelineEntity> routelines = (List<RoutelineEntity>)msg.obj;
				if(routelines != null && routelines.size() > 0) {
					tvRouteline.setTag(routelines);
					
					StringBuilder sb = new StringBuilder();
					for(RoutelineEntity re: routelines){
						if(sb.length() > 0) {
							sb.append(",");
						}
						sb.append(RoutelineEntity.getOrigString(re));
						sb.append(" 到 ");
						sb.append(RoutelineEntity.getDestString(re));
					}
					tvRouteline.setText(sb.toString());
				} else {
					tvRouteline.setText(null);
					tvRouteline.setTag(null);
				}
				break;
			case MESSAGE_CODE_ROUTE_LINE_FAIL:
				Toast.makeText(PersonalInfoActivity.this, "加载司机常跑路线错误:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			// Runs on the main thread, so setUIData may write the views directly.
			case MESSAGE_CODE_DRIVER_DETAIL_SUCCESS:
				DriverInfo driver = (DriverInfo)msg.obj;
				setUIData(driver);
				break;
			case MESSAGE_CODE_DRIVER_DETAIL_FAIL:
				Toast.makeText(PersonalInfoActivity.this, "加载司机详细信息错误:" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInfo.addActivity(PersonalInfoActivity.this);
		setContentView(R.layout.personinfo_activity);
		// the place pickers here and in SelectRoutelineActivity need the province, city and area data
		CommonConstants.initCitiesData(getAssets());
		// initUI must run before the loader threads start, since they post photos into the image
		// views it looks up; registerUI needs the same views.
		initUI();
		getDriverData();
		initRoutelineData();
		registerUI();
	}
	
	/**
	 * Does nothing when no AppInfo is available. The detail message is sent before any photo
	 * download, so the text fields fill while images still load; each image is set through
	 * View.post because this thread cannot touch views.
	 */
	private void getDriverData() {
		final AppInfo app = CommonConstants.getAppInfoForAction(PersonalInfoActivity.this);
		if(app != null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						DriverDetailResult result = app.driverDetail();
						if(result != null) {
							if(result.isSuccess()) {
								DriverInfo driver = result.getDriverInfo();
								// Sent even when the driver is null; setUIData then leaves the
								// views unchanged.
								handler.obtainMessage(MESSAGE_CODE_DRIVER_DETAIL_SUCCESS, driver).sendToTarget();
								if(driver != null) {
									// An exception in one download skips the remaining photos but
									// is only logged; the detail already shown is kept.
									try {
										if(!TextUtils.isEmpty(driver.getTruckPhoto())) {
											final Bitmap bitmap = app.getImage(driver.getTruckPhoto(), 0, 150);
											if(bitmap != null) {
												hasTruckPhoto = true;
												ivDriverPhoto.post(new Runnable() {
													
													@Override
													public void run() {
														ivDriverPhoto.setImageBitmap(bitmap);
													}
												});
											}
										}
										
										if(!TextUtils.isEmpty(driver.getDriverIdPhoto())) {
											final Bitmap bitmap = app.getImage(driver.getDriverIdPhoto(), 0, 150);
											if(bitmap != null) {
												hasDriverIdPhoto = true;
												ivDriverIdPhoto.post(new Runnable() {
													
													@Override
													public void run() {
														ivDriverIdPhoto.setImageBitmap(bitmap);
													}
												});
											}
										}
										
										if(!TextUtils.isEmpty(driver.getDriverCardPhoto())) {
											final Bitmap bitmap = app.getImage(driver.getDriverCardPhoto(), 0, 150);
											if(bitmap != null) {
												hasDriverCardPhoto = true;
												ivDriverCardPhoto.post(new Runnable() {
													
													@Override
													public void run() {
														ivDriverCardPhoto.setImageBitmap(bitmap);
													}
												});
											}
										}
									}catch(Exception ex) {
										Log.e(TAG, ex.getMessage(), ex);
									}
								}
							} else {
								// Error code -1 maps to message 9527; any other error shows the
								// server's message. A null result sends no message at all.
								if(result.getErrorCode() == -1) {
									handler.sendEmptyMessage(9527);
								} else {
									handler.obtainMessage(MESSAGE_CODE_DRIVER_DETAIL_FAIL, result.getErrorMessage()).sendToTarget();
								}
							}
						}
					}catch(Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						handler.obtainMessage(MESSAGE_CODE_DRIVER_DETAIL_FAIL, ex.getMessage()).sendToTarget();	
					}
				}
				
			}).start();
		}
	}
	
	/**
	 * Sets only the fields the server returned; views for null values keep their current content.
	 */
	private void setUIData(DriverInfo driver) {
		if(driver != null) {
			driverId = driver.getId();
			registerType = driver.getRegisterType() == null ? 0 : driver.getRegisterType().intValue();
			
			etDriverMobile.setText(driver.getDriverMobile());
			etDriverName.setText(driver.getDriverName());
			etTruckNum.setText(driver.getTruckNum());
			
			// The tag keeps the server's code even when TruckType.valueOf finds no match, so an
			// unknown code still passes the save check and is sent back, while the label shows the
			// fallback text.
			if(driver.getTruckType() != null) {
				TruckType truckType = TruckType.valueOf(driver.getTruckType().intValue());
				if(truckType != null) {
					tvTruckType.setText(truckType.getName());
					tvTruckType.setTag(driver.getTruckType());
				} else {
					tvTruckType.setText("不限制");
					tvTruckType.setTag(driver.getTruckType());
				}
			}
			
			tvResidentPlace.setText(driver.getResidentPlace());
			// A null area code here leaves the tag null, and savePersonalInfo then asks for a
			// resident place.
			tvResidentPlace.setTag(driver.getResidentAreaCode());
			
			if(driver.getTruckLength() != null) {
				etTruckLength.setText(String.valueOf(driver.getTruckLength()));
			}
			
			if(driver.getLoadingWeight() != null) {
				// A whole weight is shown without decimals, so 12 appears as "12" and 12.5 as "12.5".
				etLoadingWeight.setText(CharSequenceUtil.toString(driver.getLoadingWeight()));
			}
			
			etDriverIdNum.setText(driver.getDriverIdNum());
		}
	}
	
	private void initUI() {
		backButton = (ImageButton)this.findViewById(R.id.personal_info_button_back);
		saveButtonBottom = (Button)this.findViewById(R.id.personal_info_button_save_bottom);
		
		etDriverMobile = (EditText)this.findViewById(R.id.personal_info_driver_mobile);
		etDriverName = (EditText)this.findViewById(R.id.personal_info_driver_name);
		etTruckNum = (EditText)this.findViewById(R.id.personal_info_truck_num);
		ivDriverPhoto = (ImageView)this.findViewById(R.id.personal_info_driver_photo);
		tvTruckType = (TextView)this.findViewById(R.id.personal_info_truck_type);
		tvRouteline = (TextView)this.findViewById(R.id.personal_info_routeline);
		tvResidentPlace = (TextView)this.findViewById(R.id.personal_info_resident_place);
		etTruckLength = (EditText)this.findViewById(R.id.personal_info_truck_length);
		etLoadingWeight = (EditText)this.findViewById(R.id.personal_info_loading_weight);
		etDriverIdNum = (EditText)this.findViewById(R.id.personal_info_driver_id_num);
		ivDriverIdPhoto = (ImageView)this.findViewById(R.id.personal_info_driver_id_photo);
		ivDriverCardPhoto = (ImageView)this.findViewById(R.id.personal_info_driver_card_photo);
	}
	
	/**
	 * A null result reports a fixed error text; a non-null result forwards its list as is, and an
	 * empty list clears the route view through the handler.
	 */
	protected void initRoutelineData() {
		final AppInfo app = CommonConstants.getAppInfoForAction(PersonalInfoActivity.this);
		if(app != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						RoutelineResult result = app.routeline();
						if(result != null) {
							List<RoutelineEntity> routelines = result.getRoutelines();
							handler.obtainMessage(MESSAGE_CODE_ROUTE_LINE_SUCCESS, routelines).sendToTarget();
						} else {
							handler.obtainMessage(MESSAGE_CODE_ROUTE_LINE_FAIL, "访问服务器错误，请稍后再试").sendToTarget();
						}
					}catch(Exception ex) {
						Log.e(TAG, ex.getMessage(), ex); 
						handler.obtainMessage(MESSAGE_CODE_ROUTE_LINE_FAIL, ex.getMessage()).sendToTarget();
					}
				}
				
			}).start();
		}
	}
	
	/**
	 * Every listener is this activity, so onClick must handle each of these ids.
	 */
	private void registerUI() {
		backButton.setOnClickListener(PersonalInfoActivity.this);
		saveButtonBottom.setOnClickListener(PersonalInfoActivity.this);
		tvTruckType.setOnClickListener(PersonalInfoActivity.this);
		tvResidentPlace.setOnClickListener(PersonalInfoActivity.this);
		tvRouteline.setOnClickListener(PersonalInfoActivity.this);
		ivDriverPhoto.setOnClickListener(PersonalInfoActivity.this);
		ivDriverIdPhoto.setOnClickListener(PersonalInfoActivity.this);
		ivDriverCardPhoto.setOnClickListener(PersonalInfoActivity.this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.personal_info_button_back:
			AppInfo.finish(PersonalInfoActivity.this);
			break;
		case R.id.personal_info_driver_photo:
			Intent intent = new Intent(PersonalInfoActivity.this, SelectPictureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TO_SELECT_TRUCK_PHOTO);
			break;
		case R.id.personal_info_truck_type:
			// currentIndex starts at 0, so the first type is preselected when no type is set or
			// the stored code matches none.
			final TruckType[] types = TruckType.values();
			String[] typeNames = new String[types.length];
			Integer currentType = (Integer)tvTruckType.getTag();
			int currentIndex = 0;
			for(int i=0;i<typeNames.length;i++) {
				typeNames[i] = types[i].getName();
				if(currentType != null && types[i].getType() == currentType) {
					currentIndex = i;
				}
			}
			AlertDialog.Builder builder = null;
			// The themed Builder constructor exists only from Honeycomb on; older devices get the
			// default style.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(this, R.style.customerDialogStyle);
			} else {
				builder = new AlertDialog.Builder(this);
			}
			builder.setSingleChoiceItems(typeNames, currentIndex, new  DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The tag gets the numeric type code, which is what savePersonalInfo reads and
					// submits.
					TruckType type = types[which];
					tvTruckType.setText(type.getName());
					tvTruckType.setTag(type.getType());
					dialog.dismiss();
				}
				
			}).show();
			break;
		case R.id.personal_info_routeline:
			@SuppressWarnings("unchecked")
			ArrayList<RoutelineEntity> routelines = (ArrayList<RoutelineEntity>)tvRouteline.getTag();
			intent = new Intent(PersonalInfoActivity.this, SelectRoutelineActivity.class);
			if(routelines != null && routelines.size() > 0) {
				intent.putParcelableArrayListExtra(PersonalInfoActivity.INTENT_PARAM_ROUTLINE_LIST, routelines);
			}
			startActivityForResult(intent, REQUEST_CODE_SELECT_ROUTELINE);
			break;
		case R.id.personal_info_resident_place:
			// If the place data was not loaded, tapping the resident place does nothing.
			if(CommonConstants.PROVINCE_CITY_AREA_DATA != null) {
				intent = new Intent(PersonalInfoActivity.this, CityAreaSelectActivity.class);
				intent.putExtra("_province_code", residentProvinceCode);
				intent.putExtra("_city_code", residentCityCode);
				intent.putExtra("_area_code", residentAreaCode);
				intent.putExtra("_area_no_limit", false);
				startActivityForResult(intent, REQUEST_CODE_SELECT_RESIDENT_PLACE);
			}
			break;
		case R.id.personal_info_driver_id_photo:
			intent = new Intent(PersonalInfoActivity.this, SelectPictureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TO_SELECT_DRIVER_ID_PHOTO);
			break;
		case R.id.personal_info_driver_card_photo:
			intent = new Intent(PersonalInfoActivity.this, SelectPictureActivity.class);
			startActivityForResult(intent, REQUEST_CODE_TO_SELECT_DRIVER_CARD_PHOTO);
			break;
		case R.id.personal_info_button_save_bottom:
			savePersonalInfo();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each photo branch shows a 150x150 thumbnail and stores the file path in the view's tag;
		// that path, not the bitmap, is what savePersonalInfo uploads.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_TO_SELECT_TRUCK_PHOTO) {
			String picPath = data.getStringExtra("_select_photo_file_path");
			Bitmap bm = BitmapUtil.compress(picPath, 150, 150);
			ivDriverPhoto.setImageBitmap(bm);
			ivDriverPhoto.setTag(picPath);
		} else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_TO_SELECT_DRIVER_ID_PHOTO) {
			String picPath = data.getStringExtra("_select_photo_file_path");
			Bitmap bm = BitmapUtil.compress(picPath, 150, 150);
			ivDriverIdPhoto.setImageBitmap(bm);
			ivDriverIdPhoto.setTag(picPath);
		} else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_TO_SELECT_DRIVER_CARD_PHOTO) {
			String picPath = data.getStringExtra("_select_photo_file_path");
			Bitmap bm = BitmapUtil.compress(picPath, 150, 150);
			ivDriverCardPhoto.setImageBitmap(bm);
			ivDriverCardPhoto.setTag(picPath);
		} else if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_SELECT_ROUTELINE) {
			@SuppressWarnings("unchecked")
			ArrayList<RoutelineEntity> routelines = data.getParcelableArrayListExtra(INTENT_PARAM_ROUTLINE_LIST);
			Log.w(TAG, "routelines size:" + (routelines != null ? routelines.size() : 0));
			// Goes through the handler so a picked list updates the tag and text the same way as
			// the server load.
			handler.obtainMessage(MESSAGE_CODE_ROUTE_LINE_SUCCESS, routelines).sendToTarget();
		} else if(resultCode == 1023 && requestCode == REQUEST_CODE_SELECT_RESIDENT_PLACE) {
			ProvinceInfo province = (ProvinceInfo)data.getSerializableExtra("_province_info");
			CityInfo city = (CityInfo)data.getSerializableExtra("_city_info");
			AreaInfo area = (AreaInfo)data.getSerializableExtra("_area_info");
			if(province != null && city != null && area != null) {
				// Only an area code above 0 is accepted; with 0 a toast appears and the previous
				// selection and codes stay as they were.
				if(area.getCode() > 0) {
					tvResidentPlace.setText(String.format("%s-%s-%s", province.getName(), city.getName(), area.getName()));
					tvResidentPlace.setTag(area.getCode());
					residentProvinceCode = province.getCode();
					residentCityCode = city.getCode();
					residentAreaCode = area.getCode();
				} else {
					Toast.makeText(PersonalInfoActivity.this, "常驻地点必须选择一个区域", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Checks run in a fixed order and the first failure shows a toast and returns without sending
	 * anything: truck type, routes, resident place, length, load, ID number, then the three
	 * photos.
	 */
	private void savePersonalInfo() {
		final Integer truckType = (Integer)tvTruckType.getTag();
		if(truckType == null) {
			Toast.makeText(PersonalInfoActivity.this, "请选择车辆类型", Toast.LENGTH_SHORT).show();
			return;
		}
		
		@SuppressWarnings("unchecked")
		final List<RoutelineEntity> routelines = (List<RoutelineEntity>)tvRouteline.getTag();
		if(routelines == null || routelines.size() == 0) {
			Toast.makeText(PersonalInfoActivity.this, "请选择常跑线路", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final Integer residentAreaCode = (Integer)tvResidentPlace.getTag();
		// Both the tag code and the shown text must be present, so a cleared label also fails.
		final String residentPlace = tvResidentPlace.getText().toString().trim();
		if(residentAreaCode == null || TextUtils.isEmpty(residentPlace)) {
			Toast.makeText(PersonalInfoActivity.this, "请选择常驻地点,常驻地点须选到区域", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String sTruckLength = etTruckLength.getText().toString().trim();
		// isDigitsFloat runs before Float.valueOf further down, which then parses the already
		// checked text.
		if(TextUtils.isEmpty(sTruckLength) || !UIHelper.isDigitsFloat(sTruckLength)) {
			Toast.makeText(PersonalInfoActivity.this, "请输入车辆长度", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String sLoadingWeight = etLoadingWeight.getText().toString().trim();
		if(TextUtils.isEmpty(sLoadingWeight) || !UIHelper.isDigitsFloat(sLoadingWeight)) {
			Toast.makeText(PersonalInfoActivity.this, "请输入车辆核载重量", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Upper-cased before matching so the X form of the pattern accepts either case; an empty
		// ID skips the check and is submitted as empty.
		String driverIdNum = etDriverIdNum.getText().toString().trim().toUpperCase();
		if(!TextUtils.isEmpty(driverIdNum)) {
			Matcher m = ID_NUMBER_PATTERN.matcher(driverIdNum);
			if(m != null) {
				if(!m.matches()) {
					Toast.makeText(PersonalInfoActivity.this, "请输入正确格式的身份证号码", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		
		// The path is null when an existing server photo is kept; it is still passed to
		// driverUpdate as null.
		final String truckPhotoPath = (String)ivDriverPhoto.getTag();
		if(!hasTruckPhoto && TextUtils.isEmpty(truckPhotoPath)) {
			Toast.makeText(PersonalInfoActivity.this, "请选择司机的车辆照片", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String driverIdPhotoPath = (String)ivDriverIdPhoto.getTag();
		if(!hasDriverIdPhoto && TextUtils.isEmpty(driverIdPhotoPath)) {
			Toast.makeText(PersonalInfoActivity.this, "请选择司机的驾驶证照片", Toast.LENGTH_SHORT).show();
			return;
		}
		
		final String driverCardPhotoPath = (String)ivDriverCardPhoto.getTag();
		if(!hasDriverCardPhoto && TextUtils.isEmpty(driverCardPhotoPath)) {
			Toast.makeText(PersonalInfoActivity.this, "请选择司机的行驶证照片", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The tag values read above are what go into the request, together with driverId and
		// registerType from the server detail.
		final DriverInfo driver = new DriverInfo();
		driver.setId(driverId);
		driver.setTruckType(truckType);
		driver.setResidentPlace(residentPlace);
		driver.setResidentAreaCode(residentAreaCode);
		driver.setTruckLength(Float.valueOf(sTruckLength));
		driver.setLoadingWeight(Float.valueOf(sLoadingWeight));
		driver.setDriverIdNum(driverIdNum);
		driver.setRegisterType(registerType);
		
		// Without an AppInfo no dialog appears and nothing is sent.
		final AppInfo app = CommonConstants.getAppInfoForAction(PersonalInfoActivity.this);
		if(app != null) {
			progressDialog = ProgressDialog.show(this, null, "司机信息正在提交中,请稍后...");
			// The dialog can be cancelled while the upload goes on; the result message still
			// arrives and clearDialog then finds it already closed.
			progressDialog.setCancelable(true);
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// A null result, an error result and an exception all end in
						// MESSAGE_CODE_DRIVER_UPDATE_FAIL with a message, so the dialog is always
						// cleared.
						CommonResult result = app.driverUpdate(driver, routelines, truckPhotoPath, driverIdPhotoPath, driverCardPhotoPath);
						if(result != null) {
							if(result.isSuccess()) {
								handler.obtainMessage(MESSAGE_CODE_DRIVER_UPDATE_SUCCESS).sendToTarget();
							} else {
								handler.obtainMessage(MESSAGE_CODE_DRIVER_UPDATE_FAIL, result.getErrorMessage()).sendToTarget();
							}
						} else {
							handler.obtainMessage(MESSAGE_CODE_DRIVER_UPDATE_FAIL, "更新司机信息返回结果为空").sendToTarget();
						}
					}catch(Exception ex) {
						Log.e(TAG, ex.getMessage(), ex);
						handler.obtainMessage(MESSAGE_CODE_DRIVER_UPDATE_FAIL, ex.getMessage()).sendToTarget();
					}
				}
				
			}).start();
		}
	}
	
}
