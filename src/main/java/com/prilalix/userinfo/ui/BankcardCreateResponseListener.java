/*
 * Parses the Volley string response to a bank card creation request as JSON; on the escaped
 * success value the activity sends its result and finishes, otherwise it shows the response's
 * description text.
 */
package com.prilalix.userinfo.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

class BankcardCreateResponseListener implements Response.Listener<String> {
	
	final BankcardNoInputActivity activity;
	
	BankcardCreateResponseListener(BankcardNoInputActivity activity) {
		this.activity = activity;
	}

	public void onResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("\u94f6\u884c\u8d26\u53f7_\u521b\u5efa_v2: response = " + response);
		if (null != response) {
			try {
				JSONObject obj = new JSONObject(response);
				
				// A missing result key also takes the else branch, where a missing description key
				// throws and ends in the toast.
				if (obj.has("\u7ed3\u679c") && "\u6210\u529f".equals(obj.getString("\u7ed3\u679c"))) {
					activity.sendResultAndFinish();
				} else {
					activity.showMessage(obj.getString("\u7ed3\u679c\u63cf\u8ff0"));
				}
				
			} catch (JSONException e) {
				CommonUtils.logMessage("e= " + e.toString());
				Toast.makeText(activity.getActivityContext(), e.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
