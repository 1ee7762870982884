/*
 * Builds the HTTP endpoint addresses the client calls, all from one host and port read from system
 * properties when the class initializes. Every URL is a static final string concatenated from the
 * fields above it, so all endpoints share one scheme, host and port. To point at another server,
 * the properties must be set before the class is first used.
 */
package com.cy.haosj.constants;

public class ActionURL {
	public static final String HOST_IP = System.getProperty("haosj.server.host", "127.0.0.1");//服务器地址的设置
	/**
	 * The port stays a String because it is only ever concatenated.
	 */
	public static final String HOST_PORT = System.getProperty("haosj.server.port", "9090");
	public static final String PROTOCOL_HTTP = "http://";

	public static final String BASE_URL = PROTOCOL_HTTP + HOST_IP + ":"+ HOST_PORT + "/admin/mobile/";

	public static final String URL_ACTION_ROUTELINE = BASE_URL + "routeline.action";//获取取货路线
	public static final String URL_ACTION_LOGIN = BASE_URL + "login.action";//登录
	/**
	 * Built without BASE_URL because it lives under /admin/main/ rather than /admin/mobile/.
	 */
	public static final String URL_ACTION_GET_IMAGE = PROTOCOL_HTTP + HOST_IP + ":" + HOST_PORT + "/admin/main/image.action";//上传压缩图片
	public static final String URL_ACTION_SEARCH_GOODS = BASE_URL + "searchGoods.action";//搜索货源
	public static final String URL_ACTION_MATCHED_GOODS = BASE_URL + "matchedGoods.action";//查询与我匹配的货源
	public static final String URL_ACTION_OFFER_PRICE = BASE_URL + "offerPrice.action";//货源报价
	public static final String URL_ACTION_VERIFY_MESSAGE = BASE_URL + "verifyMessage.action";//发送验证码
	public static final String URL_ACTION_VERIFY_UPLOAD = BASE_URL + "verifyUpload.action";//绑定手机号
	public static final String URL_ACTION_DRIVER_DETAIL = BASE_URL + "driverDetail.action";//查询注册信息详情
	public static final String URL_ACTION_DRIVER_UPDATE = BASE_URL + "driverUpdate.action";//注册信息修改
	public static final String URL_ACTION_UPLOAD_LOCATION = BASE_URL + "uploadLocation.action";//上传当前经纬度出发去取货
	public static final String URL_ACTION_DRIVER_FEEDBACK = BASE_URL + "driverComment.action";//司机意见反馈
	public static final String URL_ACTION_PASSWORD_FORGET = BASE_URL + "passwordForget.action";//忘记密码
	public static final String URL_ACTION_PASSWORD_UPDATE = BASE_URL + "passwordUpdate.action";//修改密码
	public static final String URL_ACTION_LATEST_GOODS_INFO = BASE_URL + "latestGoods.action";//查询最新的货源信息-已接订单
	public static final String URL_ACTION_TRANS_HISTORY = BASE_URL + "transHistory.action";//运输记录
	public static final String URL_ACTION_CALL_TRUCK = BASE_URL + "callTruck.action";//一键叫车
	public static final String URL_ACTION_CANCEL_TRANSPORT = BASE_URL + "cancelTransport.action";//取消运输计划
	public static final String URL_ACTION_CANCEL_SEARCH_GOODS = BASE_URL + "cancelSearchGoods.action";//取消一键搜索
	public static final String URL_ACTION_QUERY_WEIZHANG = BASE_URL + "queryWeizhang.action";//车辆违章查询
	public static final String URL_ACTION_TRUCK_LOADED = BASE_URL + "truckLoaded.action";//是否允许车挂状态设置
	public static final String URL_ACTION_LATEST_UPDATE_INFO = BASE_URL + "latestUpdateInfo.action";//最新版本更新信息
	public static final String URL_ACTION_LOGOUT = BASE_URL + "logout.action";//退出登录
	/**
	 * Also under /admin/main/, so it repeats the host and port concatenation instead of using
	 * BASE_URL.
	 */
	public static final String URL_ACTION_ADD_DRIVER_ONLINE = PROTOCOL_HTTP + HOST_IP + ":" + HOST_PORT + "/admin/main/addDriverOnline.action";//自动登录接口
	//违章查询接口
	public static final String WEIZHANG_BASE_URL = PROTOCOL_HTTP + HOST_IP + ":" + HOST_PORT + "/illegal/";//违章查询服务由同一台本机服务器代替
	/**
	 * Ends with a slash like its base, unlike the .action endpoints, so any further path segment
	 * is appended directly.
	 */
	public static final String URL_WEIZHANG_QUERY_CITY_ORG = WEIZHANG_BASE_URL + "cityorg/";//查询地区车辆类型
	public static final String URL_WEIZHANG_QUERY_WEIZHANG_RESULT = WEIZHANG_BASE_URL + "query/";//查询违章结果
}
