package com.prilalix.common.net;

import android.content.Context;

import com.prilalix.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request text that VolleyNetwork posts as the form field "req": a JSON object with
 * "schema", "type" (the interface's name) and one "@" field per value, as
 * CacheManager.checkCacheVersions builds it. A field whose value is "?" asks for that output;
 * every request asks for "结果" and "结果描述". A null value is sent as "".
 */
public class ParamBuilder {

	static JSONObject request(String type, Object... fields) {
		JSONObject request = new JSONObject();
		try {
			request.put("schema", "personal");
			request.put("type", type);
			for (int i = 0; i + 1 < fields.length; i += 2) {
				request.put("@" + fields[i], fields[i + 1] == null ? "" : fields[i + 1]);
			}
			request.put("@结果", "?");
			request.put("@结果描述", "?");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

	static String build(String type, Object... fields) {
		return request(type, fields).toString();
	}

	/**
	 * Adds the phone's fields as SelectAmountActivity sends them: app version, model, system,
	 * system version and location.
	 */
	static String build(Context context, String type, Object... fields) {
		JSONObject request = request(type, fields);
		try {
			request.put("@内核版本", CommonUtils.getAppVersionName(context));
			request.put("@手机型号", CommonUtils.getDeviceModel());
			request.put("@手机系统", "android");
			request.put("@手机系统版本", CommonUtils.getOsVersion());
			request.put("@位置", CommonUtils.getLocationJson(context));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request.toString();
	}

	// ===== 启动与登录 =====

	public static String getSplashParam(Context context, int width, int height, String deviceId, String userCode) {
		return build(context, "接口_闪屏列表", "商户编号", userCode, "设备编号", deviceId,
				"屏幕宽度", width, "屏幕高度", height);
	}

	/** The account may be the phone number, the ID card number or the merchant code. */
	public static String getUserStatusParam(String account) {
		return build("接口_用户状态查询", "商户手机号", account, "用户状态", "?");
	}

	public static String getLoginParam(Context context, String phone, String password) {
		return build(context, "接口_商户登录", "商户手机号", phone, "登录密码", password,
				"商户编号", "?", "商户访问凭证", "?", "商户姓名", "?", "商户手机号_输出", "?",
				"商户身份证号后四位", "?");
	}

	public static String getConvertUserParam(String phone, String password) {
		return build("接口_账号迁移验证", "商户手机号", phone, "登录密码", password);
	}

	public static String getLogoutParam(String appVersion, String userCode, String userTicket) {
		return build("接口_商户退出", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String buildLogoutRequest(String appVersion, String userCode, String userTicket) {
		return getLogoutParam(appVersion, userCode, userTicket);
	}

	/** checkMode is "" for the check at start and "手动检查" for the one from the settings. */
	public static String getCheckShellVersionParam(Context context, String appVersion, String deviceId,
			String osVersion, String location, String checkMode) {
		return build("接口_检查更新", "外壳版本", appVersion, "设备编号", deviceId, "手机型号",
				CommonUtils.getDeviceModel(), "手机系统", "android", "手机系统版本", osVersion,
				"位置", location, "检查方式", checkMode);
	}

	public static String buildUpdateCheckRequest(Context context, String appVersion, String deviceId,
			String osVersion, String location, String checkMode) {
		return getCheckShellVersionParam(context, appVersion, deviceId, osVersion, location, checkMode);
	}

	public static String getPushRegisterParam(Context context, String clientId, String userCode, String manufacturer) {
		return build(context, "接口_推送注册", "商户编号", userCode, "推送客户端编号", clientId,
				"手机厂商", manufacturer);
	}

	public static String getGesturePasswordParam(String userCode, String userTicket, String operation) {
		return build("接口_手势密码", "商户编号", userCode, "商户访问凭证", userTicket, "操作类型", operation);
	}

	// ===== 密码与验证码 =====

	public static String getSmsCodeWithVoiceParam(String phone, String purpose, String voice, String idNumber) {
		return build("接口_获取验证码", "商户手机号", phone, "验证码用途", purpose, "是否语音", voice,
				"身份证号", idNumber);
	}

	public static String getSmsCodeParam(String phone, String idNumber) {
		return getSmsCodeWithVoiceParam(phone, "找回密码", "否", idNumber);
	}

	public static String getVerifyCodeParam(String phone, String idNumber, String verifyCode) {
		return build("接口_校验验证码", "商户手机号", phone, "身份证号", idNumber, "验证码用途", "找回密码",
				"验证码", verifyCode);
	}

	/** VerifyCodeActivity's check of a code sent for purpose (提现, 添加银行卡, 手机号变更). */
	public static String getPhoneCodeCheckParam(String phone, String purpose, String verifyCode) {
		return build("接口_校验验证码", "商户手机号", phone, "验证码用途", purpose, "验证码", verifyCode);
	}

	/** Creates the photo task that a phone change waits on; the reply's "标识" names the task. */
	public static String getPhoneChangeTaskParam(String userCode, String userTicket, String oldPhone,
			String newPhone, String verifyCode) {
		return build("接口_手机号变更任务创建", "商户编号", userCode, "商户访问凭证", userTicket,
				"原手机号", oldPhone, "新手机号", newPhone, "验证码", verifyCode, "变更类型", "手机号变更",
				"标识", "?");
	}

	public static String getResetPasswordParam(String phone, String newPassword, String verifyCode) {
		return build("接口_找回密码", "商户手机号", phone, "新密码", newPassword, "验证码", verifyCode);
	}

	public static String buildChangePasswordRequest(String appVersion, String userCode, String userTicket,
			String oldPassword, String newPassword) {
		return build("接口_修改登录密码", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket,
				"原密码", oldPassword, "新密码", newPassword);
	}

	public static String getAccountChangeStatusParam(String userCode, String userTicket, String changeType) {
		return build("接口_账户信息变更_查看状态", "商户编号", userCode, "商户访问凭证", userTicket,
				"变更类型", changeType);
	}

	public static String getRiskTaskVerifyParam(String userCode, String userTicket, String newPhone, String changeType) {
		return build("接口_手机号变更任务创建验证", "商户编号", userCode, "商户访问凭证", userTicket,
				"新手机号", newPhone, "变更类型", changeType);
	}

	// ===== 首页与商户 =====

	public static String getScreenParam(Context context, String userCode, String userTicket, String businessId,
			int width, int height) {
		return build(context, "接口_业务卡片", "商户编号", userCode, "商户访问凭证", userTicket,
				"业务编号", businessId, "屏幕宽度", width, "屏幕高度", height);
	}

	public static String getUserStatsParam(Context context, String userCode, String action) {
		return build(context, "接口_用户行为统计", "商户编号", userCode, "行为", action);
	}

	public static String getAccountInfoParam(String appVersion, String userCode, String userTicket) {
		return build("接口_账户信息", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getUnreadCountParam(String userCode, String userTicket) {
		return build("接口_未读消息数", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getMessageListParam(String userCode, String userTicket, int pageIndex) {
		return build("接口_消息列表", "商户编号", userCode, "商户访问凭证", userTicket, "页码", pageIndex);
	}

	public static String getReadMessageParam(Context context, String userCode, String userTicket, String messageCode) {
		return build(context, "接口_消息已读", "商户编号", userCode, "商户访问凭证", userTicket,
				"消息编号", messageCode);
	}

	public static String getNewbieGuideParam(String userCode) {
		return build("接口_新手引导", "商户编号", userCode);
	}

	public static String getReceiveLimitParam(String userCode, String userTicket) {
		return build("接口_收款限额", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getDcsUserParam(Context context, String userCode, String userName) {
		return build(context, "接口_客服用户", "商户编号", userCode, "商户姓名", userName);
	}

	public static String getWechatMerchantApplyParam(String userCode, String userTicket, String apply, String contactPhone) {
		return build("接口_微信商户申请", "商户编号", userCode, "商户访问凭证", userTicket, "是否申请", apply,
				"联系电话", contactPhone);
	}

	public static String getWechatAuditStatusParam(Context context, String userCode, String userTicket) {
		return build(context, "接口_微信商户审核状态", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getSmallLoanMerchantParam(String userCode, String userTicket) {
		return build("接口_小贷商户查询", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	// ===== 提额审核 =====

	public static String getCreditAuditStatusParam(Context context, String userCode, String userTicket) {
		return build(context, "接口_提额审核状态", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getWithdrawParam(Context context, String userCode, String userTicket, String errorType,
			String groupId, String numberSequence, String currentMark, String videoUrl) {
		return build(context, "接口_提额二次审核提交", "商户编号", userCode, "商户访问凭证", userTicket,
				"错误类型", errorType, "照片分组编号", groupId, "拍照序列编号", numberSequence,
				"当前标识", currentMark, "视频地址", videoUrl);
	}

	/** PhotoActivityV2 and PhotoUploadPlugin read "结果_new" and "结果描述_new" from the reply. */
	public static JSONObject getPhotoRequestParam(String userCode, String callType, String numberSequence) {
		return request("接口_拍照请求创建", "商户编号", userCode, "调用类型", callType,
				"拍照序列编号", numberSequence, "结果_new", "?", "结果描述_new", "?", "拍照请求GID", "?");
	}

	// ===== 银行卡与提现 =====

	public static String getWithdrawBankCardParam(String appVersion, String userCode, String userTicket) {
		return build("接口_提现银行卡信息", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getWithdrawParam(String appVersion, String userCode, String userTicket, String bankCardKey,
			String amount, String deviceInfo, String cityCode, String verifyCode) {
		return build("接口_提现", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket,
				"银行卡主键", bankCardKey, "提现金额", amount, "设备信息", deviceInfo, "城市编码", cityCode,
				"验证码", verifyCode);
	}

	public static String getAutoWithdrawSwitchParam(Context context, String userCode, String userTicket, String autoFlag) {
		return build(context, "接口_自动提现开关", "商户编号", userCode, "商户访问凭证", userTicket,
				"自动提现", autoFlag);
	}

	public static String buildBankCardDetailParams(String appVersion, String userCode, String userTicket, String cardKey) {
		return build("接口_银行卡详情", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket,
				"银行卡主键", cardKey);
	}

	public static String buildSetDefaultCardParams(String appVersion, String userCode, String userTicket, String cardKey) {
		return build("接口_设置默认银行卡", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket,
				"银行卡主键", cardKey);
	}

	public static String buildDeleteCardParams(String appVersion, String userCode, String userTicket, String cardKey) {
		return build("接口_删除银行卡", "内核版本", appVersion, "商户编号", userCode, "商户访问凭证", userTicket,
				"银行卡主键", cardKey);
	}

	/**
	 * The merchant is known by the ticket alone, and holds the account; bankName is the bank (or
	 * branch) that the card screens found or had typed. verifyCode is null for a company account.
	 */
	public static String getCreateSettleAccountParam(String userTicket, String accountNo, String bankName,
			String accountType, String verifyCode) {
		return build("银行账号_创建_v2", "商户访问凭证", userTicket, "银行账号", accountNo, "开户行名称", bankName,
				"账户类型", accountType, "验证码", verifyCode, "银行账号返回标识", "?");
	}

	public static String getSettleAccountRealtimeParam(String accountNo, String userTicket) {
		return build("接口_结算卡实时到账查询", "商户访问凭证", userTicket, "银行账号", accountNo);
	}

	// ===== 信用卡还款 =====

	public static String getRepayOpenInfoParam(String userCode, String userTicket) {
		return build("接口_还款开通信息", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getRepayActivateParam(String userCode, String userTicket) {
		return build("接口_还款开通", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getRepayMerchantInfoParam(String userCode, String userTicket) {
		return build("接口_还款商户信息", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getMerchantInfoParam(String userCode, String userTicket) {
		return build("接口_商户信息", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getAddBankCardParam(String userCode, String userTicket, String cardNo) {
		return build("接口_还款信用卡添加", "商户编号", userCode, "商户访问凭证", userTicket, "信用卡号", cardNo);
	}

	public static String getUnbindCreditCardParam(String userCode, String userTicket, String cardNo) {
		return build("接口_还款信用卡解绑", "商户编号", userCode, "商户访问凭证", userTicket, "信用卡号", cardNo);
	}

	public static String getCreateRepayOrderParam(String userCode, String userTicket, String cardNo, String amount,
			String orderType, String remarkTitle, String remark) {
		return build("接口_还款订单创建", "商户编号", userCode, "商户访问凭证", userTicket, "信用卡号", cardNo,
				"还款金额", amount, "订单类型", orderType, "附言标题", remarkTitle, "附言", remark);
	}

	public static String getRepayListParam(String userCode, String userTicket) {
		return build("接口_还款订单列表", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getRepayDetailParam(String userCode, String userTicket, String orderId) {
		return build("接口_还款订单详情", "商户编号", userCode, "商户访问凭证", userTicket, "商户订单号", orderId);
	}

	public static String getMortgageOrderDetailParam(String userCode, String userTicket, String orderKey) {
		return build("接口_抵押订单详情", "商户编号", userCode, "商户访问凭证", userTicket, "订单主键", orderKey);
	}

	// ===== 机具 =====

	public static String getBindListParam(Context context, String userCode, String userTicket, String flag) {
		return build(context, "接口_机具绑定列表", "商户编号", userCode, "商户访问凭证", userTicket, "查询标识", flag);
	}

	public static String getDeviceInfoParam(Context context, String userCode, String userTicket, String flag) {
		return build(context, "接口_机具信息", "商户编号", userCode, "商户访问凭证", userTicket, "查询标识", flag);
	}

	public static String getDeviceStatusParam(Context context, String userCode, String userTicket, String flag) {
		return build(context, "接口_机具状态", "商户编号", userCode, "商户访问凭证", userTicket, "查询标识", flag);
	}

	public static String getCheckBindingParam(Context context, String userCode, String userTicket, String flag) {
		return build(context, "接口_机具绑定检查", "商户编号", userCode, "商户访问凭证", userTicket, "查询标识", flag);
	}

	public static String getSupportDeviceParam(Context context, String userCode, String userTicket) {
		return build(context, "接口_支持机具列表", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getBposBindInfoParam(String userCode, String userTicket) {
		return build("接口_POS绑定信息", "商户编号", userCode, "商户访问凭证", userTicket);
	}

	public static String getDeviceBindParam(String userCode, String userTicket, String deviceSn, String deviceType,
			String mac, String appVersion) {
		return build("接口_机具绑定", "商户编号", userCode, "商户访问凭证", userTicket, "设备序列号", deviceSn,
				"设备类型", deviceType, "mac地址", mac, "内核版本", appVersion);
	}

	public static String getCompleteDeviceParam(String userCode, String userTicket, String deviceType,
			String deviceSn, String mac) {
		return build("接口_机具信息补全", "商户编号", userCode, "商户访问凭证", userTicket, "设备类型", deviceType,
				"设备序列号", deviceSn, "mac地址", mac);
	}

	public static String getMonthlyUnbindCheckParam(String userCode, String userTicket, String deviceSn) {
		return build("接口_机具解绑查询", "商户编号", userCode, "商户访问凭证", userTicket, "设备序列号", deviceSn);
	}

	/** password is the login password typed into the unbind dialog. */
	public static String getUnbindXiaojinglingParam(String userCode, String userTicket, String deviceSn,
			String deviceType, String password, String remark) {
		return build("接口_机具解绑", "商户编号", userCode, "商户访问凭证", userTicket, "设备序列号", deviceSn,
				"设备类型", deviceType, "登录密码", password, "备注", remark);
	}

	public static String getDriverListParam(Context context, String appKey) {
		return build(context, "接口_驱动列表", "应用标识", appKey);
	}

	/** The keys of a one-way reader: deviceSn is the bound reader, trackSn the serial in the track data. */
	public static String getDeviceKeyParam(Context context, String userCode, String userTicket, String deviceSn,
			String trackSn) {
		return build(context, "接口_设备密钥下载", "商户编号", userCode, "商户访问凭证", userTicket,
				"设备序列号", deviceSn, "设备编号", trackSn);
	}

	public static String getMposUpdateResultParam(Context context, String pubKeyVersion, String pubKeyResult,
			String aidVersion, String aidResult, String g2Version, String g2Result) {
		return build(context, "接口_MPOS参数更新结果", "公钥版本", pubKeyVersion, "公钥更新结果", pubKeyResult,
				"AID版本", aidVersion, "AID更新结果", aidResult, "G2版本", g2Version, "G2更新结果", g2Result);
	}

	/** What a connected mPOS needs: the backend answers its "升级列表". */
	public static String getMposUpdateCheckParam(Context context, String deviceSn, String hardwareVersion,
			String softwareVersion, String g2Version) {
		return build(context, "接口_MPOS参数更新查询", "设备序列号", deviceSn, "硬件版本", hardwareVersion,
				"软件版本", softwareVersion, "G2版本", g2Version);
	}

	// ===== 刷卡交易 =====

	public static String getCheckConsumeParam(Context context, String deviceType, String location, String deviceSn,
			String requestId, String terminalNo, String amount, String transType, String trackData, String userCode,
			String userName, String userTicket, String answerData, String deviceInfo, String addInfo, String extra) {
		return build("接口_刷卡消费", "内核版本", CommonUtils.getAppVersionName(context), "设备类型", deviceType,
				"位置", location, "设备序列号", deviceSn, "请求流水号", requestId, "终端编号", terminalNo,
				"交易金额", amount, "交易类型", transType, "磁道数据", trackData, "商户编号", userCode,
				"商户姓名", userName, "商户访问凭证", userTicket, "应答数据", answerData, "设备信息", deviceInfo,
				"附加信息", addInfo, "扩展信息", extra);
	}

	public static String getQueryParamAlt(Context context, String deviceType, String location, String deviceSn,
			String requestId, String terminalNo, String amount, String transType, String trackData, String userCode,
			String userName, String userTicket, String answerData, String deviceInfo, String addInfo, String extra) {
		return getCheckConsumeParam(context, deviceType, location, deviceSn, requestId, terminalNo, amount,
				transType, trackData, userCode, userName, userTicket, answerData, deviceInfo, addInfo, extra);
	}

	public static String getQueryParam(Context context, String deviceType, String requestId, String deviceSn,
			String transType, String trackData, String location, String password, String userCode, String userName,
			String userTicket, String deviceInfo, String answerData, String terminalNo, String extra) {
		return build("接口_余额查询", "内核版本", CommonUtils.getAppVersionName(context), "设备类型", deviceType,
				"请求流水号", requestId, "设备序列号", deviceSn, "交易类型", transType, "磁道数据", trackData,
				"位置", location, "密码", password, "商户编号", userCode, "商户姓名", userName,
				"商户访问凭证", userTicket, "设备信息", deviceInfo, "应答数据", answerData, "终端编号", terminalNo,
				"扩展信息", extra);
	}

	public static String getTransferParam(Context context, String deviceType, String location, String category,
			String requestId, String serviceName, String amount, String transType, String trackData, String userCode,
			String userName, String userTicket, String answerData, String deviceInfo, String payeeCardNo,
			String payeeName, String payeeBank, String payeeBankCode, String fee, String payerPhone, String remark,
			String transferType, String extra) {
		return build("接口_刷卡转账", "内核版本", CommonUtils.getAppVersionName(context), "设备类型", deviceType,
				"位置", location, "业务类别", category, "请求流水号", requestId, "业务名称", serviceName,
				"转账金额", amount, "交易类型", transType, "磁道数据", trackData, "商户编号", userCode,
				"商户姓名", userName, "商户访问凭证", userTicket, "应答数据", answerData, "设备信息", deviceInfo,
				"收款人卡号", payeeCardNo, "收款人名称", payeeName, "收款卡名称", payeeBank, "收款卡行号", payeeBankCode,
				"手续费", fee, "付款人手机号", payerPhone, "备注", remark, "转账类型", transferType, "扩展信息", extra);
	}

	public static String getConsumeStatusParam(Context context, String deviceType, String requestId, String deviceSn,
			String cardNo, String amount) {
		return build(context, "接口_消费订单状态查询", "设备类型", deviceType, "请求流水号", requestId,
				"设备序列号", deviceSn, "卡号", cardNo, "交易金额", amount);
	}

	/** The order query for a transfer that ended unknown (types 607 and 608). */
	public static String getWechatScanCancelParam(Context context, String deviceType, String requestId,
			String deviceSn, String cardNo, String amount) {
		return build(context, "接口_转账订单状态查询", "设备类型", deviceType, "请求流水号", requestId,
				"设备序列号", deviceSn, "卡号", cardNo, "交易金额", amount);
	}

	public static String getSignUploadParam(String deviceType, String userCode, String orderNo, String imageName) {
		return build("接口_签名上传", "设备类型", deviceType, "商户编号", userCode, "商户订单号", orderNo,
				"签名图片", imageName);
	}

	public static String getUploadPhoneParam(String deviceType, String userCode, String requestId, String payerPhone) {
		return build("接口_电子小票手机号", "设备类型", deviceType, "商户编号", userCode, "请求流水号", requestId,
				"付款人手机号", payerPhone);
	}

	// ===== 扫码支付 =====

	public static String getWechatQrParam(Context context, String userCode, String amount, String userTicket,
			String deviceInfo) {
		return build(context, "接口_微信二维码支付", "商户编号", userCode, "商户访问凭证", userTicket,
				"交易金额", amount, "设备信息", deviceInfo);
	}

	public static String getJdQrParam(Context context, String userCode, String amount, String userTicket,
			String deviceInfo) {
		return build(context, "接口_京东二维码支付", "商户编号", userCode, "商户访问凭证", userTicket,
				"交易金额", amount, "设备信息", deviceInfo);
	}

	public static String getBankQrParam(Context context, String userCode, String amount, String userTicket,
			String bankName, String networkType) {
		return build(context, "接口_银行二维码支付", "商户编号", userCode, "商户访问凭证", userTicket,
				"交易金额", amount, "收单银行", bankName, "网络类型", networkType);
	}

	public static String getWechatScanQueryParam(Context context, String userCode, String userTicket, String orderNo) {
		return build(context, "接口_微信二维码支付状态", "商户编号", userCode, "商户访问凭证", userTicket,
				"订单号", orderNo);
	}

	public static String getJdScanStatusParam(Context context, String userCode, String userTicket, String orderNo) {
		return build(context, "接口_京东二维码支付状态", "商户编号", userCode, "商户访问凭证", userTicket,
				"订单号", orderNo);
	}

	public static String getBankPayStatusParam(Context context, String userCode, String userTicket, String orderNo) {
		return build(context, "接口_银行二维码支付状态", "商户编号", userCode, "商户访问凭证", userTicket,
				"订单号", orderNo);
	}

	public static String getWechatScanCancelParam(Context context, String userCode, String userTicket, String orderNo,
			String payType) {
		return build(context, "接口_扫码支付撤销", "商户编号", userCode, "商户访问凭证", userTicket,
				"订单号", orderNo, "支付方式", payType);
	}

	public static String getWechatScanPayParam(Context context, String merchantId, String requestId, String amount,
			String userCode, String userName, String userTicket, String authCode, String networkType) {
		return build(context, "接口_微信被扫支付", "子商户编号", merchantId, "请求流水号", requestId,
				"交易金额", amount, "商户编号", userCode, "商户姓名", userName, "商户访问凭证", userTicket,
				"付款码", authCode, "网络类型", networkType);
	}

	public static String getAlipayScanPayParam(Context context, String requestId, String amount, String userCode,
			String userTicket, String authCode, String networkType) {
		return build(context, "接口_支付宝被扫支付", "请求流水号", requestId, "交易金额", amount,
				"商户编号", userCode, "商户访问凭证", userTicket, "付款码", authCode, "网络类型", networkType);
	}

	public static String getJdWalletPassiveScanParam(Context context, String requestId, String amount,
			String userCode, String userTicket, String authCode, String networkType) {
		return build(context, "接口_京东钱包被扫支付", "请求流水号", requestId, "交易金额", amount,
				"商户编号", userCode, "商户访问凭证", userTicket, "付款码", authCode, "网络类型", networkType);
	}

	public static String getWechatPayStatusParam(Context context, String requestId, String userCode,
			String userTicket, String authCode) {
		return build(context, "接口_微信被扫支付状态", "请求流水号", requestId, "商户编号", userCode,
				"商户访问凭证", userTicket, "付款码", authCode);
	}

	public static String getJdPayStatusParam(Context context, String requestId, String userCode,
			String userTicket, String authCode) {
		return build(context, "接口_京东钱包被扫支付状态", "请求流水号", requestId, "商户编号", userCode,
				"商户访问凭证", userTicket, "付款码", authCode);
	}

	public static String getAlipayScanStatusParam(Context context, String requestId, String userCode,
			String userTicket) {
		return build(context, "接口_支付宝被扫支付状态", "请求流水号", requestId, "商户编号", userCode,
				"商户访问凭证", userTicket);
	}
}
