/*
 * Handles the server reply to removing one bank row. On a 结果 of "1" it removes the row at the
 * stored position from bankList, shows the empty view once the list is empty, and refreshes the
 * adapter; otherwise it shows 结果描述.
 */
package com.prilalix.index.helppay;

import android.view.View;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class RemoveOrderResponseListener implements Response.Listener<String> {

	final HelpRepayBankListActivity activity; 
	final int position;
	
	RemoveOrderResponseListener(HelpRepayBankListActivity act, int pos) {
		activity = act;
		position = pos;
	}
	
	public void handleResponse(String response) {
		DialogUtils.dismissProgress();
		CommonUtils.logMessage("netHRCreateOrder response：" + response);
		if (response != null) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("结果") && "1".equals(json.getString("结果"))) {
					// The position is the index captured when the listener was built; an index out
					// of range throws and ends in the data error message.
					activity.bankList.remove(position);
					
					if (activity.bankList.size() == 0) {
						activity.emptyView.setVisibility(View.VISIBLE);
					}
					
					activity.bankAdapter.notifyDataSetChanged();
				} else {
					activity.showMessage(json.getString("结果描述"));
				}
			} catch (Exception e) {
				e.printStackTrace();
				activity.showMessage("数据异常");
			}
		}

	}

	@Override
	public void onResponse(String response) {
		handleResponse(response);
	}
	

}
