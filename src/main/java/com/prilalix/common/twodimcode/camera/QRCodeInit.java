package com.prilalix.common.twodimcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The scanner's camera: opens it on the preview surface, runs the preview and hands single
 * preview frames (NV21, at the camera's preview size) to the decoder.
 */
public final class QRCodeInit {

	private static QRCodeInit instance;

	private Camera camera;
	private boolean previewing;

	private QRCodeInit() {
	}

	/** Made once per process; the screens call it in onCreate before they open the driver. */
	public static void init(Context context) {
		if (instance == null) {
			instance = new QRCodeInit();
		}
	}

	public static QRCodeInit getInstance() {
		return instance;
	}

	/** Opens the back camera on the surface once; a later call while it is open does nothing. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		Camera opened = Camera.open();
		if (opened == null) {
			throw new IOException("No back camera");
		}
		try {
			opened.setPreviewDisplay(holder);
		} catch (IOException e) {
			opened.release();
			throw e;
		}
		// The screens are portrait and the sensor landscape. A QR code reads the same turned.
		opened.setDisplayOrientation(90);
		Camera.Parameters parameters = opened.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			opened.setParameters(parameters);
		}
		camera = opened;
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message what, with the frame's width and
	 * height in arg1 and arg2 and its bytes in obj.
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback((data, frameCamera) -> {
				Camera.Size size = frameCamera.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			});
		}
	}
}
