package com.prilalix.userinfo.model;

import android.view.View;

/**
 * 绑定设备列表中的一项: 列表行视图与该设备的绑定时间、编号、类型和用户备注
 */
public class DeviceBindItem {
	private View view;
	private String bindTime;
	private String deviceNumber;
	private String deviceType;
	private String remark;

	public DeviceBindItem(View view, String bindTime, String deviceNumber,
			String deviceType, String remark) {
		this.view = view;
		this.bindTime = bindTime;
		this.deviceNumber = deviceNumber;
		this.deviceType = deviceType;
		this.remark = remark;
	}

	public String getDeviceNumber() {
		return deviceNumber;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getRemark() {
		return remark;
	}
}
