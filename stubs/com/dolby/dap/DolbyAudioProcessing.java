// Stand-in for the Dolby audio processing library (com.dolby.dap.DolbyAudioProcessing): a device
// whose audio processing is there but switched off. The client connects at once (on the main
// looper) unless released first, and the effect is on only while the app sets it on.
package com.dolby.dap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DolbyAudioProcessing {

	public enum PROFILE {
		MOVIE
	}

	private final OnDolbyAudioProcessingEventListener listener;
	private boolean enabled;
	private boolean released;

	private DolbyAudioProcessing(OnDolbyAudioProcessingEventListener listener) {
		this.listener = listener;
	}

	public static DolbyAudioProcessing getDolbyAudioProcessing(Context context, PROFILE profile,
			OnDolbyAudioProcessingEventListener listener) {
		final DolbyAudioProcessing processing = new DolbyAudioProcessing(listener);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!processing.released) {
					processing.listener.onDolbyAudioProcessingClientConnected();
				}
			}
		});
		return processing;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			listener.onDolbyAudioProcessingEnabled(enabled);
		}
	}

	public void release() {
		released = true;
	}
}
