/*
 * Volley error callback for requesting a voice code; it does the same as the SMS error callback.
 * It hides the progress dialog, sets requestFailed, re-enables both code buttons with blue
 * backgrounds and default labels, and shows a network-failure message.
 */
package com.prilalix.common.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.prilalix.common.util.DialogUtils;

/**
 * 获取语音码时的错误监听器
 * 
 */
class VoiceCodeErrorListener implements Response.ErrorListener {

	final GetForgetPWDActivity activity;

	VoiceCodeErrorListener(GetForgetPWDActivity forgetPWDActivity) {
		this.activity = forgetPWDActivity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		activity.requestFailed = true;
		activity.voiceCodeButton
				.setText(activity.getString(R.string.btn_text_verification_code_voice));
		activity.smsCodeButton.setText("获取");
		activity.smsCodeButton.setEnabled(true);
		activity.voiceCodeButton.setEnabled(true);
		activity.smsCodeButton.setBackgroundResource(R.drawable.button_blue_selector);
		activity.voiceCodeButton.setBackgroundResource(R.drawable.button_blue_selector);
		activity.showMessage("网络请求失败");

	}

}
