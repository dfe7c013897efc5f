/*
 * Builds a multipart/form-data body in memory: one part per text field, an optional file part,
 * then the closing boundary. The constructor starts with an empty field table, which setFormFields
 * replaces with the caller's table. Hashtable enumeration order is unspecified, so the field parts
 * may come out in any order.
 */
package com.prilalix.xqd.common.photoupload.transfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 封装微端上传HTTP POST的multipart请求
 */
public class MultipartForm {
	public void setFormFields(Hashtable<String, String> formFields) {
		this.formFields = formFields;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	private Hashtable<String, String> formFields;
	private byte[] fileData;

	public MultipartForm() {
		setFormFields(new Hashtable<String, String>());
	}

	public byte[] encode() {
		ByteArrayOutputStream sw = new ByteArrayOutputStream();
		Enumeration<String> keys = getFormFields().keys();
		// The header text written first lands before the first boundary, where multipart parsers
		// treat it as preamble and skip it.
		try {
			// 头部信息
			sw.write(("Content-Type: multipart/form-data; "
					+ "boundary=----------appformfield" + "\r\n\r\n")
					.getBytes("utf-8"));
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = getFormFields().get(key);
				sw.write(("--" + "----------appformfield" + "\r\n")
						.getBytes("utf-8"));
				sw.write("Content-Disposition:form-data;".getBytes("utf-8"));
				sw.write((" name=\"" + key + "\"" + "\r\n\r\n" + value + "\r\n")
						.getBytes("utf-8"));
			}
			// With null fileData only the text fields and the closing boundary are written;
			// otherwise the bytes go out as a part named file with filename package.
			if (fileData != null) {
				sw.write(("--" + "----------appformfield" + "\r\n")
						.getBytes("utf-8"));
				sw.write("Content-Disposition: form-data; name=\"file\"; filename=\"package\"\r\n"
						.getBytes("utf-8"));
				sw.write(("Content-Type: image/jpeg" + "\r\n\r\n")
						.getBytes("utf-8"));
				sw.write(fileData);
				sw.write("\r\n".getBytes("utf-8"));
			}
			// 补写末尾
			sw.write(("--" + "----------appformfield" + "--")
					.getBytes("utf-8"));

			sw.close();
			return sw.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when a write throws, so callers get null instead of a partial body.
		return null;
	}

	public Hashtable<String, String> getFormFields() {
		return formFields;
	}
}
