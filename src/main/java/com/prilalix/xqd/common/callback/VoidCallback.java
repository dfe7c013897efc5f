/*
 * Signals that a piece of work finished, passing nothing back.
 */
package com.prilalix.xqd.common.callback;

/**
 * 运行结果回调接口,无返回值.
 */
public interface VoidCallback {
	void onComplete();
}
