/*
 * Serializable holder of one file's upload metadata: local path, name, type, sign, gid, an
 * uploaded-count position, a status code, the list of UploadPackage parts, min and max counts and
 * a free demo string. Each accessor reads or writes one field directly with no checks or derived
 * values, and the string fields start as empty strings rather than null.
 */
package com.prilalix.xqd.common.photoupload.state;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadFile implements Serializable {
	private String fileSign = "";
	private String filePath = "";
	private String fileName = "";
	private String fileType = "";
	private String gid = "";
	private int uploadedCount = 0;
	// 状态 0：未传(空闲) ;1：正在传；2：传完了
	private int status = 1;
	/**
	 * Null until setPackages is called; the setter keeps the caller's list itself, so later
	 * changes to that list show through getPackages.
	 */
	private ArrayList<UploadPackage> packages = null;
	private int retryCount = 0;
	private String lastResult = "0";
	private int totalSize = 0;
	private int minCount = 0;
	private int maxCount = 0;
	private String demo = "";

	public String getFilePath() {
		return filePath;
	}

	public void setUploadedCount(int pos) {
		uploadedCount = pos;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setPackages(ArrayList<UploadPackage> reqs) {
		this.packages = reqs;
	}

	public String getFileType() {
		return fileType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileSign() {
		return fileSign;
	}

	public void setFileSign(String fileSign) {
		this.fileSign = fileSign;
	}

	public int getUploadedCount() {
		return uploadedCount;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStatus() {
		return status;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public ArrayList<UploadPackage> getPackages() {
		return packages;
	}

	public String getFileName() {
		return fileName;
	}

	public String getGid() {
		return gid;
	}

	public int getMinCount() {
		return minCount;
	}

	public void setMinCount(int minCount) {
		this.minCount = minCount;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getDemo() {
		return demo;
	}

	public void setDemo(String demo) {
		this.demo = demo;
	}
}
