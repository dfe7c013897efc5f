// Stand-in for the chat service's conversation (io.rong.imlib.model.Conversation): its types.
package io.rong.imlib.model;

public final class Conversation {

	private Conversation() {
	}

	public enum ConversationType {
		APP_PUBLIC_SERVICE, CUSTOMER_SERVICE
	}
}
