package com.prilalix.userinfo.ui;

/**
 * 设备详情 of an mPOS row in the device list: the same detail as the other devices.
 */
public class MPOSDetailActivity extends DeviceBindDetailActivity {
}
