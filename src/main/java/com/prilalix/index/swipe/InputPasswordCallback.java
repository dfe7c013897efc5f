/*
 * Implements ResultCallback around a PrintMessageHandler reference, which the constructor stores
 * in a final field that is never reassigned.
 */
package com.prilalix.index.swipe;

import com.prilalix.xqd.common.callback.ResultCallback;

	class InputPasswordCallback implements ResultCallback {
		
		final PrintMessageHandler inputPasswordActivity;
		
		InputPasswordCallback(PrintMessageHandler inputPasswordActivity) {
			this.inputPasswordActivity = inputPasswordActivity;
		}

		@Override
		public void onSuccess() {
						
		}

		@Override
		public void onFailure() {
		}
	}
