// A stand-in for the Baidu location SDK (the real jar comes from Baidu's LBS open platform):
// the listener a LocationClient delivers its fixes to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
