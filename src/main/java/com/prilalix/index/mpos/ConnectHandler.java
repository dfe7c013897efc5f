/*
 * Handler that maps message codes posted to the connect screen to UI and service actions on the
 * looper it was built with. Codes 9, -3, 8, 4 and 5 each stop the transaction service before they
 * change or leave the screen. Code 3 starts the service, and unknown codes are ignored.
 */
package com.prilalix.index.mpos;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

class ConnectHandler extends Handler {
	
	 MposConnectActivity activity;

	ConnectHandler(MposConnectActivity activity, Looper looper) {
		
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		
		case 1:
		     activity.showConnectSuccess();
		     break;
		case -1:
		    activity.showConnectFail();
		    break;
		case 2:
               activity.showConnecting();
               break;
		case 9:
		  activity.showToast("蓝牙已经关闭");
		  activity.stopTransactionService();
		  activity.showConnectFail();
		  break;
		case 3:
			activity.startTransactionService();
			break;
			
		case 8:
		  activity.stopTransactionService();
		  activity.returnResponseAndFinish();
		  break;
		  
		case -3:
	      activity.showToast("蓝牙打开失败，请重启蓝牙或者手机");
	      activity.stopTransactionService();
	      activity.showConnectFail();
	      break;
		
		case 4:
	      activity.stopTransactionService();
	      activity.returnResult();
	      break;
		
		case 12:
		  activity.showToast("连接失败，正在尝试重新连接");
		  break;
		case 5:
	      activity.stopTransactionService();
	      activity.cancelAndReturn();
	      break;
	      
      case 6:
	       // Code 6 shows the repay record only when the request type is 601, and does nothing
	       // otherwise.
	       if(activity.reqType==601){
	           activity.showRepayRecord(false);
	       }
	       break;
	       
      case 7:
          activity.retryConnect();
          break;
	      
      case 10:
          // Code 10 reads the static connectType: "1" hides the consume detail layout, "2" shows
          // the repay record, and any other value does nothing.
          if("1".equals(MposConnectActivity.connectType)){
              activity.consumeDetailLayout.setVisibility(View.GONE);
          }else if("2".equals(MposConnectActivity.connectType)){
              activity.showRepayRecord(true);
          }
          break;
          
      case -4:
          activity.showConnectFail();
          break;
          
		}
	}
}
