package com.prilalix.common.net;

import com.prilalix.common.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class HttpFormClient {
	/**
	 * Posts params as a UTF-8 form body. It returns the body only on status 200. It returns "" for
	 * any other status and for any Throwable, so callers cannot tell the two apart.
	 */
	public static String postForm(String urlStr, List<NameValuePair> params) {
		HttpClient client = null;
		try {
			/* 创建HttpClient对象 */
			client = new DefaultHttpClient();
			// 设置超时时间
			HttpParams httpParams = client.getParams();
			// Both values are in milliseconds. The connect wait and each socket read may each
			// block up to 30 s.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					30000/*连接超时*/);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT,
					30000/*socket超时*/);

			/* 创建POST请求 */
			HttpPost request = new HttpPost(urlStr);

			/* post请求一：支持中文 */
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			request.setEntity(requestHttpEntity);

			/* 发送请求给指定服务器，并获取响应内容 */
			HttpResponse httpResponse = client.execute(request);

			/* 判断请求是否成功 */
			int resultCode = httpResponse.getStatusLine().getStatusCode();
			CommonUtils.logMessage("return code :" + resultCode);
			if (resultCode == HttpStatus.SC_OK) {

				/* 解析返回内容 */
				InputStream inputStream = httpResponse.getEntity().getContent();
				// The whole body is buffered before decoding, so a UTF-8 character split across
				// two 1024-byte reads still decodes intact.
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				byte[] bytes = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(bytes)) != -1) {
					outStream.write(bytes, 0, len);
				}
				inputStream.close();

				String response = new String(outStream.toByteArray(), "utf-8");

				CommonUtils.logMessage(response);
				return response;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}

		return "";
	}
}
