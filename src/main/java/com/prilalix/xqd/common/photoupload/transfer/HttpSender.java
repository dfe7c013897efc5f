/*
 * Process-wide HTTP helper, created lazily by the first getInstance call, that POSTs a prebuilt
 * multipart body and returns the whole response body as bytes. It returns null for a URL whose
 * protocol is not http or https and for any exception, including HTTP error statuses, so callers
 * see a single null for every kind of failure.
 */
package com.prilalix.xqd.common.photoupload.transfer;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

/**
 * HTTP请求封装
 */
public class HttpSender {
	private static HttpSender instance;

	public static HttpSender getInstance() {
		if (instance == null) {
			instance = new HttpSender();
		}
		return instance;
	}

	private HttpSender() {
	}

	/**
	 * Only net type 1 yields an HTTP proxy; every other value returns null.
	 */
	private Proxy createProxy(int net) {
		Proxy proxy = null;
		switch (net) {
		case 1:
			InetSocketAddress proxyAddr = new InetSocketAddress("10.0.0.172", 80);
			proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
		}
		return proxy;
	}

	public byte[] post(byte[] data, String url, int netType) {
		HttpURLConnection conn = null;

		try {
			URL u = new URL(url);
			// Android 2.2以下版本关闭http keep-alive
			if (Build.VERSION.SDK_INT < 8) {
				System.setProperty("http.keepAlive", "false");
			}
			if (u.getProtocol().equalsIgnoreCase("http") || u.getProtocol().equalsIgnoreCase("https")) {
				if (netType != 0) {
					conn = (HttpURLConnection) u.openConnection(createProxy(netType));
				} else {
					conn = (HttpURLConnection) u.openConnection();
				}

				conn.setRequestMethod("POST");
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestProperty("connection", "Keep-Alive");
				// This boundary must match the one MultipartForm.encode writes between parts, or
				// the server cannot split the body.
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=----------appformfield");
				OutputStream outStream = conn.getOutputStream();
				outStream.write(data);
				outStream.flush();

				// HttpURLConnection throws IOException here for error statuses such as 404 or 500,
				// which the catches turn into a null result.
				InputStream usertojavaisr = conn.getInputStream();
				ByteArrayOutputStream outs = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = usertojavaisr.read(buffer)) != -1) {
					outs.write(buffer, 0, len);
				}

				// 关闭输入输出流
				usertojavaisr.close();
				outs.close();
				return outs.toByteArray();
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This also runs after the return above, by which time the response bytes have already
			// been copied out.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
}
