package com.prilalix.common.twodimcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilalix.common.twodimcode.callback.CaptureCallback;
import com.prilalix.common.twodimcode.camera.QRCodeInit;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Starts the preview and decodes its frames with zxing on a thread of its own, one frame at a
 * time, until one holds a code; that code goes to the screen's handleDecode on the main thread.
 */
public final class CaptureHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODED = 2;
	private static final int NOT_FOUND = 3;

	private final CaptureCallback callback;
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decoder;
	private final MultiFormatReader reader = new MultiFormatReader();

	/**
	 * decodeFormats null reads every format that zxing knows; characterSet null lets zxing guess
	 * the text's encoding.
	 */
	public CaptureHandler(Activity activity, CaptureCallback callback, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super(Looper.getMainLooper());
		this.callback = callback;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (decodeFormats != null) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decoder = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		QRCodeInit.getInstance().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		QRCodeInit.getInstance().requestPreviewFrame(decoder, DECODE);
		callback.drawViewfinder();
	}

	/** Runs on the decode thread; the frame's luminance is its first width * height bytes. */
	private void decode(byte[] frame, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width,
				height, false);
		try {
			Result decoded = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			obtainMessage(DECODED, decoded).sendToTarget();
		} catch (ReaderException e) {
			sendEmptyMessage(NOT_FOUND);
		} finally {
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODED) {
			callback.handleDecode((Result) message.obj, null);
		} else if (message.what == NOT_FOUND) {
			requestFrame();
		}
	}

	/** Stops the preview and the decode thread; no decode reaches the screen afterwards. */
	public void quitSynchronously() {
		QRCodeInit.getInstance().stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODED);
		removeMessages(NOT_FOUND);
	}
}
