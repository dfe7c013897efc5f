// Stand-in for the map service's marker image (com.baidu.mapapi.map.BitmapDescriptor): the
// drawable resource that it is made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
