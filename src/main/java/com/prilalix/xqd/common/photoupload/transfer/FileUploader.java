package com.prilalix.xqd.common.photoupload.transfer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * Posts one whole file, as the multipart part "file", on a worker thread, and tells the listener
 * the server's reply. A path may carry the file:// prefix.
 */
public class FileUploader {

	private PhotoUploadListener listener;

	public void setUploadListener(PhotoUploadListener listener) {
		this.listener = listener;
	}

	public void upload(final String path, final String url) {
		new Thread() {
			@Override
			public void run() {
				byte[] response = null;
				try {
					FileInputStream in = new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					for (int read; (read = in.read(buffer)) != -1;) {
						data.write(buffer, 0, read);
					}
					in.close();
					MultipartForm form = new MultipartForm();
					form.setFileData(data.toByteArray());
					response = HttpSender.getInstance().post(form.encode(), url, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener == null) {
					return;
				}
				if (response == null) {
					listener.onUploadFailure();
				} else {
					listener.onUploadSuccess(new String(response));
				}
			}
		}.start();
	}
}
