/*
 * Holds one cache definition: a name, the request string posted to the API, and a URL. Each field
 * starts as an empty string until it is set.
 */
package com.prilalix.common.cache;

//缓存实体
public class CacheEntry {

	private String name = "";
	private String url = "";
	private String request = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}
}
