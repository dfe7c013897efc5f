/*
 * Handles messages for the update screen: -1 closes the device and shows the connect button, 2
 * shows connecting, and 1 and 1000 judge the update from three result codes.
 */
package com.prilalix.index.mpos;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.net.dacaishen.R;

import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

/**
 * 升级消息处理
 *
 */
class UpdateHandler extends Handler {
	
	 MposUpdateConnectActivity activity;

	UpdateHandler(MposUpdateConnectActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			activity.closeBtDevice();
			activity.showConnectButton();
			break;

		case 1:
			// Success needs pubKeyResult + aidResult + g2Result to equal 0: 0+0+0 shows success,
			// while 0+1+0 shows ready.
			if(activity.pubKeyResult+ activity.aidResult + activity.g2Result == 0){
                 activity.showUpdateSuccess();
             }else{
                 activity.showUpdateReady();
             }
			break;

		case 2:
			activity.showConnecting();
			break;

		case 1000:
			DialogUtils.dismissProgress();
			if(activity.pubKeyResult+ activity.aidResult + activity.g2Result == 0){
			    activity.sendUpdateRequest();
			    // Storing an empty string under the update key plus the user code clears the saved
			    // update entry before the device is told to show the result.
			    PrefsUtils.putStringPref(activity,activity.getResources().getString(R.string.mpos_update) + activity.userCode,"");
			    if (activity.btDevice != null) {
			        activity.btDevice.display(1,4, null,null,"    更新成功       请重启设备");
			    }
			    activity.showUpdateSuccess();
			}else{
			    activity.showUpdateFailed();
			    // The retry dialog appears only while a device object exists.
			    if (activity.btDevice != null) {
			        activity.showRetryDialog();
			        activity.btDevice.display(1,4, null,null,"    更新失败       ");
			    }
			}
			break;
		}
	}
}
