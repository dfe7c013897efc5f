// Stand-in for the chat service's image message (io.rong.message.ImageMessage): an image by its
// local file and thumbnail. No file server here, so it is never uploaded and has no remote uri.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	public static final Parcelable.Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {
		@Override
		public ImageMessage createFromParcel(Parcel in) {
			return obtain(Uri.CREATOR.createFromParcel(in), Uri.CREATOR.createFromParcel(in));
		}

		@Override
		public ImageMessage[] newArray(int size) {
			return new ImageMessage[size];
		}
	};

	private final Uri thumUri;
	private final Uri localUri;

	private ImageMessage(Uri thumUri, Uri localUri) {
		this.thumUri = thumUri;
		this.localUri = localUri;
	}

	public static ImageMessage obtain(Uri thumUri, Uri localUri) {
		return new ImageMessage(thumUri, localUri);
	}

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return null;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		Uri.writeToParcel(out, thumUri);
		Uri.writeToParcel(out, localUri);
	}
}
