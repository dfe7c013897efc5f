/*
 * Plain data holder for one service message, read by the list adapter. The title and content
 * setters turn each "<br />" into a newline, and status starts as "0", which the adapter treats as
 * unread.
 */
package com.prilalix.index.messagecenter.model;

/**
 * 个人服务消息
 */
public class ServiceMessage {
	
	private String code;
	private String date;
	private String title;
	private String content;
	/**
	 * The adapter treats "1" here, or in status, as read.
	 */
	private String readFlag;
	private String extraInfo;
	private String picUrl;
	private String remark;
	/**
	 * The adapter shows a pin marker when this is "1".
	 */
	private String topMark;
	// 是否已读
	private String status = "0";
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		// "<br />" has no regex metacharacters, so replaceAll matches it literally. A null title
		// throws NullPointerException.
		this.title = title.replaceAll("<br />", "\n");
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		// As with the title, breaks become newlines and a null argument throws.
		this.content = content.replaceAll("<br />", "\n");
	}
	public String getReadFlag() {
		return readFlag;
	}
	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getTopMark() {
		return topMark;
	}
	public void setTopMark(String topMark) {
		this.topMark = topMark;
	}
	
}
