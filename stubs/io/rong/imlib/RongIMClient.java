// Stand-in for the chat service's client (io.rong.imlib.RongIMClient): the connect callback and
// its error codes; RongIM.connect() of the stand-in beside it answers the callback.
package io.rong.imlib;

public final class RongIMClient {

	private RongIMClient() {
	}

	public enum ErrorCode {
		/** connect before RongIM.init */
		NOT_INIT
	}

	public abstract static class ConnectCallback {

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}
}
