package com.prilalix.model;

/**
 * One function of the home page grid, as the server lists it. functionFlag picks the screen that
 * a click opens; flag "NEW" marks the icon as new.
 */
public class FunctionItem {

	private final String flag;
	private final String itemNo;
	private final String functionFlag;
	private final String type;
	private final String iconUrl;
	private final String openMode;
	private final String name;
	private final String linkUrl;

	public FunctionItem(String flag, String itemNo, String functionFlag, String type,
			String iconUrl, String openMode, String name, String linkUrl) {
		this.flag = flag;
		this.itemNo = itemNo;
		this.functionFlag = functionFlag;
		this.type = type;
		this.iconUrl = iconUrl;
		this.openMode = openMode;
		this.name = name;
		this.linkUrl = linkUrl;
	}

	public String getFlag() {
		return flag;
	}

	public String getFunctionFlag() {
		return functionFlag;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}
}
