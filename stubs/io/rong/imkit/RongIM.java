// Stand-in for the chat service's kit (io.rong.imkit.RongIM): no chat server here. connect() takes
// any non-empty token, and the token names the user. startConversation() opens the conversation
// screen that the app's manifest gives for rong://<package>/conversation/<type>?targetId=&title=.
// What that screen would do is done by sendMessage() (text, image and location messages, kept in
// memory per conversation), startLocation() (through the app's location provider),
// getUserInfo() (through the app's user info provider) and clickMessage() (through the app's
// conversation behaviour listener).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public final class RongIM {

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface LocationProvider {
		void onStartLocation(Context context, LocationCallback callback);

		interface LocationCallback {
			void onSuccess(LocationMessage message);
		}
	}

	public interface ConversationBehaviorListener {
		boolean onMessageClick(Context context, View view, Message message);
	}

	private static final RongIM instance = new RongIM();

	private static boolean initialized;
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;
	private static LocationProvider locationProvider;
	private static ConversationBehaviorListener behaviorListener;

	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private final Map<String, List<Message>> conversations = new HashMap<String, List<Message>>();
	private String userId;
	private Conversation.ConversationType conversationType;
	private String targetId;

	private RongIM() {
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static RongIM getInstance() {
		return instance;
	}

	/** Answers the callback on the main looper. */
	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!initialized) {
					callback.onError(RongIMClient.ErrorCode.NOT_INIT);
				} else if (token == null || token.length() == 0) {
					callback.onTokenIncorrect();
				} else {
					instance.userId = token;
					callback.onSuccess(token);
				}
			}
		});
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
		instance.userInfoCache.clear();
	}

	public static void setLocationProvider(LocationProvider provider) {
		locationProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId,
			String title) {
		this.conversationType = type;
		this.targetId = targetId;
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath(type.name().toLowerCase(Locale.US)).appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void startCustomerServiceChat(Context context, String customerServiceId, String title) {
		startConversation(context, Conversation.ConversationType.CUSTOMER_SERVICE, customerServiceId, title);
	}

	/** Sends content from the connected user into the open conversation. */
	public Message sendMessage(MessageContent content) {
		if (userId == null || targetId == null) {
			throw new IllegalStateException("not connected, or no conversation open");
		}
		Message message = new Message(conversationType, targetId, userId, content);
		messages(conversationType, targetId).add(message);
		return message;
	}

	/** The messages of a conversation, oldest first. */
	public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		return new ArrayList<Message>(messages(type, targetId));
	}

	/** Asks the app's location provider for a position and sends it into the open conversation. */
	public void startLocation(Context context) {
		locationProvider.onStartLocation(context, new LocationProvider.LocationCallback() {
			@Override
			public void onSuccess(LocationMessage message) {
				sendMessage(message);
			}
		});
	}

	/** A user's name and portrait, from the app's user info provider. */
	public UserInfo getUserInfo(String userId) {
		UserInfo userInfo = userInfoCache.get(userId);
		if (userInfo == null && userInfoProvider != null) {
			userInfo = userInfoProvider.getUserInfo(userId);
			if (cacheUserInfo && userInfo != null) {
				userInfoCache.put(userId, userInfo);
			}
		}
		return userInfo;
	}

	/** A click on a message, handed to the app's conversation behaviour listener. */
	public boolean clickMessage(Context context, View view, Message message) {
		return behaviorListener != null && behaviorListener.onMessageClick(context, view, message);
	}

	private List<Message> messages(Conversation.ConversationType type, String targetId) {
		String key = type + "/" + targetId;
		List<Message> list = conversations.get(key);
		if (list == null) {
			list = new ArrayList<Message>();
			conversations.put(key, list);
		}
		return list;
	}
}
