/* Stand-in for Baidu's location SDK, which no registry serves: see LocationClient. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
