// Stand-in for the map service's location layer settings
// (com.baidu.mapapi.map.MyLocationConfiguration); the BaiduMap stand-in draws no layer.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor marker) {
	}
}
