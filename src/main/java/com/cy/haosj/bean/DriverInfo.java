/*
 * Carries the driver's registration record, read through DriverDetailResult and sent back field by
 * field by AppInfo.driverUpdate. Numeric fields other than id are boxed, so an absent value stays
 * null and driverUpdate leaves it out of the multipart request, while the primitive id is always
 * sent.
 */
package com.cy.haosj.bean;

/**
 * 司机的注册信息
 */
public class DriverInfo {

	/**
	 * Primitive, so 0 when the JSON has no id.
	 */
	private int id;
	private String driverMobile;//手机号
	private String driverName;//姓名
	private String truckNum;//车牌号
	private Integer truckType;//车辆类型 TruckType
	private String residentPlace;//常驻地点 省-市-区
	private Integer residentAreaCode;//常驻地点的区域代码
	private Float truckLength;//车长(米)
	private Float loadingWeight;//核载重量(吨)
	private String driverIdNum;//身份证号
	/**
	 * Compare with RegisterType.getType(): 1 registered, 2 audited, 3 not passed.
	 */
	private Integer registerType;//审核状态 RegisterType
	/**
	 * These hold server paths; to replace a photo, driverUpdate takes a local file path instead.
	 */
	private String truckPhoto;//车辆照片在服务器上的路径
	private String driverIdPhoto;//驾驶证照片的路径
	private String driverCardPhoto;//行驶证照片的路径

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDriverMobile() {
		return driverMobile;
	}
	public String getDriverName() {
		return driverName;
	}
	public String getTruckNum() {
		return truckNum;
	}
	public Integer getTruckType() {
		return truckType;
	}
	public void setTruckType(Integer truckType) {
		this.truckType = truckType;
	}
	public String getResidentPlace() {
		return residentPlace;
	}
	public void setResidentPlace(String residentPlace) {
		this.residentPlace = residentPlace;
	}
	public Integer getResidentAreaCode() {
		return residentAreaCode;
	}
	public void setResidentAreaCode(Integer residentAreaCode) {
		this.residentAreaCode = residentAreaCode;
	}
	public Float getTruckLength() {
		return truckLength;
	}
	public void setTruckLength(Float truckLength) {
		this.truckLength = truckLength;
	}
	public Float getLoadingWeight() {
		return loadingWeight;
	}
	public void setLoadingWeight(Float loadingWeight) {
		this.loadingWeight = loadingWeight;
	}
	public String getDriverIdNum() {
		return driverIdNum;
	}
	public void setDriverIdNum(String driverIdNum) {
		this.driverIdNum = driverIdNum;
	}
	public Integer getRegisterType() {
		return registerType;
	}
	public void setRegisterType(Integer registerType) {
		this.registerType = registerType;
	}
	public String getTruckPhoto() {
		return truckPhoto;
	}
	public String getDriverIdPhoto() {
		return driverIdPhoto;
	}
	public String getDriverCardPhoto() {
		return driverCardPhoto;
	}
}
