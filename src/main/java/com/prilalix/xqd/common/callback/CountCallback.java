/*
 * Single-method callback that hands its caller one integer count.
 */
package com.prilalix.xqd.common.callback;

/**
 * 统计回调接口.
 */
public interface CountCallback {
	void onCount(int count);
}
