/*
 * Carries nine string fields, value1 to value9, written either by their numbered setters or by
 * aliases that store into the same fields, so the two sets of accessors always agree. Every field
 * starts as an empty string, so a getter returns "" until its field is set, though a setter stores
 * null as given. Being Serializable, it can be put into an Intent extra or a Bundle.
 */
package com.prilalix.xqd.common.bean;

import java.io.Serializable;

public class RequestInfo implements Serializable {
	private String value1 = "";
	private String value2 = "";
	private String value3 = "";
	private String value4 = "";
	private String value5 = "";
	private String value6 = "";
	private String value7 = "";
	private String value8 = "";
	private String value9 = "";

	public String getValue1() {
		return value1;
	}

	public void setValue1(String value1) {
		this.value1 = value1;
	}

	public String getValue2() {
		return value2;
	}

	public void setValue2(String value2) {
		this.value2 = value2;
	}

	public String getValue3() {
		return value3;
	}

	public void setValue3(String value3) {
		this.value3 = value3;
	}

	public String getValue4() {
		return value4;
	}

	public void setValue4(String value4) {
		this.value4 = value4;
	}

	public String getValue5() {
		return value5;
	}

	public void setValue5(String value5) {
		this.value5 = value5;
	}

	public String getValue6() {
		return value6;
	}

	public void setValue6(String value6) {
		this.value6 = value6;
	}

	public String getValue7() {
		return value7;
	}

	public void setValue7(String value7) {
		this.value7 = value7;
	}

	public String getValue8() {
		return value8;
	}

	public void setValue8(String value8) {
		this.value8 = value8;
	}

	public String getValue9() {
		return value9;
	}

	public void setValue9(String value9) {
		this.value9 = value9;
	}

	// The transfer bean's named members, set by PaymentPlugin and read by the card screens, keep
	// their values in value1 to value9, in the order that MposConnectActivity reads them.
	public void setPayeeName(String payeeName) {
		value1 = payeeName;
	}

	public String getPayeeName() {
		return value1;
	}

	/**
	 * The card-number alias and getPayeeAccount share value2, so what is set as a card number
	 * reads back as the account.
	 */
	public void setPayeeCardNo(String payeeCardNo) {
		value2 = payeeCardNo;
	}

	public String getPayeeAccount() {
		return value2;
	}

	/**
	 * Read back through getTransferAmount.
	 */
	public void setTransferMoney(String transferMoney) {
		value3 = transferMoney;
	}

	public String getTransferAmount() {
		return value3;
	}

	/**
	 * Read back through getPhone.
	 */
	public void setPayerPhone(String payerPhone) {
		value4 = payerPhone;
	}

	public String getPhone() {
		return value4;
	}

	/**
	 * value5 has no named getter; read it back with getValue5.
	 */
	public void setPayerName(String payerName) {
		value5 = payerName;
	}

	public void setFee(String fee) {
		value6 = fee;
	}

	public String getFee() {
		return value6;
	}

	/**
	 * Read back only through getValue7.
	 */
	public void setPayMoney(String payMoney) {
		value7 = payMoney;
	}

	/**
	 * Read back through getPayeeBank.
	 */
	public void setPayeeBankName(String payeeBankName) {
		value8 = payeeBankName;
	}

	public String getPayeeBank() {
		return value8;
	}

	/**
	 * Read back only through getValue9.
	 */
	public void setTransferSpeed(String transferSpeed) {
		value9 = transferSpeed;
	}

	/** No writer gives a bank code; the payee's bank goes by its name. */
	public String getPayeeBankCode() {
		return "";
	}

	/** No writer gives a remark. */
	public String getRemark() {
		return "";
	}
}
