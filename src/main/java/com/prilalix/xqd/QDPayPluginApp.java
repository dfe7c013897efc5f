/*
 * Application class that opens the local database and starts the push and crash-report SDKs
 * whenever a process starts. It sets up the RongIM messaging stack only in the main app process or
 * the io.rong.push process. It also holds objects shared across the app: the database adapter, a
 * two-thread executor, a Hashtable named uploadHash and a terminal type string. Each has a getter
 * and a setter.
 */
package com.prilalix.xqd;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;

import com.prilalix.userinfo.customer.ConversationBehaviorHandler;
import com.prilalix.userinfo.customer.RongProviderManager;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.xqd.common.db.DriverDatabase;
import com.tencent.bugly.crashreport.CrashReport;

import io.rong.imkit.RongIM;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QDPayPluginApp extends Application {
	private DriverDatabase dbAdapter;
	private static final int DB_VERSION =4;  
	 
	private String currentTerminalType;
	
	 /**
	  * The pool is created with the Application object and has two worker threads. Only setPool
	  * replaces it.
	  */
	 private ExecutorService pool = Executors.newFixedThreadPool(2);
	 /**
	  * Hashtable synchronizes each individual method call.
	  */
	 public Hashtable<String, String> uploadHash = new Hashtable<String, String>();

	 /*
	  * 获取当前进程名
	  */
	 public static String getCurProcessName(Context context) {
	     // Finds this process's name by matching its pid among the running app processes. It
	     // returns null if none matches.
	     int pid = android.os.Process.myPid();
	     CommonUtils.logMessage("pid:"+pid);
	     ActivityManager activityManager = (ActivityManager) context
	             .getSystemService(Context.ACTIVITY_SERVICE);
	     for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
	             .getRunningAppProcesses()) {
	         if (appProcess.pid == pid) {
	         	CommonUtils.logMessage("appProcess.processName:"+appProcess.processName);
	             return appProcess.processName;
	         }
	     }
	     return null;
	 }

	public String getCurrentTerminalType() {
		return currentTerminalType;
	}
    
	public DriverDatabase getDbAdapter() {
		return dbAdapter;
	}

	public ExecutorService getPool() {
		return pool;
	}

	public Hashtable<String, String> getUploadHash() {
		return uploadHash;
	}

	@Override
    public void onCreate() {
        dbAdapter = new DriverDatabase();
        // Opens the database named qd_plugin_info at DB_VERSION, currently 4, before the SDKs
        // start.
        dbAdapter.open(this, "qd_plugin_info", DB_VERSION);
        setDbAdapter(dbAdapter);
		PushManager.getInstance().initialize(this.getApplicationContext());
		CrashReport.initCrashReport(getApplicationContext(),
				"YOUR_BUGLY_APP_ID", true);

		// Application.onCreate runs once in each of the app's processes. This name check limits
		// RongIM and its handlers to the main process and the io.rong.push process.
		if ("cn.net.dacaishen".equals(getCurProcessName(getApplicationContext()))||("io.rong.push").equals(getCurProcessName(getApplicationContext()))) {
			/** 
			 * 融云IM初始化
			 */
			RongIM.init(this);
			ConversationBehaviorHandler.init(this);
			RongProviderManager.init(this);
			
			if ("io.rong.app".equals(getCurProcessName(getApplicationContext())))  {
				
			}
		}
    }

	public void setCurrentTerminalType(String currentTerminalType) {
		this.currentTerminalType = currentTerminalType;
	}

	public void setDbAdapter(DriverDatabase dbAdapter) {
		this.dbAdapter = dbAdapter;
	}
	
	public void setPool(ExecutorService pool) {
		this.pool = pool;
	}
	
	public void setUploadHash(Hashtable<String, String> uploadHash) {
		this.uploadHash = uploadHash;
	}


}
