/*
 * Serializable value holder for one bank card. Bank name, branch name and account name start as
 * empty strings, while card number, bank code and bank type start as null.
 */
package com.prilalix.userinfo.salesamount.model;

import java.io.Serializable;

/**
 * 银行卡信息
 */
public class BankCardInfo implements Serializable {
	
	/**
	 * 开户行名称
	 */
	private String bankName = "";
	
	/**
	 * 支行名称
	 */
	private String branchName = "";
	
	/**
	 * 开户名
	 */
	private String accountName = "";
	
	/**
	 * 卡号
	 */
	private String cardNo;
	
	private String bankCode;
	
	private String bankType;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBranchName() {
		return branchName;
	}

	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	/**
	 * Returns null until setCardNo is called, unlike the name getters, which default to an empty
	 * string.
	 */
	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}
	
}
