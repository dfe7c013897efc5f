/*
 * Receives UploadReceiver's upload broadcasts; for complete and failed, chunkIndex carries the
 * broadcast's type extra.
 */
package com.prilalix.xqd.common.photoupload.transfer;

public interface UploadListener {

	public void onUploadComplete(String sign, int chunkIndex);

	public void onUploadProgress(String fileSign, int chunkIndex, int total, int index);

	public void onUploadFailed(String sign, int chunkIndex);
}
