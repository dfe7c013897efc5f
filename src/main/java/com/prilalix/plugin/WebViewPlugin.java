/*
 * Cordova plugin with two actions that end the current activity: "close" only finishes it, while
 * "loginTimeoutClose" first clears saved user data and starts the login screen. Both then report
 * success. Other actions return false without using the callback, so Cordova treats them as
 * invalid actions.
 */
package com.prilalix.plugin;

import android.content.Intent;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.userinfo.login.ui.LoginActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * WebView相关控制插件
 */
public class WebViewPlugin extends CordovaPlugin{ 
	
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
			throws JSONException {
		boolean handled = true;
		CommonUtils.logMessage("WebViewPlugin action = " + action);
		if ("close".equalsIgnoreCase(action)) {
			cordova.getActivity().finish();
			callbackContext.success();
		} else if("loginTimeoutClose".equalsIgnoreCase(action)) {	//登录超时关闭
			CommonUtils.clearUserInfo(cordova.getActivity());
			Intent intent = new Intent(cordova.getActivity(), LoginActivity.class);
			cordova.getActivity().startActivity(intent);
			cordova.getActivity().finish();
			callbackContext.success();
		} else {
			handled = false;
		}
		
		return handled;
	}
}
