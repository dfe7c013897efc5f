// Stand-in for the map service's change of map status (com.baidu.mapapi.map.MapStatusUpdate): a
// move of the centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	final LatLng center;

	MapStatusUpdate(LatLng center) {
		this.center = center;
	}
}
