/*
 * Watches call broadcasts and records ringing state in static fields shared by every instance.
 * Each broadcast first clears ringing. When TelephonyManager reports RINGING, it calls
 * callListener, sets ringing and callActive, and stores the incoming number. If autoAnswerEnabled
 * is set, it also ends the call through the hidden ITelephony interface. Outgoing-call broadcasts
 * only clear callActive.
 */
package com.prilalix.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.prilalix.xqd.common.callback.VoidCallback;

import java.lang.reflect.Method;

/**
 * 监测电话状态
 */
public class PhoneStatReceiver extends BroadcastReceiver {
    public static boolean autoAnswerEnabled = false;
    public static boolean ringing = false;
    public static VoidCallback callListener;
    private static boolean callActive = false;
    private static String incomingNumber = null;

    // Obtains the hidden telephony service through ServiceManager via reflection
    private void endCall() {
        try {
            Class<?> mServiceManager = Class.forName("android.os.ServiceManager");
            Method mGetService = mServiceManager.getMethod("getService",
                    String.class);

            IBinder oRemoteService = (IBinder) mGetService.invoke(null,
                    Context.TELEPHONY_SERVICE);

            ITelephony mPhoneService = ITelephony.Stub
                    .asInterface(oRemoteService);
            // endCall is also looked up and invoked by reflection. Any exception is printed and
            // the method returns without ending the call.
            mPhoneService.getClass().getMethod("endCall").invoke(mPhoneService);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared on every broadcast, so ringing is true only from a ringing broadcast until the
        // next broadcast of any kind.
        ringing = false;

        String action = intent.getAction();

        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            callActive = false;
            String phoneNumber = intent
                    .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        } else {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager at receive time, not from the intent extras.
            int state = manager.getCallState();

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // The callback runs before ringing is set and before the call is ended, so
                    // during it ringing still reads false.
                    if (callListener != null) {
                        callListener.onComplete();
                    }

                    ringing = true;
                    if (autoAnswerEnabled) {
                        endCall();
                    }

                    callActive = true;

                    // Never cleared in the idle or off-hook states, so it keeps the number from
                    // the last ringing broadcast.
                    incomingNumber = intent.getStringExtra("incoming_number");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        }
    }
}
