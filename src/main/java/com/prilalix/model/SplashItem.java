package com.prilalix.model;

/**
 * One splash screen entry: its image is stored as files/&lt;id&gt;.png and shown while the current
 * time, in seconds, lies between startTime and endTime.
 */
public class SplashItem {

	private String id;
	private String startTime;
	private String endTime;
	private String downloadUrl;
	private String md5;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
