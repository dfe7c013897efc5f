/*
 * Opens the per-device settings dialog for DeviceBindActivity. Each click inflates a fresh layout
 * and wires its set-default and unbind text views to DeviceBindSetDefaultListener and
 * DeviceBindRemoveClickListener. Both handlers read this object's activity, type, params and
 * dialog, and both close that shared dialog.
 */
package com.prilalix.userinfo.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prilalix.common.util.Constants;

import cn.net.dacaishen.R;

class DeviceBindSettingsClickListener implements View.OnClickListener {
	
	final DeviceBindActivity activity;
	final String deviceType;
	final String params;
	final Dialog dialog;
	
	DeviceBindSettingsClickListener(DeviceBindActivity activity, String deviceType, String params, Dialog dialog) {
		this.activity = activity;
		this.deviceType = deviceType;
		this.params = params;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		//设置对话框点击事件  
		int position = v.getId();
		//setContentView布局
		View dvaDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_set_device_default, null);
		// The clicked view's id, read above, is what the unbind handler later receives as its
		// position.
		TextView bindTv = (TextView) dvaDialog.findViewById(R.id.tv_device_bind_set_bind);
		
		TextView otherTv = (TextView) dvaDialog.findViewById(R.id.tv_device_bind_remove_bind);
		
		// Only the four device types from Constants offer set-default; for any other type the
		// entry is hidden but still gets a listener.
		if (Constants.smallSpiritName.equalsIgnoreCase(deviceType)
				|| Constants.mposName.equalsIgnoreCase(deviceType)
				|| Constants.cardReaderProName.equalsIgnoreCase(deviceType)
				|| Constants.cardReaderPlusName.equalsIgnoreCase(deviceType)
				) {
			bindTv.setVisibility(View.VISIBLE);
		} else {
			bindTv.setVisibility(View.GONE);
		}
		
		//设为默认
		bindTv.setOnClickListener(new DeviceBindSetDefaultListener(this));
		//解除绑定
		otherTv.setOnClickListener(new DeviceBindRemoveClickListener(this, position));
		
		dialog.setContentView(dvaDialog);
		dialog.setTitle("\u8bbe\u7f6e");
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
}
