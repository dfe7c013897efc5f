/*
 * Saves a signature-upload reply whose 结果 is "1" under the print-data key plus the payee number,
 * replacing any earlier entry for that payee.
 */
package com.prilalix.index.mpos;

import cn.net.dacaishen.R;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传签名结果
 */
class SignResponseListener implements Response.Listener<String> {
  
	TransactionService service;

	 SignResponseListener(TransactionService service) {
        super();
       this.service = service;
  }

  public void handleSignResponse(String response) {
    CommonUtils.logMessage("Mpos 上传签名 response：" + response);
    try {
      JSONObject json = new JSONObject(response);
      if (json.has("结果") && "1".equals(json.getString("结果"))) {
        PrefsUtils.putStringPref(service, service.getString(R.string.mpos_print_data) + service.payeeNo, response);
      } 
    } catch (JSONException e) {
      // A reply that is not valid JSON is only logged, and nothing is stored.
      e.printStackTrace();
    } 
  }

  @Override
  public void onResponse(String s) {
    handleSignResponse(s);
  }
}
