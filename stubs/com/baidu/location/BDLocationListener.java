// Stand-in for the map service's location listener (com.baidu.location.BDLocationListener): what
// the LocationClient stand-in reports each position to.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
