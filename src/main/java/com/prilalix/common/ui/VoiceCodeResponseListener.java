/*
 * Volley success callback for the voice-code request, mirroring the SMS-code listener. The body is
 * parsed into the activity's shared responseJson, replacing whatever the SMS listener stored
 * there. A "结果" of "1" only shows the server's description. Any other result, or a parse failure,
 * sets requestFailed and resets both buttons to enabled, blue and default labels before a message
 * is shown.
 */
package com.prilalix.common.ui;

import cn.net.dacaishen.R;

import com.android.volley.Response;

import com.prilalix.common.util.CommonUtils;

import org.json.JSONObject;

/**
 * 获取语音码时的响应监听器
 * 
 */
class VoiceCodeResponseListener implements Response.Listener{
	
	final GetForgetPWDActivity activity;
	
	VoiceCodeResponseListener(GetForgetPWDActivity forgetPWDActivity) {
		this.activity = forgetPWDActivity;
	}

	public void handleResponse(String response) {
		CommonUtils.logMessage("response：" + response);
		// A null body leaves all state untouched.
		if (response != null) {
			try {
				activity.responseJson = new JSONObject(response);
				if (activity.responseJson.has("结果")
						&& "1".equals(activity.responseJson
								.getString("结果"))) {
					activity.showMessage(activity.responseJson
							.getString("结果描述"));
				} else {
					activity.requestFailed = true;
					activity.voiceCodeButton
							.setText(activity.getString(R.string.btn_text_verification_code_voice));
					activity.smsCodeButton.setText("获取");
					activity.smsCodeButton.setEnabled(true);
					activity.voiceCodeButton.setEnabled(true);
					activity.voiceCodeButton
							.setBackgroundResource(R.drawable.button_blue_selector);
					activity.smsCodeButton
							.setBackgroundResource(R.drawable.button_blue_selector);
					activity.showMessage(activity.responseJson
							.getString("结果描述"));
				}

			} catch (Exception e) {
				// Reached on malformed JSON or a missing description. That includes one thrown
				// after the else branch's reset, which is then simply repeated.
				e.printStackTrace();
				activity.requestFailed = true;
				activity.voiceCodeButton
						.setText(activity.getString(R.string.btn_text_verification_code_voice));
				activity.smsCodeButton.setText("获取");
				activity.smsCodeButton.setEnabled(true);
				activity.voiceCodeButton.setEnabled(true);
				activity.voiceCodeButton
						.setBackgroundResource(R.drawable.button_blue_selector);
				activity.smsCodeButton
						.setBackgroundResource(R.drawable.button_blue_selector);
				activity.showMessage("数据异常");
			}

		}
		
	}

	@Override
	public void onResponse(Object arg0) {
		handleResponse((String) arg0);
		
	}

}
