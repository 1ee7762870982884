// A stand-in for the Baidu location SDK (the real jar comes from Baidu's LBS open platform).
// It plays a device: each start() delivers ONE fix, read from the system property haosj.location
// = "cityCode,latitude,longitude[,address]" (cityCode is Baidu's city code), to every registered
// listener on the calling thread. No property, no fix.
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		// the device needs no context
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		String fix = System.getProperty("haosj.location");
		if (fix != null) {
			String[] f = fix.split(",", 4);
			BDLocation location = new BDLocation(f[0], Double.parseDouble(f[1]), Double.parseDouble(f[2]),
					option.isNeedAddress && f.length > 3 ? f[3] : null);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
