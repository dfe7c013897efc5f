// Stand-in for the map service's location options (com.baidu.location.LocationClientOption): of
// the options that the code sets, the LocationClient stand-in uses the scan span and the address
// switch; the others have no effect here.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	/** Milliseconds between reports; below 1000, one report only. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setTimeOut(int timeOut) {
	}
}
