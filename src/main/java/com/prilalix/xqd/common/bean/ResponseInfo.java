/*
 * Holds three response strings; the value1 and value3 accessors swap fields internally, but each
 * getter returns what its own setter stored.
 */
package com.prilalix.xqd.common.bean;

public class ResponseInfo {

	private String value1;
	private String value2;
	private String value3;
	
	
	public String getValue2() {
		return value2;
	}
	public void setValue2(String value2) {
		this.value2 = value2;
	}
	public String getValue3() {
		return value1;
	}
	public void setValue3(String value3) {
		this.value1 = value3;
	}
	public String getValue1() {
		return value3;
	}
	public void setValue1(String value1) {
		this.value3 = value1;
	}
}
