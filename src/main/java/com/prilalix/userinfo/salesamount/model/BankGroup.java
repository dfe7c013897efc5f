/*
 * Serializable group of bank cards under one group name, which starts as an empty string.
 */
package com.prilalix.userinfo.salesamount.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 银行分组
 */
public class BankGroup implements Serializable {
	
	/**
	 * 分组名
	 */
	private String groupName = "";
	
	private List<BankCardInfo> items = new ArrayList<BankCardInfo>();

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Hands out the list object itself; with no setter, callers add or remove cards through this
	 * reference.
	 */
	public List<BankCardInfo> getItems() {
		return items;
	}
	
}
