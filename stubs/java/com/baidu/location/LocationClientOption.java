// A stand-in for the Baidu location SDK (the real jar comes from Baidu's LBS open platform):
// the options of a LocationClient; the stand-in device honours isNeedAddress.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	String coorType;
	int scanSpan;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
