/*
 * Callbacks for audio connection state, given as a string, and headset state.
 */
package zng.sdk.lib.interfaces;

public interface AudioListener {

    public void onAudioConnectState(String connectState);

    public void onAudioHeadsetState(boolean state);


}
