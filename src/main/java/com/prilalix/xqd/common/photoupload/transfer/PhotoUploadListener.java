package com.prilalix.xqd.common.photoupload.transfer;

/**
 * What FileUploader reports once a whole file is posted: the server's reply, or a failure.
 */
public interface PhotoUploadListener {

	public void onUploadSuccess(String response);

	public void onUploadFailure();
}
