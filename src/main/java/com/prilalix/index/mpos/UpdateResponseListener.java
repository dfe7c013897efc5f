/*
 * Handles the update-check reply. When 升级列表 is a non-empty array, it tags the reply with the
 * current serial number, saves it under the update key plus the payee number, and starts a thread
 * that calls checkMposUpdate.
 */
package com.prilalix.index.mpos;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

/**
 * 升级检测的回调函数
 *
 */
class UpdateResponseListener implements Response.Listener<String> {
	
	TransactionService service;

	UpdateResponseListener(TransactionService service) {
		super();
		this.service = service;
	}

	public void handleUpdateResponse(String response) {
		CommonUtils.logMessage("response：" + response);
		if (response != null) {
			try {
				JSONObject updateJson = new JSONObject(response);
				// A missing or empty list, a null reply or a parse error leaves preferences
				// untouched and starts nothing.
				if (updateJson.has("升级列表") && updateJson.getJSONArray("升级列表").length() > 0) {
					updateJson.put("currentSn", service.currentSn);
					CommonUtils.logMessage("-----------********存储");
					PrefsUtils.putStringPref(service,service.getResources().getString(R.string.mpos_update) + service.payeeNo, updateJson.toString());
					new UpdateThread(this).start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResponse(String s) {
		handleUpdateResponse(s);
	}

}
