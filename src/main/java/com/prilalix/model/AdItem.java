package com.prilalix.model;

/**
 * One banner ad on the home page, as the server lists it: its type ("native", "web", "local",
 * "cordova") decides how linkUrl is opened.
 */
public class AdItem {

	private final String type;
	private final String sequenceNo;
	private final String imageUrl;
	private final String openMode;
	private final String title;
	private final String linkUrl;

	public AdItem(String type, String sequenceNo, String imageUrl, String openMode, String title,
			String linkUrl) {
		this.type = type;
		this.sequenceNo = sequenceNo;
		this.imageUrl = imageUrl;
		this.openMode = openMode;
		this.title = title;
		this.linkUrl = linkUrl;
	}

	public String getType() {
		return type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
