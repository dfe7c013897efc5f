/*
 * Runs Baidu location updates through one shared helper. startLocation creates a LocationClient
 * that asks for high-accuracy fixes every second with address info, registers a LocationReceiver
 * that reports to the given handlers, and starts a LocationStopThread. A session ends either when
 * the receiver gets a successful fix or when the stop thread fires after five minutes; both call
 * stopLocation, which clears the client so the next start builds a new one.
 */
package com.prilalix.common.location;

import android.content.Context;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.prilalix.common.util.CommonUtils;

//位置助手，百度SDK定位
public class LocationHelper {

	private LocationClient client = null;
	private BDLocationListener listener = null;
	BDLocation lastLocation = null;
	public static LocationHelper instance;

	/**
	 * Lazily creates the single instance on its first call.
	 */
	public static LocationHelper getInstance() {
		if (instance == null)
			instance = new LocationHelper();
		return instance;
	}
	
	public void startLocation(final Context context, final Handler... locationHandlers){
		CommonUtils.logMessage("*******startBaiduLocation");

		CommonUtils.logWithTag("haha", "*******startBaiduLocation");

		// If a client is already running, the call only logs, and the handlers passed this time
		// are ignored.
		if (client != null && client.isStarted()) {
			CommonUtils.logMessage("*******mLocationClient" + client);
		}else {  
			client = new LocationClient(context);  // 声明LocationClient类
			
		    LocationClientOption option = new LocationClientOption();
		 
		    option.setOpenGps(true); // 是否打开GPS
		    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式. 高精度
		    option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		    option.setProdName("qd"); // 设置产品线名称。
		    option.setScanSpan(1000);  //设置定时定位的时间间隔。单位ms
		    option.setNeedDeviceDirect(false);  // 设置是否需要设备方向结果
		    option.setIsNeedAddress(true);  // 设置是否需要地址信息
		    
		    option.setTimeOut(600000);
		    client.setLocOption(option);
		    
		    listener = new LocationReceiver(this, locationHandlers, context);
			client.registerLocationListener(listener); // 注册定位监听
			
			client.start();

			// The five-minute stop thread starts with every client, so that one that gets no
			// usable fix stops all the same.
			// 5分钟后停止定位
			new LocationStopThread(this).start();
		}
	}
	
	public LocationClient getClient() {
		return client;
	}

	//获取最后的位置
	public BDLocation getLastLocation() {
		return lastLocation;
	}

	//停止定位
	public void stopLocation() {
		CommonUtils.logMessage("*******stopBaiduLocation");

		if (client != null) {
			try {
				client.stop();
				if (listener != null)
					client.unRegisterLocationListener(listener);
				// Clearing the client lets the next startLocation build a fresh one; exceptions
				// while stopping are swallowed.
				client = null;
			} catch (Exception e) {
			}
		}
	}
}
