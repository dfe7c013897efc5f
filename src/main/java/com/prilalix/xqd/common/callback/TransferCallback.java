/*
 * Reports a transfer's text messages, integer codes, six-field result packet and
 * status-with-number updates.
 */
package com.prilalix.xqd.common.callback;

/**
 * 回调接口.
 */
public interface TransferCallback {
	void onMessage(String message);

	void onCode(int code);

	/**
	 * 执行结果报文的6个参数.
	 */
	void onPacket(String v1, String v2, String v3, String v4, String v5, String v6);

	void onStatus(String status, int message);
}
