/*
 * Data holder for one repayment bill row, filled through setters and read by BillListAdapter.
 * Money, card number, state and date are shown as given; remark is not shown by that adapter.
 */
package com.prilalix.index.helppay.item;

/**
 * 帮我还账账单
 */
public class RepayBill {
	
	// 金额
	private String money;
	// 卡号
	private String cardNo;
	// 状态
	private String state;
	// 日期
	private String date;
	
	private String remark;
	
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	
	
}
