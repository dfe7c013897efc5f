/*
 * Fetches one byte range of a URL into a file at that range's offset, reporting to a
 * DownloadListener. download runs the whole request synchronously on its caller's thread; cancel,
 * called from elsewhere, drops the listener and then aborts the current request, so the abort
 * reports no error.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.util.CommonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class RangeDownloader {
	private String url = "";
	private long startPosition = 0;
	private long endPosition = 0;
	private DownloadListener listener;
	private File file = null;
	private boolean supportsRange = true;
	/**
	 * Volatile because cancel reads it from a different thread than the one running download.
	 */
	private volatile HttpGet request = null;
	private Context context;
	
	/**
	 * @param url			下载地址
	 * @param startPosition 开始位置
	 * @param endPosition 	结束位置
	 * @param file 			输出文件
	 * @param isRange 		是否支持分块下载
	 * @param cx			上下文
	 */
	public RangeDownloader(String url, long startPosition, long endPosition, File file, boolean isRange , Context cx) {
		this.url = url;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.file = file;
		this.supportsRange = isRange;
		this.context=cx;
	}
	
	public void download(){
		HttpResponse response = null;
		
		RandomAccessFile oSavedFile = null;
		
		CommonUtils.logMessage("开始下载 "+"startPosition："+startPosition+"  end:"+endPosition);
		if(url!=null && !"".equals(url)){
			HttpClientFactory httpClientFactory = new HttpClientFactory();
			HttpClient client = httpClientFactory.createClient(context);
			
	    	try {
	    		request = new HttpGet(url);
	    		if(supportsRange){
	    			// endPosition is exclusive: start 0 and end 1024 send bytes=0-1023.
	    			request.addHeader("Range","bytes=" + startPosition + "-" + (endPosition-1));
	    		}
				response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				CommonUtils.logMessage("isRange:"+supportsRange);
				CommonUtils.logMessage("statusCode:"+statusCode);
				// A 200 is accepted only when no range was requested, because a 200 carries the
				// whole body rather than the asked range.
				if (statusCode == HttpStatus.SC_PARTIAL_CONTENT || (statusCode == HttpStatus.SC_OK && !supportsRange)) {
					System.out.print("real download");
					InputStream is = response.getEntity().getContent();
					oSavedFile = new RandomAccessFile(this.file, "rw");
					CommonUtils.logMessage("seek：" + startPosition);
					// rw mode creates the file if absent, and writing from startPosition leaves
					// the file's other bytes in place.
					oSavedFile.seek(startPosition);
					int nRead;
					byte[] b = new byte[10*1024];
					while ((nRead = is.read(b, 0, b.length)) > 0) {
						oSavedFile.write(b, 0, nRead);
						if (listener != null) {
							// Reports the bytes in this chunk, at most 10240, not a running total.
							listener.onProgress(nRead);
						}
					}
					oSavedFile.close();
					CommonUtils.logMessage("下载完成");
					if (listener != null) {
						listener.onComplete();
					}
				} else{
					CommonUtils.logMessage("网络连接异常");
					if (listener != null) {
						listener.onError("网络访问异常");
					}
				}
				request.abort();
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					// Any exception lands here; once cancel has cleared the listener, nothing is
					// reported.
					listener.onError("");
				}
			} finally {
				try {
	    			// A second close after the success path is harmless; the connection manager is
	    			// shut down on every path through the try.
	    			if(oSavedFile!=null)oSavedFile.close();
	    			client.getConnectionManager().shutdown();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}else{
			if (listener != null) {
				listener.onError("下载地址不能为空");
			}
		}
	}
	
	public void setListener(DownloadListener listener) {
		this.listener = listener;
	}
	
	public void cancel() {
		try {
			HttpGet current = request;
			if (current != null) {
				this.listener = null;
				current.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
