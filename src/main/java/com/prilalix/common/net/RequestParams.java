package com.prilalix.common.net;

/**
 * Request text for the bill list, in the form ParamBuilder builds.
 */
public class RequestParams {

	/** status is the transaction type filter ("" for all); the dates are "yyyy-MM-dd" or "". */
	public static String getConsumeRecordParam(String userCode, String userTicket, String status, int page,
			String timeBefore, String timeAfter) {
		return ParamBuilder.build("接口_交易记录查询", "商户编号", userCode, "商户访问凭证", userTicket,
				"交易类型", status, "页码", page, "开始日期", timeBefore, "结束日期", timeAfter);
	}
}
