package com.prilalix.common.net;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {

	/**
	 * Prefers url1 and probes url2 only if url1 fails. Returns "" when neither answers, after up
	 * to two 4 s connect and read timeouts.
	 */
	public static String chooseValidUrl(String url1, String url2) {
		String url = url1;

		if (!isUrlReachable(url1)) {
			if (isUrlReachable(url2)) {
				url = url2;
			} else {
				url = "";
			}
		}

		return url;
	}

	/**
	 * 判断url是否网络通畅
	 */
	private static boolean isUrlReachable(String url) {
		boolean reachable = false;
		HttpURLConnection conn = null;
		try {
			Log.d("netcheck", "checkHostValid:");
			URL myUrl = new URL(url);
			conn = (HttpURLConnection) myUrl.openConnection();
			conn.setConnectTimeout(4* 1000);
			conn.setReadTimeout(4* 1000);
			conn.setRequestMethod("GET");
			conn.connect();
			Log.d("netcheck", "conn.getResponseCode() :"
					+ conn.getResponseCode());

			// Only exactly 200 counts as reachable; any other status, even another 2xx, does not.
			if (conn.getResponseCode() != 200) {
				System.out.println("网络错误异常！!!!");
			}
			else
			{
				reachable = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("netcheck", "conn.getResponseCode() :"
					+ e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return reachable;
	}
}
