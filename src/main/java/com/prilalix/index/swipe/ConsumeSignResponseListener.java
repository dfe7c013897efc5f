/*
 * Handles the server reply to a signature upload. On a result of "1" it stores the reply in the
 * activity and in preferences keyed by print-data name plus user code, then either re-enables
 * submit and returns to the index screen or goes on to print and submit. Any other result, or a
 * parse error, shows a retry alert whose ConsumeSignRetryCallback keeps the same enableNext
 * choice.
 */
package com.prilalix.index.swipe;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ConsumeSignResponseListener implements Response.Listener {

	final ConsumeSucRsultActivity activity;
	/**
	 * enableNext picks the success path: true re-enables the submit button and returns to the
	 * index screen, false calls printAndSubmit.
	 */
	final boolean enableNext;

	ConsumeSignResponseListener(ConsumeSucRsultActivity owner, boolean next) {
		this.activity = owner;
		this.enableNext = next;
	}

	public void handleSignResponse(String response) {

		CommonUtils.logMessage("手机签名 onResponse：" + response);

		DialogUtils.dismissProgress();

		// Backslashes are removed before parsing, and this stripped text is what gets stored.
		String replaceText = response.replace("\\", "");
		try {
			JSONObject jsonResult = new JSONObject(replaceText);
			if (jsonResult.has("结果")
					&& "1".equals(jsonResult.getString("结果"))) {
				activity.responseText = replaceText;
				activity.autoSubmit = true;
				PrefsUtils.putStringPref(activity, (activity
						.getString(R.string.mpos_print_data) + activity.userCode), replaceText);

				if (enableNext) {
					activity.submitButton.setEnabled(true);
					activity.submitButton
							.setBackgroundResource(R.drawable.button_blue_selector);
					activity.returnToIndex();
				} else {
					activity.printAndSubmit();
				}

			} else {
				DialogUtils.showAlert(activity, "提示", "上传签名失败，请点击“重试”重新上传",
						"重试", "取消",
						new ConsumeSignRetryCallback(this), false);
			}
		} catch (JSONException e) {
			// JSON errors are logged and offer the same retry, and the progress dialog is already
			// closed by then.
			CommonUtils.logMessage("e = " + e.toString());
			e.printStackTrace();
			DialogUtils.showAlert(activity, "提示", "上传签名失败，请点击“重试”重新上传",
					"重试", "取消",
					new ConsumeSignRetryCallback(this), false);
		}
	}

	@Override
	public void onResponse(Object response) {
		handleSignResponse((String) response);
	}
}
