package com.prilalix.common.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.umeng.analytics.MobclickAgent;
import com.prilalix.common.capture.image.CaptureStorage;
import com.prilalix.common.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Camera screen that shows a preview and caches one low-quality frame per second. On the shutter
 * it saves a watermarked photo both as a plain JPEG preview and as a .qdimg file holding that
 * photo plus up to three cached frames. Surface callbacks own the camera: surfaceCreated opens it,
 * surfaceChanged configures it and starts the preview, and surfaceDestroyed releases it. A shutter
 * tap goes through autofocus on a supported back camera, or straight to takePicture.
 * onPictureTaken does the saving and swaps in the use/retake bar, and use returns both paths plus
 * the incoming extras.
 */
@SuppressLint("NewApi")
public class TakePictureActivity extends Activity implements Camera.AutoFocusCallback,Camera.ErrorCallback,Camera.PictureCallback,Camera.PreviewCallback,SurfaceHolder.Callback,View.OnClickListener {
	SurfaceHolder surfaceHolder;
	Camera camera; // 声明camera对象
	SurfaceView cameraPreview;
	private Button takePictureButton; // 拍照按钮
	private RelativeLayout takePictureLayout,useLayout;
	private TextView cancelText,useText,againText;
	/**
	 * Created in initViews with capacity 10, so it holds the nine most recent cached frames.
	 */
	private BitmapRingBuffer bitmapBuffer;
	/**
	 * Time of the last cached frame; starting at 0 lets the first frame through.
	 */
	private long lastPreviewTime;
	private String saveDir; // 文件存储的目录
	boolean capturing = false; // 是否正在拍照中
	/**
	 * Positions in the oldest-first frame array, used only when more than three frames are cached.
	 */
	private int[] frameIndexes = new int[] { 1, 3, 5 }; // 从缓存中取出的帧
	private String previewName = ""; // 所拍照图片的名字
	private String imageName = ""; // 所拍照图片的名字
	private Bitmap watermark; // 水印图片
	private int backCameraId = 0; // 后置摄像头的id
	private int frontCameraId = 0; // 前置摄像头的id
	private Button changeCameraButton; // 切换摄像头按钮
	private int cameraId = 0; // 所用摄像头
	boolean frontCamera = false; // 是否使用前置摄像头
	private boolean captured = false; // 是否拍过照
	/**
	 * Degrees set by setCameraOrientation and reused to rotate both cached frames and the final
	 * photo.
	 */
	private int displayOrientation = 0; // 修复旋转角度问题
	private boolean autoFocusSupported = false; // 是否支持自动聚焦
	private String groupGid = ""; //组GID
	private String picName = ""; //图片名称

	/**
	 * 以低质量JPEG重新压缩图片
	 * 
	 * @param bitmap
	 * @return
	 */
	private Bitmap compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// A quality-10 JPEG round trip; the input bitmap is left as it was and a freshly decoded
		// one is returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);
		Bitmap newbitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
		return newbitmap;
	}

	/**
	 * bitmap旋转
	 * 
	 * @param bmp原图片
	 * @param degree旋转角度
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bmp, int degree) {
		if (degree == 0 || bmp == null) { // 判断度数，如果是0就不用处理直接返回原图
			return bmp;
		}

		// Rotates about the centre. On success the input is recycled, so callers must use only the
		// returned bitmap. If memory runs out, the unrotated input comes back.
		Matrix matrix = new Matrix(); // 创建Matrix对象
		// 设置旋转角度
		matrix.setRotate(degree, bmp.getWidth() / (float) 2, bmp.getHeight() / (float) 2);
		try {
			Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);// 根据指定坐标旋转位图,必需坐标均在，包括中心点
			if (bmp != rotatedBmp) { // 如果返回新图已经生成成功，就回收原图所占用的内存
				bmp.recycle();
				bmp = rotatedBmp;
			}
		} catch (OutOfMemoryError ex) { // 捕获可能发生的内存溢出错误
		}
		return bmp;
	}

	/**
	 * 
	 * @param data解码源数据
	 * @return解码之后的图片
	 */
	private Bitmap decodeBytes(byte[] data) {
		Bitmap bitmap = null;

		// An empty array yields null instead of a decode attempt.
		if (data.length != 0) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}

	/**
	 * 每秒缓存一帧预览图
	 * 
	 * @param data帧数据源
	 * @param camera摄像头
	 */
	private void processPreviewFrame(byte[] data, Camera camera) {
		long now = System.currentTimeMillis();
		// Throttles caching to at most one frame per 1000 ms; other frames are ignored.
		if (now - lastPreviewTime >= 1000) {
			lastPreviewTime = now;
			// 如果buffer满，先pop掉最早一张
			if (bitmapBuffer.isFull()) {
				// push ignores a full buffer, so the oldest frame is removed and recycled first to
				// make room for the newest.
				Bitmap bitmap = bitmapBuffer.pop();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			Bitmap bitmap = null;

			// A frame whose decode, rotation or compression throws is not pushed.
			try {
				if (frontCamera) {
					// Front camera frames get an extra 180 degrees when the display angle is 90 or
					// 270, so 90 becomes 270; 0 and 180 are used as is.
					if (displayOrientation == 0 || displayOrientation == 180) {
						bitmap = rotateBitmap(CaptureStorage.decodePreview(data, camera), displayOrientation);
					} else {
						bitmap = rotateBitmap(CaptureStorage.decodePreview(data, camera), displayOrientation + 180);
					}
				} else {
					bitmap = rotateBitmap(CaptureStorage.decodePreview(data, camera), displayOrientation);
				}
				bitmap = compressBitmap(bitmap);
				bitmapBuffer.push(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 将主要图片和缓存的帧写入qdimg文件
	 * 
	 * @param finalBitmap主要图片
	 */
	private void saveCapture(Bitmap finalBitmap) {
		if (finalBitmap != null) {
			Bitmap[] candidateBitmaps = null;
			int frameNum = 0;

			//选择帧图片
			if (bitmapBuffer != null && !bitmapBuffer.isEmpty()) {
				// With three or fewer frames all are kept. Otherwise an index is taken only if it
				// is below length - 1: with 4 frames only index 1 qualifies, and with 9 frames
				// indexes 1, 3 and 5 do.
				if (bitmapBuffer.size() <= frameIndexes.length) {
					candidateBitmaps = bitmapBuffer.toArray();
					frameNum = candidateBitmaps.length;
				} else {
					Bitmap[] totalBitmaps = bitmapBuffer.toArray();
					candidateBitmaps = new Bitmap[frameIndexes.length];
					int index = 0;
					for (int i = 0; i < frameIndexes.length; i++) {
						if (frameIndexes[i] < totalBitmaps.length - 1 && frameIndexes[i] >= 0 && frameIndexes[i] < totalBitmaps.length) {
							candidateBitmaps[index++] = totalBitmaps[frameIndexes[i]];
						}
					}
					frameNum = index;
				}
			}

			File file = new File(saveDir, imageName);
			File vFile = new File(saveDir);
			// mkdir creates only the last directory level.
			if (!vFile.exists()) {
				vFile.mkdir();
			}
			FileOutputStream fout = null;
			try {
				fout = new FileOutputStream(file);
				byte[] finalBitmapBlock = CaptureStorage.bitmapToJpegBytes(finalBitmap);
				DataOutputStream dataOutput = new DataOutputStream(fout);
				// After the ASCII tag, the photo and each kept frame are written as a big-endian
				// int length followed by that many JPEG bytes. No frame count is written, and
				// recycled frames are skipped, so the block count is known only by reading to the
				// end.
				dataOutput.write("QDIMG_DATA".getBytes());
				dataOutput.writeInt(finalBitmapBlock.length);
				dataOutput.write(finalBitmapBlock);

				for (int i = 0; i < frameNum; i++) {
					if (candidateBitmaps[i].isRecycled()) {
						continue;
					}
					byte[] imageBlock = CaptureStorage.bitmapToJpegBytes(candidateBitmaps[i]);
					dataOutput.writeInt(imageBlock.length);
					dataOutput.write(imageBlock);
				}

				fout.close();
				dataOutput.close();
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				if (fout != null) {
					try {
						fout.close();
					} catch (Exception e) {
					}
				}
				// Any failure deletes the partial file, and finishWithResult then falls back to
				// the preview JPEG.
				file.delete();
			}

		}
	}

	/**
	 * 设置照片的储存目录
	 */
	private void initStorageDir() {
		// Free bytes are converted to MiB and must exceed 10, with internal cache storage
		// preferred over external. With neither, saveDir stays null and the activity finishes.
		if (CaptureStorage.getDataFreeBytes() / 1024 / 1024 > 10L) {
			this.saveDir = CaptureStorage.getCacheImageDir(this);
		} else if (CaptureStorage.getExternalFreeBytes() / 1024 / 1024 > 10L) {
			this.saveDir = CaptureStorage.getCaptureDir(this);
		} else {
			Toast.makeText(this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	/**
	 * 查找前后摄像头并配置切换按钮
	 */
	private void initCameraSwitch() {
		if (Build.VERSION.SDK_INT < 9) {
			changeCameraButton.setVisibility(View.GONE);
		} else {
			// Each camera overwrites the button state, so the last one enumerated decides it: back
			// 0 and front 1 shows the button, while front 0 and back 1 hides it. Ids not found
			// stay 0.
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					changeCameraButton.setVisibility(View.VISIBLE);
					frontCameraId = i;
					CommonUtils.logMessage("前置" + i);
				} else {
					changeCameraButton.setVisibility(View.GONE);
					backCameraId = i;
					CommonUtils.logMessage("后置" + i);
				}
			}
		}
	}

	/**
	 * 拍照结束返回
	 */
	private void finishWithResult() {
		Intent intent = new Intent();
		intent.putExtra("preview_path", saveDir + "/" + previewName);
		//判断图片是否存在
		if(new File(saveDir, imageName).exists()){
			intent.putExtra("upload_path", saveDir + "/" + imageName);
		} else{
			// The .qdimg is missing when saveCapture failed or no picture data arrived, and the
			// preview path is then sent as the upload path too.
			intent.putExtra("upload_path", saveDir + "/" + previewName);
		}
		intent.putExtra("group_gid", groupGid);
		intent.putExtra("pic_name", picName);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 获取当前屏幕的状态
	 * 
	 * @param activity 上下文
	 * @return 屏幕旋转的角度
	 */
	public int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		// Unknown rotation values map to 0.
		return 0;
	}

	public void initViews() {
		cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
		takePictureButton = (Button) findViewById(R.id.btn_take_picture); // 拍照按钮
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		useText = (TextView) findViewById(R.id.tv_use);
		againText = (TextView) findViewById(R.id.tv_again);
		changeCameraButton = (Button) findViewById(R.id.btn_change_camera);
		takePictureLayout = (RelativeLayout) findViewById(R.id.rl_take_picture);
		useLayout = (RelativeLayout) findViewById(R.id.rl_use);

		// Must run before the next line, which reads the backCameraId it sets.
		initCameraSwitch();
		cameraId = backCameraId; // 初始化为后置摄像头

		surfaceHolder = cameraPreview.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		// 注册监听器
		takePictureButton.setOnClickListener(this); // 设置按钮监听器
		cancelText.setOnClickListener(this);
		useText.setOnClickListener(this);
		againText.setOnClickListener(this);
		changeCameraButton.setOnClickListener(this);

		bitmapBuffer = new BitmapRingBuffer(10);
	}

	/**
	 * 设置摄像头偏移角度
	 * 
	 * @param camera_id
	 */
	public void setCameraOrientation(int camera_id) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camera_id, info);
		int rotation = getDisplayRotation(this);
		int degrees = 0;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// For the front camera, sensor 270 with display 0 gives 270, mirrored to 90. For the
			// back camera, sensor 90 with display 90 gives 0.
			degrees = (info.orientation + rotation) % 360;
			degrees = (360 - degrees) % 360; // compensate the mirror
		} else {
			// 后置摄像头
			degrees = (info.orientation - rotation + 360) % 360;
		}

		if("M9".equalsIgnoreCase(Build.MODEL)){
			degrees = 180;
		}

		// A computed 0 is replaced by 90, so the back camera example above ends at 90.
		if (degrees == 0) {
			degrees = 90;
		}

		// 前置摄像头反向旋转问题
		if ("QDB_E11".equalsIgnoreCase(Build.MODEL) && frontCamera) {
			degrees = 0;
		}

		displayOrientation = degrees;
		// configureCamera calls this before its null check, so camera can be null here; that
		// exception is caught and logged.
		try {
			camera.setDisplayOrientation(degrees);
		} catch (Exception e) {
			CommonUtils.logMessage("设置角度异常"+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * 拍照后并保存图片
	 * 
	 * @param filename
	 *            文件名称
	 * @param DirName
	 *            文件路径
	 * @param bm
	 *            图片
	 */
	public void saveBitmap(String DirName, String filename, Bitmap bm) {
		File myCaptureFile = new File(DirName, filename);
		File vFile = new File(DirName);
		if (!vFile.exists()) {
			vFile.mkdir();// 创建文件夹
		}

		FileOutputStream saveImgOut = null;
		try {
			// A null bitmap throws here, as in onPictureTaken with empty data. The catch then
			// shows the storage toast and finishes without deleting anything, since no stream was
			// opened.
			CommonUtils.logMessage("图片"+bm.getWidth());
			saveImgOut = new FileOutputStream(myCaptureFile);
			// Saves at full JPEG quality; a false result closes and deletes the file without
			// finishing the activity.
			if (bm.compress(Bitmap.CompressFormat.JPEG, 100, saveImgOut)) {
				saveImgOut.flush();
				saveImgOut.close();
			}else{
				CommonUtils.logMessage("保存失败");
				saveImgOut.close();
				myCaptureFile.delete();
			}
		} catch (Throwable e) {
			if (saveImgOut != null) {
				try {
					saveImgOut.close();
				} catch (Exception ex) {
				}
				myCaptureFile.delete();
			}
			CommonUtils.logMessage("存储异常");
			e.printStackTrace();
			Toast.makeText(TakePictureActivity.this, "没有足够的存储空间，请清理手机存储", Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	public void configureCamera() {
		boolean failed = false;
		setCameraOrientation(cameraId);

		if (camera == null) {
			finish();
		} else {
			// Tries 640x480 for both preview and picture first. If setting it or starting the
			// preview throws, the supported picture sizes are tried in order until one works for
			// both.
			Camera.Parameters camPara = camera.getParameters();
			List<Camera.Size> supportSizes = camPara.getSupportedPictureSizes();
			camPara.setPictureFormat(ImageFormat.JPEG);
			camPara.setPreviewSize(640, 480);
			camPara.setPictureSize(640, 480);
			if (!frontCamera) {
				camPara.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}
			// Set only when the current focus mode is already auto, and never set back to false.
			if (Camera.Parameters.FOCUS_MODE_AUTO.equals(camPara.getFocusMode())) {
				CommonUtils.logMessage(Camera.Parameters.FOCUS_MODE_AUTO);
				autoFocusSupported = true;
			}

			// Frames flow to processPreviewFrame once the preview starts.
			camera.setPreviewCallback(this);
			camera.setErrorCallback(this);
			try {
				camera.setParameters(camPara);
				camera.startPreview();
			} catch (Throwable t) {
				failed = true;
			}
			// 默认尺寸失败时依次尝试支持的尺寸
			if (failed) {
				for (int i = 0; i < supportSizes.size(); i++) {
					int width = supportSizes.get(i).width;
					int height = supportSizes.get(i).height;
					camPara.setPreviewSize(width, height);
					camPara.setPictureSize(width, height);
					try {
						camera.setParameters(camPara);
						camera.startPreview();
					} catch (Throwable t1) {
						continue;
					}
					failed = false;
					break;
				}
			}
			// If no size worked, the preview is started once more with the last size tried,
			// outside any catch.
			if (failed) {
				camera.startPreview();
			}
		}

	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		CommonUtils.logMessage("自动对焦");
		// Ignored once a picture has been taken, until retake clears captured.
		if (!captured) {
			++focusAttempts;
			if (success) {// 成功
				CommonUtils.logMessage("自动对焦成功");
				this.camera.setPreviewCallback(null);
				Camera.Parameters paras = this.camera.getParameters();
				paras.setPictureFormat(ImageFormat.JPEG);
				this.camera.setParameters(paras);
				this.camera.takePicture(null, null, this);
			} else {
				CommonUtils.logMessage("自动对焦失败");
				capturing = false;

				// focusAttempts was just incremented, so this holds on every failure and the photo
				// is taken unfocused, after capturing was cleared.
				if (focusAttempts >= 1) {
					this.camera.setPreviewCallback(null);
					Camera.Parameters paras = this.camera.getParameters();
					paras.setPictureFormat(ImageFormat.JPEG);
					this.camera.setParameters(paras);
					this.camera.takePicture(null, null, this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_take_picture) {
			CommonUtils.logMessage("拍照");
			// Taps within 2 s of the last shot, or while capturing, are dropped.
			if (System.currentTimeMillis() - lastShotTime < 2000 || capturing) {
				return;
			}

			capturing = true;
			// Stops frame caching so the buffer does not change while the photo is taken.
			camera.setPreviewCallback(null); // 去掉回调函数
			lastShotTime = System.currentTimeMillis();

			if (!frontCamera && autoFocusSupported) {
				camera.autoFocus(this);
			} else {
				Camera.Parameters paras = camera.getParameters();
				paras.setPictureFormat(ImageFormat.JPEG);
				camera.setParameters(paras);
				camera.takePicture(null, null, this);
			}
		} else if (v.getId() == R.id.tv_again) {
			// Retake resets the flags, re-registers frame caching and restarts the preview; frames
			// cached before the shot remain in the buffer.
			capturing = false;
			initCameraSwitch();
			captured = false;
			camera.setPreviewCallback(this);
			takePictureLayout.setVisibility(View.VISIBLE);
			useLayout.setVisibility(View.GONE);
			camera.startPreview();
			
		} else if (v.getId() == R.id.tv_cancel) {
			if (camera != null) {
				camera.setPreviewCallback(null); // ！！！这个必须在前，不然退出出错
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			finish();
		} else if(v.getId() == R.id.tv_use){
			if (camera != null) {
				camera.setPreviewCallback(null); // ！！！这个必须在前，不然退出出错
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			finishWithResult();
		} else if (v.getId() == R.id.btn_change_camera) {
			// frontCamera and cameraId change before the surface callbacks are called directly, so
			// the old camera is released and the new one is opened and configured for the right
			// facing.
			if (frontCamera) {
				frontCamera = false;
				cameraId = backCameraId;
				surfaceDestroyed(cameraPreview.getHolder());
				surfaceCreated(cameraPreview.getHolder());
				configureCamera();
			} else {
				frontCamera = true;
				cameraId = frontCameraId;
				surfaceDestroyed(cameraPreview.getHolder());
				surfaceCreated(cameraPreview.getHolder());
				configureCamera();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_picture);
		// These extras may be null and are returned unchanged in the result.
		groupGid = this.getIntent().getStringExtra("group_gid");
		picName = this.getIntent().getStringExtra("pic_name");
		watermark = CommonUtils.decodeScaledResource(this,R.drawable.bitmap_water,480, 800);
		initViews();
		initStorageDir();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			camera.setPreviewCallback(null); // ！！！这个必须在前，不然退出出错
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Time of the last accepted shutter tap, used for the 2 s debounce.
	 */
	private long lastShotTime = 0;
	/**
	 * Counts focus callbacks since the last picture; reset in onPictureTaken.
	 */
	int focusAttempts = 0;

	@Override
	public void onError(int arg0, Camera arg1) {
		CommonUtils.logMessage("onErroronErroronErroronError");
		// Only informs the user; the camera is neither released nor reopened here.
		Toast.makeText(this, "照相机异常", Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		focusAttempts = 0;
		Bitmap finalBitmap = null;
		// Both file names share this stamp, and the pattern pads seconds to three digits, so
		// second 7 becomes 007.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmsss").format(new Date());
		imageName = timeStamp + ".qdimg";
		previewName = "preview_" + timeStamp + ".jpg";
		
		if (data != null && data.length > 0) {
			captured = true;
			// 隐藏切换按钮
			changeCameraButton.setVisibility(View.GONE);

			if (frontCamera) {
				if (displayOrientation == 0 || displayOrientation == 180) {
					finalBitmap = rotateBitmap(decodeBytes(data), displayOrientation);
				} else {
					finalBitmap = rotateBitmap(decodeBytes(data), displayOrientation + 180);
				}
			} else {
				finalBitmap = rotateBitmap(decodeBytes(data), displayOrientation);
			}

			// overlayBitmap's result replaces the photo before both saves, so both files hold the
			// same image.
			finalBitmap = CommonUtils.overlayBitmap(finalBitmap, watermark);
			saveCapture(finalBitmap);
			
		}
		
		//存图片
		saveBitmap(saveDir,previewName, finalBitmap);
		// 回收图片占用内存
		if (finalBitmap != null && !finalBitmap.isRecycled()) {
			// Recycled only after both the .qdimg and the preview JPEG have used it.
			finalBitmap.recycle();
		}
		
		// Swaps the shutter bar for the use/retake bar, even when no picture data arrived.
		takePictureLayout.setVisibility(View.GONE);
		useLayout.setVisibility(View.VISIBLE);
		// On API 17 and later the preview is stopped explicitly, and retake restarts it.
		if(Build.VERSION.SDK_INT>=17 && camera!=null){
			camera.stopPreview();
		}
	}

	/**
	 * 预览回调
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		processPreviewFrame(data, camera);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		CommonUtils.logMessage("surfaceChanged");
		// Reconfigures and restarts the preview on every surface change.
		configureCamera();	
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		CommonUtils.logMessage("surfaceCreated");
		// Opens only when no camera is held. If opening fails, camera stays null and the following
		// configureCamera finishes the activity.
		if (camera == null) {
			CommonUtils.logMessage("myCamera==null");
			try {
				camera = Camera.open(cameraId);
				camera.setPreviewDisplay(holder);
			} catch (Throwable throwable) {
				throwable.printStackTrace();
				CommonUtils.logMessage("摄像头打开异常");
				Toast.makeText(TakePictureActivity.this, "无法启动相机，请重启手机或者停止一些安全管理应用尝试", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CommonUtils.logMessage("surfaceDestroyed");
		if (camera != null) {
			// Same order as onDestroy and the cancel path: the callback is cleared before stop and
			// release.
			camera.setPreviewCallback(null); // 去掉回调函数
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
