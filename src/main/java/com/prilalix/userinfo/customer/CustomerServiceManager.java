/*
 * Starts a customer-service chat through RongIM and first obtains a connection token when none is
 * cached. startChat reads the user code and name from preferences, then looks up a token stored
 * under the user code plus "token". With no token it asks the server through requestToken, and
 * TokenResponseListener then stores the token and calls connectRongIM. With a token but no
 * connection it connects directly, and when already connected it opens the chat at once.
 * ConnectListener later opens the chat by the stored conversationType, so that field must be set
 * before any connect.
 */
package com.prilalix.userinfo.customer;

import android.content.Context;
import android.text.TextUtils;

import cn.net.dacaishen.R;

import com.prilalix.common.net.ParamBuilder;
import com.prilalix.common.net.VolleyNetwork;
import com.prilalix.common.util.CommonUtils;
import com.prilalix.common.util.DialogUtils;
import com.prilalix.common.util.PrefsUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

public class CustomerServiceManager {
    private static CustomerServiceManager instance;
    /**
     * These package-private fields are shared with the listener classes: ConnectListener writes
     * connected and TokenResponseListener writes token.
     */
    boolean connected;
    Context context;
    String conversationType;
    String token;
    String userCode;
    private String customerServiceId;
    private String userName;

    private CustomerServiceManager(Context context) {
        this.token = "";
        this.customerServiceId = "YOUR_CUSTOMER_SERVICE_ID";
        this.userCode = "";
        this.userName = "";
        this.connected = false;
        this.context = context;
    }

    /**
     * Keeps one instance but replaces its Context on every call, so dialogs and toasts use the
     * most recent caller's Context.
     */
    public static CustomerServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new CustomerServiceManager(context);
        }
        instance.context = context;

        return instance;
    }

    private void startPublicServiceChat() {
        RongIM.getInstance().startConversation(this.context, Conversation.ConversationType.APP_PUBLIC_SERVICE, "YOUR_PUBLIC_SERVICE_ID", "公众帐号标题");
    }

    private void startCustomerServiceChat2() {
        RongIM.getInstance().startCustomerServiceChat(this.context, this.customerServiceId, "在线客服");
    }

    private void loadUserCredentials() {
        this.userCode = PrefsUtils.getStringPref(this.context, this.context.getString(R.string.user_code), "");
        this.userName = PrefsUtils.getStringPref(this.context, this.context.getString(R.string.user_name), "");
    }

    final void connectRongIM(String rongToken) {
        DialogUtils.showProgress(this.context, "加载中");
        RongIM.connect(rongToken, new ConnectListener(this));
    }

    final void startChatByType(String type) {
        this.conversationType = type;
        // Only "rongyun" opens the customer-service chat; "meiqia" and every other value,
        // including null, open the public-service chat.
        if ("rongyun".equalsIgnoreCase(type)) {
            this.startCustomerServiceChat2();
        } else if ("meiqia".equalsIgnoreCase(type)) {
            this.startPublicServiceChat();
        } else {
            this.startPublicServiceChat();
        }

    }

    public void requestToken(String type) {
        this.conversationType = type;
        DialogUtils.showProgress(this.context, "加载中");
        // userCode and userName come from the last loadUserCredentials call, so calling this
        // before startChat sends empty strings.
        String params = ParamBuilder.getDcsUserParam(this.context, this.userCode, this.userName);
        VolleyNetwork network = VolleyNetwork.getInstance(this.context, this.context.getClass().getName());
        network.setBaseUrl("http://kf.example/api/ServerAPI.php");
        network.setTimeoutMs(30000);
        StringBuilder logText = new StringBuilder();
        logText.append("req:");
        logText.append(params);
        CommonUtils.logMessage(logText.toString());
        network.sendRequest(params, new TokenResponseListener(this), new RequestErrorListener(this));
    }

    public void startChat(String type) {
        this.loadUserCredentials();
        StringBuilder tokenKey = new StringBuilder();
        tokenKey.append(this.userCode);
        tokenKey.append("token");
        this.token = PrefsUtils.getStringPref(this.context, tokenKey.toString(), "");
        if (TextUtils.isEmpty(this.token)) {
            this.requestToken(type);
        } else if (this.connected) {
            this.startChatByType(type);
        } else {
            this.conversationType = type;
            this.connectRongIM(this.token);
        }

    }
}
