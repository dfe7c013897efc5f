/*
 * Click handler for RootPlugin's phone-number chooser: it closes the plugin's dialog, takes the
 * clicked entry from choices by its index, and sends it with a success message through the
 * plugin's stored callbackContext.
 */
package com.prilalix.plugin;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

class PhoneChoiceListener implements DialogInterface.OnClickListener {
	final RootPlugin plugin;
	final String[] choices;
	PhoneChoiceListener(RootPlugin p, String[] choices) {
		plugin = p;
		this.choices = choices;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int which) {
		plugin.dialog.dismiss();
		String phoneNum = choices[which];
		JSONObject json = new JSONObject();
		try {
			json.put("phoneNumber", phoneNum);
			json.put("_message", "成功");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	            plugin.callbackContext.success(json);
	}
}
