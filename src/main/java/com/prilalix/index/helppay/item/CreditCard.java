/*
 * Plain data holder for one credit card shown on the repay bill screen; card name, detail and
 * remark are read and written through accessors, while state can only be read.
 */
package com.prilalix.index.helppay.item;

/**
 * 帮我还账账单信用卡
 */
public class CreditCard {

	private boolean checked = false;
	
	private String cardName;
	private String state;
	private String detail;
	private String remark;
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getDetail() {
		return detail;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getState() {
		return state;
	}
	
}
