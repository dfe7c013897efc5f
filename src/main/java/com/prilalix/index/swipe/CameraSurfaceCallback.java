/*
 * Runs a camera preview on a surface. Each surface change computes a preview rotation, opens
 * camera index 1 when none is held and more than one camera exists, then binds the preview to the
 * holder with the activity as frame callback. Destroying the surface releases the camera. The
 * handle is shared through cameraController.activity.camera.
 */
package com.prilalix.index.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

class CameraSurfaceCallback implements SurfaceHolder.Callback {
	
	final InputPasswordActivity.InputPasswordCameraController cameraController;
	final InputPasswordActivity activity;
	final Context context;
	
	CameraSurfaceCallback(InputPasswordActivity.InputPasswordCameraController cameraController, InputPasswordActivity activity, Context context) {
		this.cameraController = cameraController;
		this.activity = activity;
		this.context = context;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		int DisplayRotation;
		int Degree;
		// With fewer than two cameras this info is never filled, so its default facing (back) and
		// orientation 0 are used.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		if (Camera.getNumberOfCameras() > 1) {
			Camera.getCameraInfo(1, cameraInfo);
		}
		DisplayRotation = cameraController.activity.getDisplayRotation(context);
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) 
		{
			// Example: orientation 270 with display rotation 90 gives (270 + 90) % 360 = 0, then
			// (360 - 0) % 360 = 0, which the zero check below turns into 90.
			Degree = (cameraInfo.orientation + DisplayRotation) % 360;
			Degree = (360 - Degree) % 360; 
			// compensate the mirror
		} 
		else // back-facing
		{
			Degree = (cameraInfo.orientation - DisplayRotation + 360) % 360;
		}
		if("M9".equalsIgnoreCase(android.os.Build.MODEL))
		{
			Degree = 180;
		}
		
		// This runs after the first model override and before the second, so only the second model
		// string can leave the angle at 0.
		if (Degree == 0) {
			Degree = 90;
		}
		
		if ("QDB_E11".equalsIgnoreCase(android.os.Build.MODEL))
		{
			Degree = 0;
		}

		int CameraNum = Camera.getNumberOfCameras();

		if (cameraController.activity.camera == null && CameraNum > 1) {
			// On any failure here the method returns without a preview.
			try {
				cameraController.activity.camera = Camera.open(1);
				Camera.Parameters p = cameraController.activity.camera.getParameters();
				p.setPreviewSize(640, 480);
				cameraController.activity.camera.setParameters(p);
			} catch (Exception e) {
				return;
			}
		}

		// 判断camera是否成功打开
		if (cameraController.activity.camera != null) {
			try {
				cameraController.activity.camera.setPreviewDisplay(holder);
				
				cameraController.activity.camera.setDisplayOrientation(Degree);
				cameraController.activity.camera.startPreview();
				cameraController.activity.camera.setPreviewCallback(cameraController.activity);

			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 回收camera的操作
		if (cameraController.activity.camera != null) {
			// The frame callback is cleared before stopping and releasing, and the field is nulled
			// so the next surfaceChanged opens the camera again.
			cameraController.activity.camera.setPreviewCallback(null);
			cameraController.activity.camera.stopPreview();
			cameraController.activity.camera.release();
			cameraController.activity.flagUnused = true;
			cameraController.activity.camera = null;
		}
	}
}
