/*
 * Refetches one cache entry on a background thread. It posts the entry's request via
 * CacheManager.requestCacheData; on a non-null result, it stores the JSON under the entry's name
 * and the server version under "<name>_version".
 */
package com.prilalix.common.cache;

import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;

import org.json.JSONObject;

class CacheUpdateThread extends Thread{
	
	final CacheManager manager;
	final CacheEntry entry;
	final int version;
	
	CacheUpdateThread(CacheManager manager, CacheEntry entry, int version){
		this.manager = manager;
		this.entry = entry;
		this.version = version;
	}
	
	@Override
	public void run(){
		JSONObject cacheResult = CacheManager.requestCacheData(manager.context, entry.getRequest(), Constants.apiUrl, entry.getName());
		if(cacheResult != null && !"".equals(cacheResult)){
			PrefsUtils.putStringPref(manager.context, entry.getName(), cacheResult.toString());
			PrefsUtils.putIntPref(manager.context, entry.getName() + "_version", version);
		}
	}

}
