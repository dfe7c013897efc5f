// Stand-in for the chat service's message content (io.rong.imlib.model.MessageContent): what a
// message carries, text, image or location; it travels in intents as a Parcelable.
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}
}
