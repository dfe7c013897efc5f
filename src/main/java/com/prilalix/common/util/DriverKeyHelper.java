/*
 * Keeps driver lookups and key pairs in the local database behind DriverDatabase. queryDriverType
 * maps the first two characters of a driver id to a driver type, using driver_type rows stored for
 * the app version code from CommonUtils. It also stores the highest supported driver version in
 * the static selectedVersion. getSecretKeys and saveSecretKeys read and write one public/private
 * key pair per user request number in num_secret_key.
 */
package com.prilalix.common.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.prilalix.xqd.QDPayPluginApp;
import com.prilalix.xqd.common.db.DriverDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriverKeyHelper {
	
	private static int tVersions[] = {26};
	private static int oVersions[] = {14, 13};
	/**
	 * Written only when queryDriverType finds a match, so a later call that finds none leaves the
	 * earlier value in place; it stays -1 until the first match.
	 */
	public static int selectedVersion = -1;
    /** 根据driver_type表判断驱动类型：o 返回0，t 返回1，否则返回-1 */
    public static int queryDriverType(Context context, final String driverId, DriverDatabase dbAdapter) {
    	int type = -1;

    	if (driverId != null){
            if (driverId.length() >= 2){
                String markStr = driverId.substring(0, 2);
                CommonUtils.logMessage("markStr:" + markStr);

                int[] tmpVersions = new int[0];
                // Only the first row's drivertype decides the type. A value other than o or t
                // leaves type at -1 and tmpVersions empty, so no version can be selected.
                Cursor c = dbAdapter.querySql("driver_type", "drivertype", "type=" + DatabaseUtils.sqlEscapeString(markStr) + " and app_version='"+ CommonUtils.getAppVersionCode(context)+"'");
                if (c != null && c.moveToNext()){
                    String string = c.getString(0);
                    if ("o".equalsIgnoreCase(string)){
                        type = 0;
                        tmpVersions = oVersions;
                    }else if("t".equalsIgnoreCase(string)){
                    	type = 1;
                    	tmpVersions = tVersions;
                    }
                    c.close();
                }else{
                    if (c != null){ c.close(); }
                }
                
                
                List<Integer> versions = new ArrayList<Integer>();
                
                c = dbAdapter.querySql("driver_type", "*", "type=" + DatabaseUtils.sqlEscapeString(markStr) + " and app_version='"+ CommonUtils.getAppVersionCode(context)+"'");
                while (c.moveToNext()) {
					// driverversion must hold an integer string, or parseInt throws
					// NumberFormatException.
					versions.add(Integer.parseInt(c.getString(c.getColumnIndex("driverversion"))));
				}
                c.close();
                
                // Example: type o with rows 13, 26 and 14 sorts to 26, 14, 13; 26 is not in
                // oVersions, so 14 becomes selectedVersion.
                versions = sortDescending(versions);
                
                // 取第一个（最高的）受支持的版本
                boolean found = false;
                for(int i = 0; i < versions.size(); i++) {
            		
	            		for (int j = 0; j < tmpVersions.length; j++) {
	            			
	            			// The Integer from the list is unboxed against the int, so this
	            			// compares values, not references.
	            			if (versions.get(i) == tmpVersions[j]) {
	            				selectedVersion = versions.get(i);
	            				found = true;
	            				break;
	            			}
	            		}
	            		if (found) {
	            			break;
	            		}
                }
                
                if(found){
                	return type;
                }
                
                // Reached only when this call selects no version. It deletes rows left by other
                // app versions.
                dbAdapter.deleteRows("driver_type", "app_version != ?", new String[]{CommonUtils.getAppVersionCode(context) + ""});// 清空app_version不一致的记录
               
            }
        }
        // Returns -1 for a null or one-character id. Otherwise it returns the type from the first
        // query, which can be 0 or 1 even when no version matched.
        return type;
    }
    
    /**
     * Reads only the first row for the request number. Empty strings are skipped, so a one-element
     * result does not tell which key it holds, and with no row the list is empty.
     */
    public static List<String> getSecretKeys(QDPayPluginApp app, String userReqNo) {
    	List<String> keys = new ArrayList<String>();
    	
    	Cursor c = app.getDbAdapter().querySql("num_secret_key", "*", "usereqno=" + DatabaseUtils.sqlEscapeString(userReqNo));
    	
    	if (c.moveToFirst()) {
    		String publicKey = c.getString(c.getColumnIndex("publickey"));
    		if (!"".equals(publicKey)) {
    			keys.add(publicKey);
    		}
    		String privateKey = c.getString(c.getColumnIndex("privatekey"));
    		if (!"".equals(privateKey)) {
    			keys.add(privateKey);
    		}
    	}
    	c.close();
    	
    	return keys;
    }
    
    /**
     * Sorts the given list in place, ascending and then reversed, and returns that same list.
     */
    public static List<Integer> sortDescending(List<Integer> list){
    	
    	Collections.sort(list);
    	Collections.reverse(list);
    	
    	return list;
    }
    
    public static void saveSecretKeys(QDPayPluginApp app, String userReqNo, String publicKey, String privateKey) {
    	
    	DriverDatabase dbAdapter = app.getDbAdapter();
    	
    	int count = dbAdapter.countRows("num_secret_key", "usereqno=" + DatabaseUtils.sqlEscapeString(userReqNo));
    	
    	if (count == 0) {
    		ContentValues values = new ContentValues();
    		values.put("usereqno", userReqNo);
    		values.put("publickey", publicKey);
    		values.put("privatekey", privateKey);
    		dbAdapter.insertRow("num_secret_key", values);
    	} else {
    		
    		// A first save stores the keys as given, even if they are empty, but an existing pair
    		// is updated only when both new keys are non-empty.
    		if ("".equals(publicKey) || "".equals(privateKey)) {
    			return;
    		}
    		
    		ContentValues values = new ContentValues();
    		values.put("publickey", publicKey);
			values.put("privatekey", privateKey);
			dbAdapter.updateRows("num_secret_key", values, "usereqno=?", new String[]{userReqNo});
    	}
    }
}
