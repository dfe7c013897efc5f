/*
 * Serializable record of one photo's resumable upload as Uploader uses it, where several fields
 * carry meanings other than their names. Uploader keeps the number of server parts in retryCount,
 * the index to resume from in failCount and the part size in bytes in blockSize, and it reads
 * offset through getUploadStatus to decide whether an upload can resume. The local file to read is
 * uploadUrl, returned by getUploadImgPath, while chunkName and chunkPath come back from getPath
 * and getRealPath.
 */
package com.prilalix.xqd.common.photoupload.state;

import java.io.Serializable;

public class UploadPackage implements Serializable {
	private int sentSize = 0;
	private int packageNumber;
	/**
	 * Default part size of 10240 bytes; requestUpload replaces it with the server's package_size,
	 * and uploadChunk both skips blockSize * index bytes and reads at most blockSize bytes per
	 * part.
	 */
	private int blockSize = 10240;
	private int offset;
	private String gid;
	private String uploadKey;
	private String serverGid;
	private String chunkSign;
	private int retryCount = 0;
	private int failCount = 0;

	private int totalChunks = 1;
	private int index;
	/**
	 * Sent as the fileformat parameter when Uploader requests an upload session.
	 */
	private String fileFormat = "qdimg";
	// 文件的签名
	private String taskSign;
	private String chunkPath;
	private String chunkName;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	private boolean finished = false;

	public void setChunkSign(String chunkSign) {
		this.chunkSign = chunkSign;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getUploadImgPath() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	// 待上传的本地文件路径，可能带 file:// 前缀
	private String uploadUrl;

	public void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * Returns offset; startUpload resumes only when this is -1 or 0 and a server gid is set.
	 */
	public int getUploadStatus() {
		return offset;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public void setSentSize(int sentSize) {
		this.sentSize = sentSize;
	}

	public String getGid() {
		return gid;
	}

	public void setUploadKey(String uploadKey) {
		this.uploadKey = uploadKey;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public String getUploadKey() {
		return uploadKey;
	}

	public void setServerGid(String serverGid) {
		this.serverGid = serverGid;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public String getServerGid() {
		return serverGid;
	}

	public void setTaskSign(String taskSign) {
		this.taskSign = taskSign;
	}

	public void setTotalChunks(int totalChunks) {
		this.totalChunks = totalChunks;
	}

	public String getTaskSign() {
		return taskSign;
	}

	public void setChunkName(String chunkName) {
		this.chunkName = chunkName;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getSentSize() {
		return sentSize;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setChunkPath(String chunkPath) {
		this.chunkPath = chunkPath;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public String getPath() {
		return chunkName;
	}

	public int getFailCount() {
		return failCount;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getPackageNumber() {
		return packageNumber;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public String getRealPath() {
		return chunkPath;
	}
}
