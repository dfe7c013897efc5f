package com.prilalix.adx;

/**
 * Told by a QDLink driver how the reader's answer is coming in: recvCount 1 when data starts, 2
 * while it continues, 3 when it is complete (QDDrveSo also knows -5); totalCount is the length
 * decoded so far and recData, where the driver has it, the text received.
 */
public interface OnRecvDataListener {
	void OnRecvDataNotify(int totalCount, int recvCount, String recData);
}
