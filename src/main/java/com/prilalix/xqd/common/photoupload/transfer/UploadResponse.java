/*
 * Parses a server reply as UTF-8 JSON and reads its code and desc fields; a JSON error or a
 * non-numeric code sets code to -2.
 */
package com.prilalix.xqd.common.photoupload.transfer;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装微端的处理
 */
public class UploadResponse {
	private int code;
	private String desc;
	JSONObject json;

	public UploadResponse(byte[] data) {
		try {
			Log.d("UPLOAD_LIB", "" + new String(data, "utf-8"));
			// 可能有BOM头 要过滤bom
			String jsonText = new String(data, "utf-8").trim();
			// Drops everything before the first '{', such as a byte order mark or other leading
			// text.
			jsonText = jsonText.substring(jsonText.indexOf('{'));
			// 解析
			json = new JSONObject(jsonText);
			code = Integer.parseInt(json.getString("code"));
			desc = json.getString("desc");
		} catch (JSONException e) {
			e.printStackTrace();
			code = -2;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			code = -2;
		}
	}

	public JSONObject getJson() {
		return json;
	}
}
