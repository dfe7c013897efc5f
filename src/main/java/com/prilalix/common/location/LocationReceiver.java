/*
 * Handles each Baidu location callback. It records the location as the helper's last location and
 * writes a readable summary to preferences under the key "1234". With handlers, handlers[0] gets
 * message 0 for every non-null location and message 1 for a successful fix. A successful GPS,
 * cached, offline or network fix also stores the current time under the location_lastest_time
 * preference key and stops the helper's client.
 */
package com.prilalix.common.location;

import android.content.Context;
import android.os.Handler;

import cn.net.dacaishen.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

//位置接收者
class LocationReceiver implements BDLocationListener {
	
	final LocationHelper helper;
	/**
	 * Only the first handler is ever used; the varargs array may be empty, which the length checks
	 * allow.
	 */
	final Handler[] handlers;
	final Context context;
	
	LocationReceiver(LocationHelper helper, Handler[] locationHandlers, Context context){
		this.helper = helper;
		this.handlers = locationHandlers;
		this.context = context;
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		CommonUtils.logWithTag("haha", "*******BaiduLocationApiDem"+" location"+ "=" + location);

		if (location != null) {

			// Message 0 is sent before the type is examined, so it also fires for failed fixes.
			if (handlers.length > 0)
				handlers[0].sendEmptyMessage(0);

			// This is stored even for failure types, so getLastLocation may return a failed
			// result.
			helper.lastLocation = location;
			
			int locType = location.getLocType();
			
			// Speed, satellites, altitude and direction are added only for GPS fixes; network
			// fixes add address and operator instead.
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());//61 ： GPS定位结果，GPS定位成功；161： 网络定位结果，网络定位成功；167： 服务端网络定位失败，请将error code及imei，大体定位时间反馈给loc-bugs@baidu.com；63： 网络不同导致定位失败，请检查网络是否通畅；62： 无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机
			sb.append("\nlatitude : ");//纬度
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");//经度
			sb.append(location.getLongitude());
			sb.append("\nradius : ");//半径
			sb.append(location.getRadius());
			if (location.getLocType() == BDLocation.TypeGpsLocation){
				sb.append("\nspeed : ");
				sb.append(location.getSpeed());
				sb.append("\nsatellite : ");
				sb.append(location.getSatelliteNumber());
				sb.append("\nheight : ");
				sb.append(location.getAltitude());
				sb.append("\ndirection : ");
				sb.append(location.getDirection());
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				sb.append("\ndescribe : ");
				sb.append("gps定位成功");
 
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				sb.append("\naddr : ");
				sb.append(location.getAddrStr());
				//运营商信息
				sb.append("\noperationers : ");
				sb.append(location.getOperators());
				sb.append("\ndescribe : ");
				sb.append("网络定位成功");
			} else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
				sb.append("\ndescribe : ");
				sb.append("离线定位成功，离线定位结果也是有效的");
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
			}
			sb.append("\nlocationdescribe : ");

			CommonUtils.logWithTag("haha", "*******BaiduLocationApiDem"+sb.toString());
			PrefsUtils.putStringPref(context, "1234", sb.toString());
			
			// Server, network and criteria errors are not treated as success, so the client keeps
			// running until a good fix arrives or the stop thread fires.
			if(locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeCacheLocation || locType == BDLocation.TypeOffLineLocation ||
					locType == BDLocation.TypeNetWorkLocation){
				//定位成功时，通知调用者，记录时间并停止定位
				if (handlers.length > 0)
					handlers[0].sendEmptyMessage(1);

				// Stored as milliseconds since the epoch.
				PrefsUtils.putLongPref(context, context.getString(R.string.location_lastest_time), System.currentTimeMillis());
				helper.stopLocation();
			}
		}
	}
}
