package com.prilalix.xqd.common.photoupload.transfer;

import java.util.Hashtable;

/**
 * 对微端照片上传服务器接口请求的封装
 */
public class UploadRequest {
	private String gid;
	private int packageCount;
	private byte[] data;

	public UploadRequest(String gid, int packageCount, byte[] data) {
		this.setData(data);
		this.setGid(gid);
		this.setPackageCount(packageCount);
	}

	/**
	 * package_number carries whatever count the caller passed. Uploader passes the zero-based
	 * chunk index, so the fourth chunk sends "3". Hashtable rejects null, so a null gid throws
	 * NullPointerException.
	 */
	public Hashtable<String, String> toFormParams() {
		Hashtable<String, String> form = new Hashtable<String, String>();
		form.put("gid", getGid());
		form.put("package_number", String.valueOf(getPackageCount()));
		return form;
	}

	/**
	 * @param packageCount
	 *            the packageCount to set
	 */
	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}

	/**
	 * @param gid
	 *            the gid to set
	 */
	public void setGid(String gid) {
		this.gid = gid;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * @return the gid
	 */
	public String getGid() {
		return gid;
	}

	/**
	 * @return the packageCount
	 */
	public int getPackageCount() {
		return packageCount;
	}

	/**
	 * @return the data
	 */
	public byte[] getData() {
		return data;
	}

	/**
	 * 构造Multipart请求
	 */
	public MultipartForm buildMultipart() {
		MultipartForm mf = new MultipartForm();
		mf.setFormFields(toFormParams());
		mf.setFileData(getData());
		return mf;
	}
}
