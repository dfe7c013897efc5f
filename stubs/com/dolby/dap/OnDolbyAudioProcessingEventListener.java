// Stand-in for the Dolby audio processing library's event listener
// (com.dolby.dap.OnDolbyAudioProcessingEventListener): the callbacks that the app's audio code
// implements; the DolbyAudioProcessing stand-in beside it calls them.
package com.dolby.dap;

public interface OnDolbyAudioProcessingEventListener {

	void onDolbyAudioProcessingClientConnected();

	void onDolbyAudioProcessingClientDisconnected();

	void onDolbyAudioProcessingEnabled(boolean enabled);

	void onDolbyAudioProcessingProfileSelected(DolbyAudioProcessing.PROFILE profile);
}
