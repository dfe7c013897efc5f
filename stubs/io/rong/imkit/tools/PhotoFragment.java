// Stand-in for the chat service's photo viewer (io.rong.imkit.tools.PhotoFragment): shows a photo,
// the thumbnail first. A photo on this device is shown at once; one at an http(s) address is
// downloaded into the cache directory first. The listener gets the local uri, or an error.
package io.rong.imkit.tools;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PhotoFragment extends Fragment {

	public interface PhotoDownloadListener {
		void onDownloaded(Uri uri);

		void onDownloadError();
	}

	private ImageView imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		imageView = new ImageView(inflater.getContext());
		return imageView;
	}

	public void initPhoto(final Uri uri, Uri thumbnailUri, final PhotoDownloadListener listener) {
		if (thumbnailUri != null) {
			imageView.setImageURI(thumbnailUri);
		}
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			show(uri, listener);
			return;
		}
		final File file = new File(getActivity().getCacheDir(), "photo_" + Integer.toHexString(uri.hashCode()));
		new Thread() {
			@Override
			public void run() {
				boolean done = false;
				try {
					InputStream in = new URL(uri.toString()).openStream();
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							for (int n; (n = in.read(buffer)) > 0;) {
								out.write(buffer, 0, n);
							}
							done = true;
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final boolean downloaded = done;
				imageView.post(new Runnable() {
					@Override
					public void run() {
						if (downloaded) {
							show(Uri.fromFile(file), listener);
						} else {
							listener.onDownloadError();
						}
					}
				});
			}
		}.start();
	}

	private void show(Uri uri, PhotoDownloadListener listener) {
		imageView.setImageURI(uri);
		listener.onDownloaded(uri);
	}
}
