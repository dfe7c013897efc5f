// Stand-in for the hidden telephony service interface under the name that the code uses
// (com.android.internal.telephony.HomeFragment):
// what TelephonyManager.getITelephony() is cast to, with the one call that is made:
// ending a call that comes in during a card command.
package com.android.internal.telephony;

public interface HomeFragment {

	boolean endCall();
}
