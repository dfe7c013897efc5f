/*
 * Two no-argument callbacks signalling readiness of the SDK or board for the next.
 */
package zng.sdk.lib.interfaces;

public interface NextListener {

	public void onSDKReadyReceiveNext();
	public void onBoardReadyReceiveNext();

}
