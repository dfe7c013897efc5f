/*
 * Cordova plugin that answers only "available_url", returning Constants.apiUrl as the success
 * string; every other action goes to CordovaPlugin.execute, and its return value is passed back as
 * whether the action was handled.
 */
package com.prilalix.plugin;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ShellNetProxy extends CordovaPlugin{ 
	
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		CommonUtils.logMessage("ShellNetProxy:" + action);
		boolean processed=false;

		if("available_url".equalsIgnoreCase(action)){
			processed=true;
			callbackContext.success(Constants.apiUrl);
		} else {
		processed=super.execute(action, args, callbackContext);
		}
		return processed;
	}
	
}
