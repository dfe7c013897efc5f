// Stand-in for the map service's location result (com.baidu.location.BDLocation): a position as
// the LocationClient stand-in reports it, with the fields that the code reads.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeCacheLocation = 65;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String province;
	private final String city;
	private final String district;
	private final String addrStr;
	String time = "";

	/** A result of the given type that carries no position. */
	public BDLocation(int locType) {
		this(locType, 0, 0, 0, null, null, null, null);
	}

	/** A position; radius is its accuracy in metres, 0 for none. */
	public BDLocation(int locType, double latitude, double longitude, float radius, String province, String city,
			String district, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.province = province;
		this.city = city;
		this.district = district;
		this.addrStr = addrStr;
	}

	BDLocation at(String time) {
		BDLocation copy = new BDLocation(locType, latitude, longitude, radius, province, city, district, addrStr);
		copy.time = time;
		return copy;
	}

	public int getLocType() {
		return locType;
	}

	/** When the client reported it, as yyyy-MM-dd HH:mm:ss. */
	public String getTime() {
		return time;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public boolean hasRadius() {
		return radius > 0;
	}

	public float getRadius() {
		return radius;
	}

	/** No altitude, speed, direction, satellites or operator here: each is 0. */
	public double getAltitude() {
		return 0;
	}

	public float getSpeed() {
		return 0;
	}

	public float getDirection() {
		return 0;
	}

	public int getSatelliteNumber() {
		return 0;
	}

	public int getOperators() {
		return 0;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
