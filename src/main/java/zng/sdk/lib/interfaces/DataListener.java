/*
 * Callback with no arguments, signalling that data has been received.
 */
package zng.sdk.lib.interfaces;

public interface DataListener {

    public void onDataReceived();

}
