/*
 * Thread that calls checkMposUpdate on the service held by the given response listener.
 */
package com.prilalix.index.mpos;

class UpdateThread extends Thread {
	
	UpdateResponseListener listener;

	UpdateThread(UpdateResponseListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.service.checkMposUpdate();
	}

}
