/*
 * Serializable record of a name, code, value and remark, all defaulting to an empty string, so
 * getters return non-null text unless a setter stores null.
 */
package com.prilalix.userinfo.salesamount.model;

import java.io.Serializable;

public class SalesAmountItem implements Serializable{
	private String name = "";
	
	private String code = "";
	
	private String value = "";
	
	private String remark = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
}
