/*
 * Serves named JSON strings cached in shared preferences and fetches them from the API when they
 * are missing. Cache definitions come from the cache_list XML resource. getCacheData returns the
 * stored string; if it is empty, it first waits for any load already in flight, then posts the
 * entry's request through requestCacheData and stores the reply with version 1. The static
 * loadStatus table is shared by every instance and by the update threads, and requestCacheData
 * keeps it current for each name. checkCacheVersions posts all cache names, compares the returned
 * versions with each stored "<name>_version", clears stale entries and starts a CacheUpdateThread
 * to refetch each one.
 */
package com.prilalix.common.cache;

import android.content.Context;
import android.content.res.XmlResourceParser;

import cn.net.dacaishen.R;

import com.prilalix.common.net.HttpFormClient;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.Constants;
import com.prilalix.common.util.PrefsUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

//缓存管理类
public class CacheManager {
	/**
	 * Used by checkCacheVersions, and read directly by CacheUpdateThread through manager.context.
	 */
	Context context;
	
	//创建cacheManager
	public CacheManager(Context context) {
		this.context = context;
	}

	//缓存加载状态：-101，加载失败； 0，正在加载； 1，加载成功
	private static Hashtable<String, Integer> loadStatus = new Hashtable<String, Integer>();

	//读取缓存列表
	public static List<CacheEntry> readCacheList(Context context) {
		List<CacheEntry> cacheList = new ArrayList<CacheEntry>();
		XmlResourceParser xpp = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xpp = context.getResources().getXml(R.xml.cache_list);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xpp.getName().equals("item")) {
						CacheEntry cacheEntry = new CacheEntry();
						cacheEntry.setName(xpp.getAttributeValue(null, "type"));
						cacheEntry.setRequest(xpp.getAttributeValue(null, "req"));
						cacheEntry.setUrl(xpp.getAttributeValue(null, "url"));
						cacheList.add(cacheEntry);
					}
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (xpp != null) {
				xpp.close();
			}
		}
		return cacheList;
	}
	
	//拼接请求参数
	public static List<NameValuePair> buildParams(String name, String value) {
		// Builds a one-pair form, e.g. ("req", "x") gives [req=x].
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair nvp = new BasicNameValuePair(name, value);
		params.add(nvp);
		return params;
	}
	
	//获取缓存数据
	public static JSONObject getCacheData(Context context, String name) {
		JSONObject dataResult = new JSONObject();
		String cacheData = PrefsUtils.getStringPref(context, name, "");
		// 判断缓存是否在请求中
		int curCacheStatus = -101;
		if (loadStatus.get(name) != null) {
			curCacheStatus = loadStatus.get(name);
		}
		// Becomes "_code" in the result: it stays 1 unless this call's own fetch leaves the status
		// at -101.
		int loadResove = 1;
		if ("".equals(cacheData)) {
			// Polls once a second while another caller's request for the same name is in progress.
			// An interrupt is only printed, and polling continues.
			while (curCacheStatus == 0) { // 正在请求,等请求完毕
				try {
					Thread.sleep(1000);
					if (loadStatus.get(name) != null) {
						curCacheStatus = loadStatus.get(name);
					} else {
						curCacheStatus = -101;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Preferences are reread only when the other load succeeded; if the value is still
			// empty, the code falls through to its own request.
			if (curCacheStatus == 1) { // 请求成功，重新取一次缓存
				cacheData = PrefsUtils.getStringPref(context, name, "");
			}

			if ("".equals(cacheData)) { // 缓存为空，重新请求缓存数据
				List<CacheEntry> cacheList = readCacheList(context);
				for (CacheEntry cacheEntry : cacheList) {
					// The first entry with a matching name is fetched. If none matches, cacheData
					// stays "" and _code stays 1.
					if (cacheEntry.getName().equals(name)) {
						JSONObject cacheJson = requestCacheData(context, cacheEntry.getRequest(), cacheEntry.getUrl(), cacheEntry.getName());
						// requestCacheData has already set this name's status, so get(name) is
						// non-null here; -101 means the HTTP reply was empty.
						if(loadStatus != null && loadStatus.get(name) == -101){
							loadResove = -101;
						}
						else if (cacheJson != null && !"".equals(cacheJson)) {
							PrefsUtils.putStringPref(context, cacheEntry.getName(), cacheJson.toString());
							PrefsUtils.putIntPref(context, cacheEntry.getName() + "_version", 1);
							loadResove = 1;
						}
						else{
							loadResove = 1;
						}
						// Rereading preferences means an unparseable reply still yields whatever
						// is stored, typically "".
						cacheData = PrefsUtils.getStringPref(context, name, "");
						break;
					}
				}
			}
		}
		try {
			// Example: stored "{...}" gives {"result":"{...}","_code":1}; an empty reply gives
			// {"result":"","_code":-101}.
			dataResult.put("result", cacheData);
			dataResult.put("_code", loadResove);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataResult;
	}

	//请求缓存数据
	public static JSONObject requestCacheData(Context context, String request, String url, String name) {
		JSONObject cacheJson = null;
		// Setting 0 before posting is what makes concurrent getCacheData callers for this name
		// wait.
		loadStatus.put(name, 0); // 正在请求中
		String result = HttpFormClient.postForm(Constants.apiUrl, buildParams("req", request));
		// Any non-empty reply marks the name loaded (1), even when JSON parsing fails and null is
		// returned.
		if (!"".equals(result)) {
			try {
				cacheJson = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadStatus.put(name, 1); // 请求完毕
		} else { // 网络连接异常
			loadStatus.put(name, -101); // 请求失败
		}
		return cacheJson;
	}

	//清除缓存数据
	public static void clearCache(Context context, String name) {
		// An empty value makes the next getCacheData refetch. Version 0 makes checkCacheVersions
		// treat the entry as stale against any higher server version.
		PrefsUtils.putStringPref(context, name, "");
		PrefsUtils.putIntPref(context, name + "_version", 0);
	}
	
	//检测缓存版本信息，缓存同步接口
	public void checkCacheVersions() {

		List<CacheEntry> cacheList = readCacheList(context);

		// With no definitions, no sync request is sent.
		if (cacheList.size() < 1) {
			return;
		}

		JSONObject resultJson;
		JSONObject request = new JSONObject();
		StringBuffer cacheNames = new StringBuffer();
		try {
			for (CacheEntry entry : cacheList) {
				// Names are joined with a trailing separator, e.g. "a|b|".
				cacheNames.append(entry.getName() + "|");
			}
			request.put("schema", "personal");
			request.put("type", "检查缓存数据同步接口");
			request.put("@appid", "YOUR_APP_ID");
			request.put("@cache_names", cacheNames);
			request.put("@rescode", "?");
			request.put("@resmsg", "?");
			request.put("@res_list", "@@1");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Goes through requestCacheData under the status key "checkCacheVersion", so it also
		// updates loadStatus.
		resultJson = requestCacheData(context, request.toString(), Constants.apiUrl, "checkCacheVersion");
		if (!"".equals(resultJson) && resultJson != null) {
			try {
				// Only rescode "1" is processed; res_list is read as a JSON array string of
				// objects with name and version.
				if (resultJson.has("rescode") && "1".equals(resultJson.getString("rescode"))) {
					CommonUtils.logMessage("resultJson.getString:" + resultJson.toString());
					String resList = resultJson.getString("res_list");
					
					JSONArray jsonArray = new JSONArray(resList);
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonAt = jsonArray.getJSONObject(i);
						String cacheName = jsonAt.getString("name")+"_version";
						CommonUtils.logMessage("name_version"+cacheName);
						
						//判断是否需要更新
						if(PrefsUtils.getIntPref(context, cacheName, 0) < jsonAt.getInt("version") || "".equals(PrefsUtils.getStringPref(context, jsonAt.getString("name"), ""))){
							CommonUtils.logMessage("需要更新");
						}
						else{
							CommonUtils.logMessage("不需要更新");
							continue;
						}
						
						for (CacheEntry entry : cacheList) {
							// Matching ignores case; server names with no local entry are skipped.
							if (jsonAt.getString("name").equalsIgnoreCase(entry.getName())) {
								//设置数据为空、版本号为0的，等最新版本的数据来了之后再做缓存
								PrefsUtils.putStringPref(context, entry.getName(), "");
								// While the thread refetches, getCacheData for this name finds
								// empty data and either waits on the status or issues its own
								// request.
								PrefsUtils.putIntPref(context, entry.getName() + "_version", 0);
								updateCache(entry, jsonAt.getInt("version"));
								break;
							}
						}
					}
				}
			} catch (Throwable e) {
				// Any JSON error here stops processing of the remaining res_list items.
				e.printStackTrace();
			}
			CommonUtils.logMessage("resultJson"+resultJson.toString());
		}else{
			CommonUtils.logMessage("请求失败");
		}
	}
	
	//缓存更新
	public void updateCache(CacheEntry cacheEntry, int version){
		// Each call starts a separate thread; nothing limits how many run at once.
		CacheUpdateThread cacheThread = new CacheUpdateThread(this, cacheEntry, version);
		cacheThread.start();
	}
}
