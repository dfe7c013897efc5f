// Stand-in for the chat service's location message (io.rong.message.LocationMessage): a position,
// its place name, a map image and an extra text.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

	public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
		@Override
		public LocationMessage createFromParcel(Parcel in) {
			LocationMessage message = obtain(in.readDouble(), in.readDouble(), in.readString(),
					Uri.CREATOR.createFromParcel(in));
			message.setExtra(in.readString());
			return message;
		}

		@Override
		public LocationMessage[] newArray(int size) {
			return new LocationMessage[size];
		}
	};

	private final double lat;
	private final double lng;
	private final String poi;
	private final Uri imgUri;
	private String extra;

	private LocationMessage(double lat, double lng, String poi, Uri imgUri) {
		this.lat = lat;
		this.lng = lng;
		this.poi = poi;
		this.imgUri = imgUri;
	}

	public static LocationMessage obtain(double lat, double lng, String poi, Uri imgUri) {
		return new LocationMessage(lat, lng, poi, imgUri);
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getPoi() {
		return poi;
	}

	public Uri getImgUri() {
		return imgUri;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(lat);
		out.writeDouble(lng);
		out.writeString(poi);
		Uri.writeToParcel(out, imgUri);
		out.writeString(extra);
	}
}
