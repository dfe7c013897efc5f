/*
 * Volley success callback for PhotoUploadPlugin's group-id request: it closes the progress dialog,
 * logs the raw body and parses it as JSON. When the "结果_new" field equals "1" the whole object
 * goes to PhotoUploadPlugin.saveGroupGid; otherwise the "结果_new" description field is shown as a
 * toast.
 */
package com.prilalix.plugin;

import android.widget.Toast;

import com.android.volley.Response;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;

import org.json.JSONObject;

class GroupGidListener implements Response.Listener<String>{
	final PhotoUploadPlugin plugin;

	GroupGidListener(PhotoUploadPlugin plugin) {
	this.plugin = plugin;
	}

	public void handleGroupGidResponse(String response)
	{
	DialogUtils.dismissProgress();
	CommonUtils.logMessage("getGroupGid response："+ response);
	// A null body is ignored once the dialog is closed; parse errors and a missing description
	// field are only printed to the log.
	if (response != null)
		try
		{
		JSONObject jsonObject = new JSONObject(response);
		if ((jsonObject.has("结果_new")) && ("1".equals(jsonObject.getString("结果_new"))))
		{
			plugin.saveGroupGid(jsonObject);
		}
		else
		{
			String erroMsg = jsonObject.getString("结果描述_new");

			Toast.makeText(plugin.cordova.getActivity(),erroMsg, Toast.LENGTH_SHORT).show();
		}
		}
		
		catch (Exception e)
		{
		e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String response)
	{
	handleGroupGidResponse((String)response);
	}
}
