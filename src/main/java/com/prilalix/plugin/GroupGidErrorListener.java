/*
 * Volley error callback for PhotoUploadPlugin's group-id request: it closes the shared progress
 * dialog and shows a short network-failure toast on the plugin's activity.
 */
package com.prilalix.plugin;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.prilalix.common.util.DialogUtils;

class GroupGidErrorListener implements Response.ErrorListener {
	final PhotoUploadPlugin plugin;

	GroupGidErrorListener(PhotoUploadPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		DialogUtils.dismissProgress();
		Toast.makeText(plugin.cordova.getActivity(),"网络请求失败", Toast.LENGTH_SHORT).show();
	}
}
