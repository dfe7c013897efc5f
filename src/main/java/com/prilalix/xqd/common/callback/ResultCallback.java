package com.prilalix.xqd.common.callback;

/**
 * 执行结果回调接口.
 */
public interface ResultCallback {

	/**
	 * 表示执行成功.
	 */
	void onSuccess();

	/**
	 * 表示执行失败.
	 */
	void onFailure();
}
