// Stand-in for the WeChat sharing SDK's WXWebpageObject (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
