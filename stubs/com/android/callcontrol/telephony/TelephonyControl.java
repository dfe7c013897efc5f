// Stand-in for the hidden telephony service interface under the name that the code uses
// (com.android.callcontrol.telephony.TelephonyControl):
// what TelephonyManager.getITelephony() is cast to, with the one call that is made:
// ending a call that comes in during a card command.
package com.android.callcontrol.telephony;

public interface TelephonyControl {

	boolean endCall();
}
