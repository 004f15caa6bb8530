// Stand-in for Baidu's BDLocationListener: receives the reports of the LocationClient stand-in.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
