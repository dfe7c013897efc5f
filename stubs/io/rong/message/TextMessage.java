// Stand-in for the chat service's text message (io.rong.message.TextMessage).
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	public static final Parcelable.Creator<TextMessage> CREATOR = new Parcelable.Creator<TextMessage>() {
		@Override
		public TextMessage createFromParcel(Parcel in) {
			return obtain(in.readString());
		}

		@Override
		public TextMessage[] newArray(int size) {
			return new TextMessage[size];
		}
	};

	private final String content;

	private TextMessage(String content) {
		this.content = content;
	}

	public static TextMessage obtain(String content) {
		return new TextMessage(content);
	}

	public String getContent() {
		return content;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(content);
	}
}
