// A stand-in for the Baidu location SDK (the real jar comes from Baidu's LBS open platform):
// one position fix of the stand-in device, see LocationClient.
package com.baidu.location;

public class BDLocation {
	private final String cityCode;//百度城市代码
	private final double latitude;
	private final double longitude;
	private final String addrStr;//地址, 未要求地址时为null

	BDLocation(String cityCode, double latitude, double longitude, String addrStr) {
		this.cityCode = cityCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public String getCityCode() {
		return cityCode;
	}
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public String getAddrStr() {
		return addrStr;
	}
}
