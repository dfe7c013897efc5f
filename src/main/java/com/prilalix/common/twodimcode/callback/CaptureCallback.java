package com.prilalix.common.twodimcode.callback;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.prilalix.common.twodimcode.view.ViewfinderView;

/** The scanner screen, as the decoding handler reaches it. */
public interface CaptureCallback {

	ViewfinderView getViewfinder();

	/** A code was read from a preview frame; barcode is null, as no frame image is kept. */
	void handleDecode(Result result, Bitmap barcode);

	Handler getHandler();

	void drawViewfinder();
}
