/*
 * Cordova plugin that accepts "checkapp" and "verificationCode" by logging them and returning true
 * without answering the callback. Any other action gets an error message and a false return.
 */
package com.prilalix.plugin;

import com.prilalix.common.util.CommonUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class UtilPlugin extends CordovaPlugin{ 
	private CallbackContext callbackContext;
	
	
		@Override
		public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
				throws JSONException {
			this.callbackContext = callbackContext;
			CommonUtils.logMessage("UtilPlugin:" + action);
			boolean processed=false;

			if("checkapp".equalsIgnoreCase(action)){
				processed=true;
				CommonUtils.logMessage("checkapp");
			}else if("verificationCode".equalsIgnoreCase(action)) {	
				processed=true;
				CommonUtils.logMessage("verificationCode");
			}else{
				// Unknown actions both report an error on the callback and return false.
				callbackContext.error("操作未知");
				processed=false;
			}
		
			return processed;
		}
}
