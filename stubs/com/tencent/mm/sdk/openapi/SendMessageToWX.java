// Stand-in for the WeChat sharing SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), with its Req.
package com.tencent.mm.sdk.openapi;

public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** 0 a chat, 1 the timeline */
		public int scene;
	}
}
