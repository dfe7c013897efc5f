// Stand-in for the map service's map (com.baidu.mapapi.map.BaiduMap): no map renderer here, so it
// keeps only the centre that it is moved to, for the long-click listener; the location layer has
// no effect.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng latLng);
	}

	private OnMapLongClickListener longClickListener;
	private LatLng center = new LatLng(0, 0);

	BaiduMap() {
	}

	boolean longClick() {
		if (longClickListener == null) {
			return false;
		}
		longClickListener.onMapLongClick(center);
		return true;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		longClickListener = listener;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		center = update.center;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}
}
