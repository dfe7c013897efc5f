/*
 * Registers one process-wide listener for RongIM conversation events and opens viewer screens when
 * location or image messages are tapped. init creates the instance once, and its constructor
 * registers it with RongIM, so later init calls with another Context change nothing. Other events
 * only log, and the boolean each one returns is passed back to RongIM.
 */
package com.prilalix.userinfo.customer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.prilalix.common.util.CommonUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;

public final class ConversationBehaviorHandler implements Handler.Callback, RongIM.ConversationBehaviorListener {
    private static final String tag;
    private static ConversationBehaviorHandler instance;

    static {
        tag = ConversationBehaviorHandler.class.getSimpleName();
    }

    private Context context;

    private ConversationBehaviorHandler(Context context) {
        this.context = context;
        this.registerListener();
    }

    private void registerListener() {
        RongIM.setConversationBehaviorListener(this);
    }

    /**
     * Creation is double-checked under the class lock, and the first Context passed is kept for
     * the life of the process.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (ConversationBehaviorHandler.class) {
                if (instance == null) {
                    instance = new ConversationBehaviorHandler(context);
                }
            }
        }

    }

    public boolean handleMessage(Message message) {
        return false;
    }

    public boolean onMessageClick(Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(tag, "----onMessageClick");
        Intent intent;
        ImageMessage imageMessage;
        // Location messages open BaiduLocationActivity in preview mode, with the message content
        // passed as the location extra.
        if (message.getContent() instanceof LocationMessage) {
            intent = new Intent(context, BaiduLocationActivity.class);
            StringBuilder logText = new StringBuilder();
            logText.append("message.getContent()");
            logText.append(message.getContent());
            CommonUtils.logMessage(logText.toString());
            intent.putExtra("location", message.getContent());
            intent.putExtra("comtype", "preview");
            context.startActivity(intent);
        } else if (message.getContent() instanceof ImageMessage) {
            imageMessage = (ImageMessage) message.getContent();
            intent = new Intent(context, PhotoRongYunActivity.class);
            Uri photoUri;
            // A local URI is used when one exists, with the remote URI as the fallback; the
            // thumbnail extra is added only when a thumbnail URI exists.
            if (imageMessage.getLocalUri() == null) {
                photoUri = imageMessage.getRemoteUri();
            } else {
                photoUri = imageMessage.getLocalUri();
            }

            intent.putExtra("photo", photoUri);
            if (imageMessage.getThumUri() != null) {
                intent.putExtra("thumbnail", imageMessage.getThumUri());
            }

            context.startActivity(intent);
        }

        // Returns false even after starting an activity, so the click is reported as not consumed.
        return false;
    }

    public boolean onMessageLinkClick(Context context, String link) {
        return false;
    }

    public boolean onMessageLongClick(Context context, View view, io.rong.imlib.model.Message message) {
        Log.e(tag, "----onMessageLongClick");
        return false;
    }

    public boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo) {
        Log.e(tag, "----onUserPortraitClick");
        return false;
    }

    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo) {
        Log.e(tag, "----onUserPortraitLongClick");
        // Unlike the other callbacks, this returns true, so a long press on a portrait is reported
        // as handled.
        return true;
    }
}
