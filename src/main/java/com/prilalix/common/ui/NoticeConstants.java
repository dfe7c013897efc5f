/*
 * Shared string constants: extra keys and the login-state and phone-state values stored under
 * them, passed between notice screens, plus an action name.
 */
package com.prilalix.common.ui;

public class NoticeConstants {

	//是否登录状态
	public static String STATE_UNLOGINED = "unlogined";
	public static String STATE_LOGINED = "logined";
	public static String KEY_LOGINED_STATE = "logined_state";
	//是否绑定手机状态
	public static String VALUE_UNKNOWN_PHONE = "unkonwn_phone";
	public static String VALUE_KNOWN_PHONE = "konwn_phone";
	public static String KEY_KNOWN_PHONE_STATE = "konwn_phone_state";
	//关闭当前界面的Action
	public static String ACTION_FINISH = "com.finish.action";
}
