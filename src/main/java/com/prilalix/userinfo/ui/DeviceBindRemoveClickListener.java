/*
 * Click handler for the unbind entry of the dialog built by DeviceBindSettingsClickListener. It
 * closes that dialog; for the four device types in Constants, compared without case, it asks
 * DeviceBindActivity for device info at the clicked position, and any other type opens
 * QDWebViewActivity with web type 35 and the parent's params.
 */
package com.prilalix.userinfo.ui;

import android.content.Intent;
import android.view.View;

import com.prilalix.common.util.Constants;
import com.prilalix.common.webview.QDWebViewActivity;

class DeviceBindRemoveClickListener implements View.OnClickListener {

	final DeviceBindSettingsClickListener parent;
	final int position;

	DeviceBindRemoveClickListener(DeviceBindSettingsClickListener parent, int position) {
		this.parent = parent;
		this.position = position;
	}

	@Override
	public void onClick(View arg0) {
		parent.dialog.cancel();
		//已绑定的点击事件
		if (Constants.smallSpiritName.equalsIgnoreCase(parent.deviceType) 
				|| Constants.mposName.equalsIgnoreCase(parent.deviceType) 
				|| Constants.cardReaderProName.equalsIgnoreCase(parent.deviceType)
				|| Constants.cardReaderPlusName.equalsIgnoreCase(parent.deviceType)
				) {
			parent.activity.requestDeviceInfo(position);
			return;
		}
		Intent intent = new Intent(parent.activity, QDWebViewActivity.class);
		intent.putExtra("webtype", 35);
		intent.putExtra("params", parent.params);
		parent.activity.startActivity(intent);
	}

}
