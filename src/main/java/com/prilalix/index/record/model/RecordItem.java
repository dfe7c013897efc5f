package com.prilalix.index.record.model;

/**
 * One row of the records list, as "消费记录列表" gives it. The two flags tell whether the row
 * heads its month (or this month) in the list, once the adapter has decided it.
 */
public class RecordItem {
	private final String dealType;
	private final String time;
	private final String showMoney;
	private final String statusDesc;
	private final String params;
	private final String deviceType;
	private final String title;
	private final String timeDesc;
	private boolean thisMonthTitle;
	private boolean monthTitle;

	/**
	 * @param dealType "orderType"; time "time", as "yyyy-MM-dd HH:mm:ss"; statusDesc "flag_desc";
	 *        params "apporderid", handed to the detail page; deviceType "交易方式"
	 */
	public RecordItem(String dealType, String time, String showMoney, String statusDesc, String params,
			String deviceType, String title, String timeDesc) {
		this.dealType = dealType;
		this.time = time;
		this.showMoney = showMoney;
		this.statusDesc = statusDesc;
		this.params = params;
		this.deviceType = deviceType;
		this.title = title;
		this.timeDesc = timeDesc;
	}

	public String getDealType() {
		return dealType;
	}

	public String getTime() {
		return time;
	}

	public String getShowMoney() {
		return showMoney;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public String getParams() {
		return params;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getTitle() {
		return title;
	}

	public String getTimeDesc() {
		return timeDesc;
	}

	public boolean isThisMonthTitle() {
		return thisMonthTitle;
	}

	public void setThisMonthTitle(boolean thisMonthTitle) {
		this.thisMonthTitle = thisMonthTitle;
	}

	public boolean isMonthTitle() {
		return monthTitle;
	}

	public void setMonthTitle(boolean monthTitle) {
		this.monthTitle = monthTitle;
	}
}
