/*
 * Serializable data holder for one pledge loan record, read by PledgeAdapter to fill a row. Every
 * field, including amounts and times, is a plain string with no parsing or checks, so formatting
 * is left to whoever fills it.
 */
package com.prilalix.index.helppay.item;

import java.io.Serializable;

/**
 * 帮我还账账单抵押借款
 */
public class PledgeItem  implements Serializable{

	// 结算金额
	private String settlement;
	// 佣金
	private String brokerage;
	// 成功状态
	private String state;
	// 交易金额
	private String tradeNumber;
	// 交易时间
	private String tradeTime;
	// 支付方式
	private String payWay;
	
	/**
	 * Returned as stored; null when never set.
	 */
	public String getSettlement() {
		return settlement;
	}
	public void setSettlement(String settlement) {
		this.settlement = settlement;
	}
	public String getBrokerage() {
		return brokerage;
	}
	public void setBrokerage(String brokerage) {
		this.brokerage = brokerage;
	}
	public String getTradeNumber() {
		return tradeNumber;
	}
	public void setTradeNumber(String tradeNumber) {
		this.tradeNumber = tradeNumber;
	}
	public String getTradeTime() {
		return tradeTime;
	}
	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}
	public String getPayWay() {
		return payWay;
	}
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	
}
