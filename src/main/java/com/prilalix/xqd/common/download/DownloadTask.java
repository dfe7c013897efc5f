/*
 * Downloads a URL into a local file in consecutive byte ranges, each handled by a new
 * RangeDownloader that reports back to this task. start sends HEAD requests to learn the size and
 * whether the server supports ranges. It then picks the first range, either from zero or from a
 * byte count saved in preferences, and prepareFile sizes the file and launches that range. Each
 * onComplete moves the window forward by blockSize until endOffset reaches contentLength, then
 * clears the saved count and notifies the listener. onProgress adds up the bytes, saves the total
 * and passes it on.
 */
package com.prilalix.xqd.common.download;

import android.content.Context;

import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.PrefsUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;

/**
 * 下载任务管理器
 */
public class DownloadTask implements DownloadListener {

	private String url = "";
	private String localPath = "";
	private RangeDownloader downloadThread;

	private boolean supportsResume = false;
	private long contentLength = 0;
	private long receivedLength;

	private Context context;
	/**
	 * Range size of 100,000 bytes, used only when the server answers range requests with 206.
	 */
	private final long chunkSize = 100 * 1000;
	/**
	 * start sets this to contentLength when ranges are unsupported, so the whole file becomes one
	 * range.
	 */
	private long blockSize = chunkSize;
	private long startOffset;
	private long endOffset;
	private File localFile;

	private CountingDownloadListener listener;

	private boolean resumeEnabled;

	/**
	 * Running byte total. It is seeded from the saved preference on resume and written back after
	 * every increment, so it is also the offset the next resume starts from.
	 */
	private long downloadedBytes;
	public DownloadTask(String url, String localPath) {
		this.receivedLength = 0;
		this.startOffset = 0;
		// Provisional value only; start recomputes both offsets before the first range is
		// launched.
		this.endOffset = blockSize;
		this.resumeEnabled = false;
		this.downloadedBytes = 0;
		this.url = url;
		this.localPath = localPath;
	}

	private void startThread(File file, long start, long end) {
		// Each range gets a fresh downloader; the earlier one is dropped once cancel has been
		// called on it.
		downloadThread = new RangeDownloader(url, start, end, file,
				supportsResume, context);
		// Progress, completion and errors from the range come back through this task's listener
		// methods.
		downloadThread.setListener(this);
		downloadThread.download();
	}

	/*
	 * 判断是否支持断点下载,获取下载大小
	 */
	private void probeServer(HttpClient httpClient) throws IOException,
			ClientProtocolException, Exception {

		CommonUtils.logMessage("下载地址" + this.url + ">>>>>");
		HttpHead headRequest = new HttpHead(url);
		HttpResponse response = httpClient.execute(headRequest);
		int statusCode = response.getStatusLine().getStatusCode();
		CommonUtils.logMessage("statusCode:" + statusCode);
		// Any status other than 200 ends the probe; start logs it, passes it to onError and
		// rethrows it.
		if (statusCode != HttpStatus.SC_OK) {
			throw new Exception("资源不存在!");
		}

		Header[] headers = response.getHeaders("Content-Length");
		// Without a Content-Length header the previous value stays, which is 0 on a first start,
		// so the file is sized to zero bytes.
		if (headers.length > 0) {
			contentLength = Long.valueOf(headers[0].getValue());
		}
		CommonUtils.logMessage("contentLength:" + contentLength);
		headRequest.abort();
		try {
			headRequest = new HttpHead(url);
			// Asks for the whole body as one range, for example "bytes=0-249999" for 250000 bytes;
			// only a 206 reply turns on range support.
			headRequest.addHeader("Range", "bytes=0-" + (contentLength - 1));
			response = httpClient.execute(headRequest);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 206) {
				supportsResume = true;
			}
			headRequest.abort();
		} catch (Exception e) {
			CommonUtils.logMessage("不支持断点下载");
		}
	}

	private void prepareFile() throws IOException, FileNotFoundException {
		CommonUtils.logMessage("下载后存放地址localPath:" + localPath);
		File file = new File(this.localPath);
		if (file.exists()) {
			// An existing file is kept only if resuming is enabled, a nonzero byte count is saved
			// and the server supports ranges. This is the same test start uses to choose the
			// resume branch.
			if (!resumeEnabled
					|| PrefsUtils.getLongPref(context,
							"downloadApkTempSign", 0L) == 0 || !supportsResume) {
				CommonUtils.logMessage("删除已经下载的文件");
				file.delete();
			}
		}

		this.localFile = new File(this.localPath);
		// Has no effect when the kept file already exists; setLength then grows or truncates it to
		// contentLength so each range can write at its own offset.
		this.localFile.createNewFile();
		RandomAccessFile randOut = new RandomAccessFile(localFile, "rw");
		randOut.setLength(contentLength);
		randOut.close();

		// Requires start to have set startOffset and endOffset already.
		startThread(localFile, startOffset, endOffset);
	}

	@Override
	public void onComplete() {
		CommonUtils.logMessage("downCompleted");
		try {
			// Stops the downloader that just finished before the next range is started.
			cancel();
			if (this.endOffset < contentLength) {

				// Example with 250000 bytes and 100000-byte blocks: the ranges are [0,100000],
				// [100000,200000] and [200000,250000], with the last end clamped below; after that
				// the else branch runs.
				startOffset += blockSize;
				endOffset = endOffset + blockSize;
				endOffset = endOffset > contentLength ? contentLength
						: endOffset;
				startThread(localFile, startOffset, endOffset);
			} else {
				receivedLength = contentLength;
				CommonUtils.logMessage("receivedContent:" + receivedLength);
				CommonUtils.logMessage("下载完成包大小："+new File(localPath).length());
				// Resets the saved count so the next start begins from zero.
				PrefsUtils.putLongPref(context,
						"downloadApkTempSign", 0L);
				if (listener != null) {
					listener.onComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onError(e.toString());
			}
		}
	}

	@Override
	public void onProgress(int progress) {
		// The argument is added as a byte increment, not treated as a percentage.
		this.downloadedBytes +=progress;
		if(resumeEnabled){
			PrefsUtils.putLongPref(context,
				"downloadApkTempSign", this.downloadedBytes);
		}
		
		if (listener != null) {
			// Both totals are cast to int, so values above Integer.MAX_VALUE wrap.
			listener.onCount((int) contentLength, (int) this.downloadedBytes);
		}
	}

	public void start(Context context) throws Exception {
		this.context = context;
		// An existing downloader only produces a log line; start carries on regardless.
		if (downloadThread != null) {
			CommonUtils.logMessage("当前有下载进程！");
		}

		HttpClient httpClient = HttpClientFactory.create(context);
		CommonUtils.logMessage("httpClienthttpClient" + httpClient);
		try {

			probeServer(httpClient);

			// Fresh start. Example with no range support and 5,000,000 bytes: blockSize is
			// 5,000,000 and the single range is [0,5000000].
			if (!resumeEnabled
					|| PrefsUtils.getLongPref(context,
							"downloadApkTempSign", 0L) == 0
					|| !supportsResume) {
				this.startOffset = 0;
				this.blockSize = supportsResume ? chunkSize : contentLength;
				this.endOffset = startOffset + blockSize;
				this.endOffset = this.endOffset > this.contentLength ? this.contentLength
						: this.endOffset;
			} else {
				CommonUtils.logMessage("符合断点下载");
				// Resume: both the running total and the start offset come from the saved count.
				// For example, 300000 saved gives the range [300000,400000], and later ranges step
				// by 100000 from there.
				this.downloadedBytes = PrefsUtils.getLongPref(context,
						"downloadApkTempSign", 0L);
				this.startOffset = PrefsUtils.getLongPref(context,
						"downloadApkTempSign", 0L);
				CommonUtils.logMessage("当前开始:" + startOffset);
				this.blockSize = supportsResume ? chunkSize : contentLength;
				this.endOffset = startOffset + blockSize;
				this.endOffset = this.endOffset > this.contentLength ? this.contentLength
						: this.endOffset;
			}

			prepareFile();
		} catch (Exception e) {
			e.printStackTrace();
			onError(e.toString());
			// Errors are passed to the listener first and then rethrown to the caller.
			throw e;
		} finally {
			// Runs whether or not the probe succeeded; the downloaders are given the context, not
			// this client.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public void setListener(CountingDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	public void onError(String error) {
		CommonUtils.logMessage("getException");
		if (listener != null) {
			listener.onError(error);
		}
	}
	/**
	 * Takes effect only if set before start, because both start and prepareFile read it.
	 */
	public void setResumeEnabled(boolean resumeEnabled) {
		this.resumeEnabled = resumeEnabled;
	}

	/**
	 * Stops only the current range; offsets and the saved byte count stay as they are.
	 */
	public void cancel() {
		if (downloadThread != null) {
			downloadThread.cancel();
		}
	}
}
