/*
 * Runs a portrait camera screen that captures one photo and returns it to the caller as JPEG
 * bytes, along with a processing rectangle and the picture size. The photo comes from one of two
 * paths: a full camera shot in normal_hd mode, handled by onPictureTaken, or otherwise the next
 * live preview frame, handled by processCapturedFrame, with earlier cached preview frames
 * optionally drawn beside it. onCreate reads the intent settings and wires the surface.
 * surfaceCreated opens the camera, surfaceChanged configures it and shows the popup overlay, and
 * onShow from the overlay image starts the preview. A capture tap goes through autoFocusAndCapture
 * and onAutoFocus, which either calls takePicture or sets pendingPicture for onPreviewFrame to act
 * on. processCapture then builds the result and returnResult finishes. The click handler and the
 * preview callback share pendingPicture, previewReady and lastClickTime under synchronized(this).
 */
package com.prilalix.common.capture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.net.dacaishen.R;

import com.prilalix.common.capture.image.CaptureStorage;
import com.prilalix.common.capture.image.FrameBuffer;
import com.prilalix.common.util.PrefsUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机拍摄功能
 */
@SuppressLint("NewApi")
public class CaptureActivity extends Activity implements Camera.AutoFocusCallback,
        Camera.PictureCallback, Camera.PreviewCallback, SurfaceHolder.Callback, View.OnClickListener,
        CaptureShowListener {
    // 相机实例
    Camera camera;
    /**
     * Set only by findCameras, and only on SDK 9 or later; it gates the camera switch button and
     * the front-camera branches.
     */
    private boolean hasFrontCamera;
    /**
     * Index of the last camera found that is not front-facing; it stays 0 when findCameras does
     * not run.
     */
    private int backCameraId;
    /**
     * -1 means no front camera was found, so cameraId, which starts at 0, does not match it and
     * every front-camera branch is skipped.
     */
    private int frontCameraId = -1;
    /**
     * Camera index passed to Camera.open on SDK 9 or later; the switch button flips it between
     * backCameraId and frontCameraId.
     */
    private int cameraId = 0;
    // 图片上传功能
    private byte[] uploadData;
    /**
     * JPEG bytes of the small crop made by saveThumbnail, returned as previewImgdata.
     */
    private byte[] previewData;
    // 有附图时,合并主图与附图后,存储在resultBitmap中
    private Bitmap resultBitmap;
    /**
     * Rotated and scaled main image that is shown in the popup and fed to composeSubFrames; in
     * normal_hd mode it is built from the full picture instead.
     */
    private Bitmap mainBitmap;
    /**
     * Extra copy rotated a further 90 degrees, built only on SDK below 8, where the screen runs in
     * landscape.
     */
    private Bitmap mainBitmapRotated;
    /**
     * Target size of the main image taken from the intent; both height and width default to 300.
     */
    private int mainHeight;
    private int mainWidth;

    // 显示相机SurfaceHolder信息
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    /**
     * Overlay that holds the buttons and both image views; it is created once in showCapturePopup,
     * and most UI methods here dereference it, so they need surfaceChanged to have run first.
     */
    private PopupWindow popupWindow;
    /**
     * Screen-sized mask drawn in cut mode and shown on imageView1.
     */
    private Bitmap cutBitmap;

    // 预览区域尺寸
    private int screenWidth, screenHeight;
    /**
     * Cut size as first read from the intent, restored when switching back to the rear camera.
     */
    private int cutDefaultWidth = 0, cutDefaultHeight = 0;
    /**
     * Current cut window size; drawCutOverlay and the camera switch both overwrite it.
     */
    private int cutWidth, cutHeight;

    /**
     * Plays the capture sound in notifyCaptured.
     */
    private ShutterSound captureNotifier;
    // 方向监听器,销毁时注销
    private OrientationListener sensorListener;

    /**
     * Counts failed focus attempts; onAutoFocus resets it after three retries.
     */
    private int focusRetryCount;
    /**
     * Selects which cached frames become sub images: each negative entry -k picks the k-th newest
     * frame, so -1 is the newest.
     */
    private int[] subFrameIndex;
    /**
     * Counts onShow calls; only the first two start the preview.
     */
    private int autoFocusCount = 0;

    protected Object lock = new Object();
    /**
     * Set true each time onAutoFocus runs.
     */
    protected boolean focusDone = false;

    private int subHeight;
    private int subWidth;
    /**
     * Created only when sub size and sub indexes are all supplied; while it is null, no preview
     * frames are cached and no sub images are composed.
     */
    private FrameBuffer frameBuffer;
    /**
     * Capacity of the frame cache; when it is full, one bitmap is removed and recycled before the
     * next is added.
     */
    private final int frameBufferSize = 10;
    private String captureMode;
    /**
     * Minimum number of seconds between cached frames; the default is 1.
     */
    private int captureInterval;
    private long lastCaptureTime;

    /**
     * True after configureCamera and false after surfaceDestroyed; surfaceChanged stops the
     * preview only while it is true.
     */
    private boolean previewStarted = false;
    /**
     * Set when focus completes after preview frames have arrived; the next preview frame then
     * becomes the main image.
     */
    private boolean pendingPicture;
    /**
     * Gate for capture taps: each accepted tap clears it, and onShow or resumePreview sets it
     * again.
     */
    private boolean previewReady = false;
    /**
     * Counts every preview callback, including those with null data; a value below 2 means frames
     * are not flowing, so takePicture is used instead.
     */
    private long previewFrameCount;
    private final int frameThreshold = 3;
    /**
     * Number of sub images actually drawn, returned as sub_frame_num.
     */
    private int subFrameCount;
    /**
     * x, y, width and height returned to the caller as process_x to process_h.
     */
    private int[] processRect = new int[] { 0, 0, 0, 0 };
    private final int vibrateMs = 30;
    // 摄像头方向
    Orientation baseOrientation = Orientation.UPPER;
    private Orientation orientation = Orientation.UPPER;

    /**
     * Time of the last accepted capture tap; preview frames arriving within 2000 ms of it are
     * ignored, and the back button is ignored within 5000 ms of it.
     */
    long lastClickTime = 0;

    // 窗口设置:屏幕方向与全屏
    private void setupWindow() {
        // setDisplayOrientation only exists from SDK 8, so older devices stay in landscape and
        // later code adds or swaps 90 degrees for them.
        if (Build.VERSION.SDK_INT < 8) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // 窗口全屏设定
        WindowManager wm = getWindowManager();
        // Window features must be requested before setContentView, which is why onCreate calls
        // this method first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Raw display size; configureCamera later reshapes it to the preview aspect ratio and uses
        // it to size the surface.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        logMessage("SDK版本: " + Build.VERSION.SDK_INT);

    }
    // 直接预览主画面
    private void showPreviewImage(Bitmap bitmap) {
        // Shows the captured image on imageView2 over a black background; popupWindow must already
        // exist.
        ImageView img = (ImageView) popupWindow.getContentView().findViewById(
                R.id.imageView2);
        img.setBackgroundColor(Color.BLACK);
        img.setImageBitmap(bitmap);
    }
    // 清除内存
    private void releaseResources(boolean release) {
        // Passing true also drops the frame cache and the cut mask; a retake passes false so that
        // cached frames and the mask survive.
        if (release && frameBuffer != null) {
            frameBuffer.recycleAll();
            frameBuffer = null;
        }
        // Cleared so that stale bytes from an earlier shot are not returned.
        uploadData = null;
        mainBitmap = null;
        if (release && cutBitmap != null) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
        if (mainBitmap != null) {
            mainBitmap.recycle();
            mainBitmap = null;
        }
        // The composed result is recycled; when no sub images were drawn, this is the same object
        // as the main image.
        if (resultBitmap != null) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
    }
    // 缓存图片
    private void cachePreviewFrame(byte[] data, Camera camera)
            throws Exception {
        // Throttles caching: with an interval of 1 and lastCaptureTime 5000, a frame at 5800 is
        // skipped and a frame at 6000 is cached.
        long now = System.currentTimeMillis();
        if (now - lastCaptureTime >= 1000 * captureInterval) {
            orientation = baseOrientation;
            lastCaptureTime = now;
            // Makes room in a full cache by taking one bitmap out and recycling it before adding
            // the new frame.
            if (frameBuffer.isFull()) {
                Bitmap frameBmp = frameBuffer.take();
                frameBmp.recycle();
                frameBmp = null;
            }
            // 将预览帧旋转并缩放为附图尺寸,sdk版本号<8时需要多旋转90度
            Bitmap bmpTemp2 = CaptureStorage.decodePreview(data,camera);
            Bitmap bmpInit2;
            // On SDK below 8 the preview arrives in landscape, so 90 more degrees are added.
            if (Build.VERSION.SDK_INT < 8){
                bmpInit2 = CaptureStorage.rotateAndScale(getPreviewRotation() + 90, bmpTemp2, subWidth, subHeight);
            }else{
                bmpInit2 = CaptureStorage.rotateAndScale(getPreviewRotation(), bmpTemp2, subWidth, subHeight);
            }
            // The full-size decoded frame is freed as soon as its scaled copy exists.
            bmpTemp2.recycle();
            bmpTemp2 = null;

            frameBuffer.add(bmpInit2);
            bmpInit2 = null;

        }
    }
    // 合并主图,附图
    private Bitmap composeSubFrames(Bitmap mainBmp) {
        Bitmap result = null;
        if (mainBmp != null) {
            int mainBmpHeight = mainBmp.getHeight();
            int mainBmpWidth = mainBmp.getWidth();
            // 处理一组矩形 X坐标,Y坐标,W像素,H像素
            processRect = CaptureStorage.calculateCenteredRect(screenWidth, screenHeight, mainBmpWidth, mainBmpHeight, cutWidth, cutHeight);
            Bitmap[] subFramesBmp = null;
            subFrameCount = 0;
            if (frameBuffer != null) {
                // While the cache is locked, no sub images are used and the main image is returned
                // unchanged.
                if (frameBuffer.isLocked()) {
                    // 锁定时,直接不合并附图
                } else {
                    // When the cache holds no more frames than there are indexes, every cached
                    // frame is used in cache order.
                    if (frameBuffer.size() <= subFrameIndex.length) {
                        // 缓存数量不超过索引数组大小时,取全部缓存图片
                        subFramesBmp = frameBuffer.toArray();
                        if (subFramesBmp != null) {
                            subFrameCount = subFramesBmp.length;
                        }
                    } else {
                        // 缓存数量大于索引数组大小时,按负索引从末尾选取附图
                        Bitmap[] tempBmp = frameBuffer.toArray();
                        subFramesBmp = new Bitmap[subFrameIndex.length];

                        int debugJ = 0;
                        for (int i = 0; i < subFrameIndex.length; ++i) {
                            if (subFrameIndex[i] < 0) {
                                int idx = Math.abs(subFrameIndex[i]) - 1;
                                if (idx >= 0) {
                                    int pos = tempBmp.length - idx - 1;
                                    if (pos >= 0 && pos < tempBmp.length) {
                                        subFramesBmp[debugJ++] = tempBmp[pos];
                                        ++subFrameCount;
                                    }
                                }
                            }
                        }
                    }
                }
                if (subFrameCount > 0) {
                    // 合并后的宽度:主图宽度加上所有附图宽度
                    mainBmpWidth = (mainBmpWidth + subFrameCount* subFramesBmp[0].getWidth());
                }
            }
            if (subFrameCount > 0) {
                // Asks for garbage collection before allocating the large combined bitmap.
                Runtime.getRuntime().gc();
                // ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, which limits the memory
                // used by the wide combined image.
                result = Bitmap.createBitmap(mainBmpWidth, mainBmpHeight,Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(result);
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setStyle(Paint.Style.FILL);
                Paint paintPic = new Paint();

                // 一: 绘制主图
                // x坐标 (int left , int top)
                canvas.drawBitmap(mainBmp, 0, 0, paintPic);

                int debugI = 0;
                // 二: 附图的绘制
                for (debugI = 0; debugI < subFrameCount; ++debugI) {
                    if (!subFramesBmp[debugI].isRecycled()) {
                        canvas.drawBitmap(subFramesBmp[debugI],// (Bitmap bitmap, float left, float top, Paint paint)
                                mainBmp.getWidth()
                                        + subFramesBmp[debugI].getWidth()
                                        * debugI, 0, paint);
                    }
                }
                if (subFramesBmp != null && subFramesBmp.length > 0) {
                    try {
                        debugI = 0;
                        while (debugI < subFramesBmp.length) {
                            subFramesBmp[debugI].recycle();
                            ++debugI;
                            subFramesBmp = null;
                        }
                    } catch (Exception ignE) {

                    }
                }
            } else {
                // With no sub images, the main bitmap object itself is the result, not a copy.
                result = mainBmp;
            }
            return result;
        } else {
            return result;
        }
    }
    // 获取Intent内容内容
    private void readIntentExtras() {
        // Reads every capture setting from the launching intent; the cut size defaults to 200 ×
        // 200 and the main size to 300 × 300.
        Intent intent = getIntent();
        // 拍摄模式: normal 正常, cut 手动裁剪, normal_hd 高清拍照
        captureMode = intent.getStringExtra("capture_mode");
        captureInterval = intent.getIntExtra("capture_interval", 1);
        mainWidth = intent.getIntExtra("main_width", 300);
        mainHeight = intent.getIntExtra("main_height", 300);
        // 先获取附图的像素
        subWidth = intent.getIntExtra("sub_width", 0);
        subHeight = intent.getIntExtra("sub_height", 0);
        // 附图索引
        subFrameIndex = intent.getIntArrayExtra("sub_frame_index");
        // 裁剪区域大小
        cutWidth = intent.getIntExtra("cut_window_width", 200);
        cutHeight = intent.getIntExtra("cut_window_height", 200);
        cutDefaultHeight = cutHeight;
        cutDefaultWidth = cutWidth;
        // Caching is enabled only when both sub dimensions are non-zero and at least one sub index
        // is given.
        if (subWidth != 0 && subHeight != 0 && subFrameIndex != null && subFrameIndex.length > 0) {
            frameBuffer = new FrameBuffer(frameBufferSize);
        }
    }
    // 显示相机窗口
    private void initSurfaceView() {
        surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Push buffers are required for camera preview on old platform versions and are ignored on
        // newer ones.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    // 查询相机数量
    private void findCameras() {
        // getNumberOfCameras needs SDK 9; on older devices the defaults of camera 0 and no front
        // camera remain.
        if (Build.VERSION.SDK_INT >= 9) {
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(i, cameraInfo);
                // If several cameras face the same way, the last one listed wins.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    hasFrontCamera = true;
                    frontCameraId = i;
                } else {
                    backCameraId = i;
                }
            }
        }
    }
    // 注册方向信息的监听函数
    private final void registerSensorListener() {
        // Accelerometer updates at game rate go to an OrientationListener; onDestroy unregisters
        // it.
        SensorManager sensorMgr = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        Sensor gravitySensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorListener = new OrientationListener(this);
        sensorMgr.registerListener(sensorListener, gravitySensor, SensorManager.SENSOR_DELAY_GAME);
    }
    // 配置相机
    private void configureCamera(SurfaceHolder holder) {
        // Sets preview size, picture size, preview callback and display target, then resizes the
        // surface view to the preview aspect ratio.
        Camera.Parameters p = camera.getParameters();
        // 方向矫正
        if (Build.VERSION.SDK_INT >= 8) {
            // Turns the preview 90 degrees so that the landscape sensor image fills the portrait
            // screen.
            camera.setDisplayOrientation(90);
            p.set("orientation", "landscape");
        }
        // 设定预览尺寸
        Camera.Size optimalSize = CaptureStorage.getOptimalPreviewSize(camera, screenHeight, screenWidth,
                p);
        int previewWidth = optimalSize.width;
        int previewHeight = optimalSize.height;

        // On SDK below 8 the screen is landscape, so the chosen width and height are swapped back.
        if (Build.VERSION.SDK_INT >= 8) {
            p.setPreviewSize(previewWidth, previewHeight);
        }else{
            p.setPreviewSize(previewHeight, previewWidth);
        }
        // 截取图的尺寸
        if (PrefsUtils.getLongPref(CaptureActivity.this, "mCamera_width", 0L).longValue() == 0L
                || PrefsUtils.getLongPref(CaptureActivity.this,"mCamera_height", 0L).longValue() == 0L) {
            int[] arr = pickPictureSize(p.getSupportedPictureSizes(), p);
            if (arr[0] != 0) {
                p.setPictureSize(arr[0], arr[1]);
                PrefsUtils.putLongPref(CaptureActivity.this, "mCamera_width",
                        (long) arr[0]);
                PrefsUtils.putLongPref(CaptureActivity.this, "mCamera_height", (long) arr[1]);
            }
        }
        else {
            p.setPictureSize((int) PrefsUtils.getLongPref(CaptureActivity.this,
                    "mCamera_width", 0L).longValue(), (int) PrefsUtils.getLongPref(
                    CaptureActivity.this, "mCamera_height", 0L).longValue());
        }
        // 拍摄模式 注册拍摄回调接口
        try {
            // normal_hd takes the full picture, so it needs no preview callback; the other modes
            // capture from preview frames.
            if (!"normal_hd".equalsIgnoreCase(captureMode)) {
                camera.setPreviewCallback(this);
            }
            camera.setParameters(p);
        } catch (Exception tempException) {
            // If the camera rejects the parameters, the cached picture size is reset to 0 so the
            // next run probes again, and only the preview size is reapplied.
            PrefsUtils.putLongPref(CaptureActivity.this, "mCamera_width", 0L);
            PrefsUtils.putLongPref(CaptureActivity.this, "mCamera_height", 0L);
            p = camera.getParameters();
            logMessage("erro:适配预览出错 " + tempException.getMessage());
            if (Build.VERSION.SDK_INT >= 8) {
                p.setPreviewSize(previewWidth, previewHeight);
            }else{
                p.setPreviewSize(previewHeight, previewWidth);
            }
            camera.setParameters(p);
        }
        try {
            // Failures while attaching the preview display are ignored.
            if (!"normal_hd".equalsIgnoreCase(captureMode)) {
                camera.setPreviewCallback(this);
            }
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
        }
        previewStarted = true;
        // 按预览比例调整显示尺寸
        if (Build.VERSION.SDK_INT>= 8) {
            screenHeight = (int) (camera.getParameters().getPreviewSize().width * 1.0
                    / camera.getParameters().getPreviewSize().height * screenWidth);
            screenWidth = (int) (camera.getParameters().getPreviewSize().height * 1.0
                    / camera.getParameters().getPreviewSize().width * screenHeight);
        }else {
            screenWidth = (int) (camera.getParameters().getPreviewSize().width * 1.0
                    / camera.getParameters().getPreviewSize().height * screenHeight);
            screenHeight = (int) (camera.getParameters().getPreviewSize().height * 1.0
                    / camera.getParameters().getPreviewSize().width * screenWidth);
        } // 重设定视频图像尺寸
        // The cast assumes the surface view sits inside a RelativeLayout.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        linearParams.height = screenHeight;
        linearParams.width = screenWidth;
        surfaceView.setLayoutParams(linearParams);

    }
    // 显示拍摄弹窗
    private void showCapturePopup() {
        // Inflates the capture overlay, wires its buttons to this activity, sets camera switch
        // visibility, and shows the popup full screen over the surface.
        LayoutInflater lay = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = null;
        if (Build.VERSION.SDK_INT < 8) {
            v = lay.inflate(R.layout.cut_window2, null);
        } else {
            v = lay.inflate(R.layout.cut_window1, null);
        }
        // The popup is built only on the first call; -1 for width and height means match parent.
        if (popupWindow == null) {
            // 参数分别为 1.view对象 2.宽度大小 3.高度大小
            popupWindow = new PopupWindow(v, -1, -1);
        }
        // 初始化拍摄界面的按钮包括:拍摄，返回
        Button btnOk = (Button) v.findViewById(R.id.btn_ok);
        Button btnRestart = (Button) v.findViewById(R.id.btn_restart);
        Button btnFinish = (Button) v.findViewById(R.id.btn_finish);
        Button btnChangeCamare = (Button) v.findViewById(R.id.btn_change_camera);

        LinearLayout cutLinearLayout1 = (LinearLayout) v
                .findViewById(R.id.cup_window_linearLayout1);
        // The result controls stay hidden until a picture is taken.
        cutLinearLayout1.setVisibility(View.INVISIBLE);
        // 注册图片的显示监听与点击事件
        QDCaptureImageView imageView = (QDCaptureImageView)v.findViewById(R.id.imageView1);
        // imageView1 reports onShow, which is what starts the preview.
        imageView.setOnCaputreShowListener(this);
        imageView.setOnClickListener(this);
        imageView.setOnCaputreShowListener(this);
        // 注册按钮的点击事件
        btnOk.setOnClickListener(this);
        btnRestart.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        btnChangeCamare.setOnClickListener(this);
        // 注册自定义的返回事件
        Button returnBtn = (Button) v.findViewById(R.id.cut_button_back);
        returnBtn.setOnClickListener(this);
        // 切换前置摄像头
        // 1.系统版本号 2.拥有前置摄像头 3.模式不是高清拍照模式
        if (Build.VERSION.SDK_INT >= 9 && hasFrontCamera && !"normal_hd".equalsIgnoreCase(captureMode)) {
            btnChangeCamare.setVisibility(View.VISIBLE);
        } else {
            btnChangeCamare.setVisibility(View.GONE);
        }
        // 裁剪模式绘制取景框,否则清空预览图
        if ("cut".equals(captureMode)) {
            drawCutBitmap();
        } else {
            ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setImageBitmap(null);
            ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setBackgroundColor(Color.argb(0, 0, 0, 0));
        }
        if (popupWindow != null) {
            // 参数分别是 1.父容器 2.gravity 3.X坐标 4.Y坐标
            popupWindow.showAtLocation(surfaceView, 135, 0, 0);
        }
    }
    // 绘制截取框
    private void drawCutBitmap() {
        // 如果有前置摄像头
        if (hasFrontCamera && cutBitmap != null) {
            cutBitmap.recycle();
            cutBitmap = null;
        }
        if (cutBitmap == null) {
            // 宽度 高度;
            cutBitmap = Bitmap.createBitmap(screenWidth,screenHeight, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(cutBitmap);
        // 绘制区域
        Paint paint = new Paint();
        if ("cut".equals(captureMode)) {
            drawCutOverlay(canvas, paint, false);
        }
        // 遮罩画出去
        if (popupWindow != null) {
            ((ImageView) (popupWindow.getContentView().findViewById(R.id.imageView1))).setImageBitmap(cutBitmap);
        }
    }
    // 绘制裁剪区域外的遮罩与四角边框
    private void drawCutOverlay(Canvas canvas, Paint paint, boolean flag) {

        // First paints the whole canvas with a transparent colour, then draws in black.
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),paint);

        paint.setColor(Color.BLACK);

        // The default window is two thirds of the screen: 720 × 1280 gives 480 × 853.
        int tempCutWidth = (int) (screenWidth / 3.0 * 2.0);
        int tempCutHeight = (int) (screenHeight / 3.0 * 2.0);
        // cutwidth 不可超过屏幕限定值(屏幕兼容性)
        if (cutWidth < screenWidth && cutHeight < screenHeight) {
            tempCutWidth = cutWidth;
            tempCutHeight = cutHeight;
        }
        // For the rear camera, or on SDK 8 and below, a cut larger than half the screen both ways
        // shrinks to a third: 400 × 700 on 720 × 1280 becomes 240 × 426.
        if ((cameraId != frontCameraId || Build.VERSION.SDK_INT <= 8)
                && (cutWidth > screenWidth / 2) && (cutHeight > screenHeight / 2)) {
            // 裁剪区域过大时使用屏幕三分之一大小
            tempCutWidth = screenWidth / 3;
            tempCutHeight = screenHeight / 3;
        }

        // The drawn size is written back so that composeSubFrames centres the same window.
        cutWidth = tempCutWidth;
        cutHeight = tempCutHeight;
        // 分割成上下画面
        Rect rect = new Rect(0, 0, screenWidth,(screenHeight - tempCutHeight) / 2);
        canvas.drawRect(rect, paint);
        // 中间区域
        rect = new Rect(0, (screenHeight - tempCutHeight) / 2,
                (screenWidth - tempCutWidth) / 2,(screenHeight - tempCutHeight) / 2 + tempCutHeight);
        canvas.drawRect(rect, paint);

        rect = new Rect((screenWidth - tempCutWidth) / 2 + tempCutWidth,
                (screenHeight - tempCutHeight) / 2, screenWidth,
                (screenHeight - tempCutHeight) / 2 + tempCutHeight);
        canvas.drawRect(rect, paint);

        rect = new Rect(0, (screenHeight - tempCutHeight) / 2 + tempCutHeight,
                screenWidth, screenHeight);
        canvas.drawRect(rect, paint);

        // 绘制边框
        paint.setColor(-10113550);
        paint.setStrokeWidth(2);

        canvas.drawLine((screenWidth - tempCutWidth) / 2 - 2,
                (screenHeight - tempCutHeight) / 2 - 2, (screenWidth - tempCutWidth) / 2 + tempCutWidth / 3,
                (screenHeight - tempCutHeight) / 2 - 2, paint);
        // 画左上角竖线
        canvas.drawLine((screenWidth - tempCutWidth) / 2 - 2, (screenHeight - tempCutHeight) / 2 - 2, (screenWidth - tempCutWidth) / 2 - 2,
                (screenHeight - tempCutHeight) / 2 - 2 + tempCutHeight / 3, paint);
        // 画左下角横线
        canvas.drawLine((screenWidth - tempCutWidth) / 2 - 2,
                (screenHeight - tempCutHeight) / 2 + 2 + tempCutHeight, (screenWidth - tempCutWidth) / 2 - 2 + tempCutWidth / 3,
                (screenHeight - tempCutHeight) / 2 + 2 + tempCutHeight, paint);
        // 左下角竖线
        canvas.drawLine((screenWidth - tempCutWidth) / 2 - 2, (screenHeight - tempCutHeight) / 2 + 2 + tempCutHeight,
                (screenWidth - tempCutWidth) / 2 - 2, (screenHeight - tempCutHeight) / 2 + 2 + tempCutHeight - tempCutHeight / 3, paint);
        // 画右上角 横竖线
        canvas.drawLine(screenWidth - (screenWidth - tempCutWidth) / 2 + 2, (screenHeight - tempCutHeight) / 2 - 2,
                screenWidth - (screenWidth - tempCutWidth) / 2 + 2 - tempCutWidth / 3, (screenHeight - tempCutHeight) / 2 - 2, paint);
        canvas.drawLine(screenWidth - (screenWidth - tempCutWidth) / 2 + 2, (screenHeight - tempCutHeight) / 2 - 2,
                screenWidth - (screenWidth - tempCutWidth) / 2 + 2,
                (screenHeight - tempCutHeight) / 2 - 2 + tempCutHeight / 3, paint);
        // 画右下角横竖线
        canvas.drawLine(screenWidth - (screenWidth - tempCutWidth) / 2 + 2, (screenHeight - tempCutHeight) / 2 + tempCutHeight + 2,
                screenWidth - (screenWidth - tempCutWidth) / 2 + 2 - tempCutWidth / 3,
                (screenHeight - tempCutHeight) / 2 + tempCutHeight + 2, paint);
        canvas.drawLine(screenWidth - (screenWidth - tempCutWidth) / 2 + 2, (screenHeight - tempCutHeight) / 2 + tempCutHeight + 2,
                screenWidth - (screenWidth - tempCutWidth) / 2 + 2,
                (screenHeight - tempCutHeight) / 2 + tempCutHeight + 2 - tempCutHeight / 3, paint);
    }

    @Override
    public void onAutoFocus(boolean success, Camera cam) {
        // Also called directly with success true for the front camera, which skips real focusing.
        focusDone = true;
        if (!success) {
            // A failed focus is retried up to three times through autoFocusAndCapture. A fourth
            // failure resets the counter and counts as success, so a shot is still taken. A retry
            // itself takes no picture.
            if (focusRetryCount++ < 3) {
                autoFocusAndCapture(); // 聚焦不成功,重新聚焦
            } else{
                focusRetryCount = 0;
                success = true;
            }
        }
        if (success) {
            // With fewer than 2 preview frames, a full picture is taken; otherwise the next
            // preview frame is marked to become the image.
            if (previewFrameCount < 2L) {
                camera.takePicture(null, null, this);
            } else {
                pendingPicture = true; // 由下一帧预览图获取图片
            }
            // The vibration runs on every success, including the forced one.
            vibrate2();// 震动,通知当前聚焦已经完成了,此时进行拍摄;
        }
    }

    @Override
    public void onClick(View view) {
        // A capture can start from the OK button, the overlay image or the prompt text.
        if (view.getId() == R.id.btn_ok || view.getId() == R.id.imageView1|| view.getId() == R.id.cut_window_textView2) {
            // A capture needs preview frames to be flowing, unless the mode is normal_hd.
            if (previewFrameCount >= 2L || captureMode.equalsIgnoreCase("normal_hd")) {
                synchronized (this) {
                    // previewReady is consumed even when the 2 second debounce then rejects the
                    // tap, so nothing more happens until onShow or resumePreview sets it again.
                    if (previewReady) {
                        previewReady = false;
                        if (System.currentTimeMillis() - lastClickTime > 2000L) {
                            lastClickTime = System.currentTimeMillis();
                            // 开始自动聚焦和拍摄
                            autoFocusAndCapture();
                        }
                    }
                }
            }
        } else if (view.getId() == R.id.btn_finish) {
            ((Button) view).setEnabled(false);
            new FocusThread(this).start();
        } else if (view.getId() == R.id.btn_restart) {
            // Retake: the preview is restored, the shown image is cleared, and resources are
            // released while the frame cache is kept.
            resumePreview();
            ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setImageBitmap(null);
            ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setBackgroundColor(Color.argb(0, 0, 0, 0));
            releaseResources(false);
        } else if (view.getId() == R.id.btn_change_camera) {
            // 摄像头前后切换处理
            if (hasFrontCamera) {
                // The current camera is fully released before the other one is opened.
                this.surfaceDestroyed(surfaceHolder);
                if (cameraId == frontCameraId) {
                    cameraId = backCameraId;
                    // Back to the rear camera restores the intent cut size.
                    cutWidth = cutDefaultWidth;
                    cutHeight = cutDefaultHeight;
                    if ("cut".equals(captureMode)) {
                        drawCutBitmap();
                    } else {
                        ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setImageBitmap(null);
                        ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setBackgroundColor(Color.argb(0, 0, 0, 0));
                    }
                } else {
                    cameraId = frontCameraId;
                    // + binds tighter than >>, so this is (screenWidth + cutWidth) / 2: 720 and
                    // 200 give 460, used for both cut sides.
                    int tempCutWidth = screenWidth + cutWidth >> 1;
                    cutWidth = tempCutWidth;
                    cutHeight = tempCutWidth;
                    if ("cut".equals(captureMode)) {
                        drawCutBitmap();
                    } else {
                        ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setImageBitmap(null);
                        ((ImageView) popupWindow.getContentView().findViewById(R.id.imageView2)).setBackgroundColor(Color.argb(0, 0, 0, 0));
                    }
                }
                // Reopens the camera with the new id, reconfigures it, restarts the preview and
                // hides the result buttons.
                surfaceCreated(surfaceHolder);
                configureCamera(surfaceHolder);
                camera.startPreview();
                releaseResources(false);
                showResultButtons(false);
            }
        }else if (view.getId() == R.id.cut_button_back) {
            // The back button in the overlay is ignored for 5 seconds after a capture tap.
            if (System.currentTimeMillis() - lastClickTime >= 5 * 1000) {
                cancelCapture();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: window features before setContentView, intent settings before the
        // layout, and surface callbacks before the surface exists.
        super.onCreate(savedInstanceState);
        setupWindow();
        readIntentExtras();
        setContentView(R.layout.cut_main);
        initSurfaceView();
        findCameras();
        // 注册方向监听器
        this.registerSensorListener();
        captureNotifier = ShutterSound.getInstance(this);
    }
    @Override
    protected void onDestroy() {
        // Stops orientation updates, frees every cached bitmap and dismisses the overlay.
        super.onDestroy();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
        releaseResources(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // Menu is consumed with no action, back cancels the capture, and other keys go to the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                cancelCapture();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    // 取消拍摄操作
    private void cancelCapture() {
        // Assumes the camera is still open.
        camera.stopPreview();    // 关闭预览操作
        releaseResources(true);
        // 返回null
        setResult(RESULT_CANCELED, null);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        finish();
    }

    @Override
    public void onPause() {
        // Leaving the screen for any reason cancels the capture and finishes the activity.
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        cancelCapture();
    }
    @Override
    public void onPictureTaken(byte[] data, Camera cam) {
        // The full JPEG is written to a file so that it can be decoded twice: once for bounds and
        // once subsampled.
        System.gc();
        orientation = baseOrientation;
        pendingPicture = false;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The file path is the files directory path with imghd appended directly.
        String internalPicture = getFilesDir() + "imghd";
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(internalPicture);
            stream.write(data);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
        }
        // The first decode reads only the dimensions.
        options.inJustDecodeBounds = true;
        Bitmap mainBmp;
        BitmapFactory.decodeFile(internalPicture, options);
        options.inJustDecodeBounds = false;
        // The subsample factor is the width divided by 1024, truncated, with a minimum of 1: 3264
        // gives 3, and 800 gives 0, which becomes 1.
        int scale = (int) (options.outWidth / 1024.0f);
        if (scale <= 0) {
            scale = 1;
        }
        options.inSampleSize = scale;
        mainBmp = BitmapFactory.decodeFile(internalPicture, options);
        // 获取主图片的宽度和高度
        mainBmp.getWidth();
        mainBmp.getHeight();

        // 高清模式直接获取主图进行加载
        if ("normal_hd".equalsIgnoreCase(captureMode)) {
            mainBitmap = CaptureStorage.rotateAndScale(getPictureRotation(), mainBmp, 1024, 768);
            try {
                ByteArrayOutputStream mainBmpStream = new ByteArrayOutputStream();
                if (Build.VERSION.SDK_INT < 8) {
                    mainBitmapRotated = CaptureStorage.rotateAndScale(getPictureRotation() + 90, mainBmp, 1024,768);
                    mainBitmapRotated.compress(Bitmap.CompressFormat.JPEG, 90,mainBmpStream);
                } else {
                    mainBitmap.compress(Bitmap.CompressFormat.JPEG, 90, mainBmpStream);
                }
                uploadData = mainBmpStream.toByteArray();
                mainBmpStream.close();
            } catch (Exception tempException) {
                tempException.printStackTrace();
            }
        }
        // photoWindow显示图片
        showPreviewImage(mainBitmap);
        // The decoded source and any extra rotated copy are freed once the shown image exists.
        if (mainBmp != null) {
            mainBmp.recycle();
            mainBmp = null;
        }
        if (mainBitmapRotated != null) {
            mainBitmapRotated.recycle();
            mainBitmapRotated = null;
        }
        showResultButtons(true);
    }
    // 预览回调函数
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Counted before the null check, so empty callbacks still mark the preview as running.
        previewFrameCount++;
        if (data == null)
            return;
        synchronized (this) {
            // Shares the lock with onClick; frames within 2 seconds of a capture tap are dropped,
            // both for capture and for caching.
            if (System.currentTimeMillis() - lastClickTime > 2000L) {
                // A pending capture turns this frame into the main image and plays the sound;
                // otherwise the frame may be cached as a sub image.
                if (pendingPicture) {
                    pendingPicture = false;
                    orientation = baseOrientation;
                    try {
                        // 使用预览帧作为主图
                        this.processCapturedFrame(data, camera);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // 发送提示音效
                    this.notifyCaptured();
                } else {
                    // 缓存附图
                    if (frameBuffer != null) {
                        try {
                            cachePreviewFrame(data, camera);
                        } catch (Exception localException1) {}
                    }
                }
            }
        }
    }
    @SuppressWarnings("deprecation")
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
        // Preview is stopped before reconfiguring; it restarts later through onShow or the camera
        // switch.
        if (previewStarted) {
            camera.stopPreview();
        }
        configureCamera(holder);
        showCapturePopup();
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera by id on SDK 9 or later, or the default camera on older devices; the 90
        // degree display turn needs SDK 8.
        if (camera == null) {
            if (Build.VERSION.SDK_INT >= 9) {
                camera = Camera.open(cameraId);
                camera.setDisplayOrientation(90);
            } else if (Build.VERSION.SDK_INT == 8) {
                camera = Camera.open();
                camera.setDisplayOrientation(90);
            } else {
                camera = Camera.open();
            }
        } else {
            try {
                // An existing camera is reconnected, and if reconnecting fails, it is reopened the
                // same way.
                camera.reconnect();
            } catch (IOException e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= 9) {
                    camera = Camera.open(cameraId);
                    camera.setDisplayOrientation(90);
                } else if (Build.VERSION.SDK_INT == 8) {
                    camera = Camera.open();
                    camera.setDisplayOrientation(90);
                } else {
                    camera = Camera.open();
                }
            }
        }
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The preview callback is removed before release, so no frame callback arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewStarted = false;
            camera.release();
            camera = null;
        }
    }
    // 重新开始预览
    private void resumePreview() {
        // Shows the camera switch again under the same conditions as showCapturePopup, and hides
        // the result buttons.
        if (Build.VERSION.SDK_INT>= 9&& hasFrontCamera&& !"normal_hd".equalsIgnoreCase(captureMode)) {
            popupWindow.getContentView().findViewById(R.id.btn_change_camera)
                    .setVisibility(View.VISIBLE);
        } else {
            popupWindow.getContentView().findViewById(R.id.btn_change_camera)
                    .setVisibility(View.GONE);
        }
        showResultButtons(false);
        // Allows the next capture tap.
        previewReady = true;
        // 重启
        if (previewFrameCount < 2L) {
            camera.startPreview();
        }
        if ("cut".equals(captureMode)) {
            drawCutBitmap();
        }
    }
    // 自动聚焦和拍摄
    private void autoFocusAndCapture() {
        // Switching cameras is hidden while focusing and capturing are in progress.
        popupWindow.getContentView().findViewById(R.id.btn_change_camera).setVisibility(View.GONE);
        // The front camera skips autofocus and goes straight to capture.
        if (cameraId == frontCameraId) {
            onAutoFocus(true, camera);
        } else {
            // 调用相机的聚焦函数,在回调中判断是否拍照
            camera.autoFocus(this);
            // A FocusTimeoutTask runs on its own thread alongside the focus request.
            new Thread(new FocusTimeoutTask(this)).start();
        }
    }
    // 日志输出(空实现)
    private void logMessage(String message) {
    }
    /**
     * true shows the retake and finish buttons and hides OK and the prompt; false hides retake and
     * finish and shows the prompt.
     */
    private void showResultButtons(boolean info) {
        if (info) {
            popupWindow.getContentView().findViewById(R.id.cut_window_textView2).setVisibility(View.INVISIBLE);
            popupWindow.getContentView().findViewById(R.id.cup_window_linearLayout1).setVisibility(View.VISIBLE);
            popupWindow.getContentView().findViewById(R.id.btn_ok).setVisibility(View.GONE);
            popupWindow.getContentView().findViewById(R.id.btn_restart).setVisibility(View.VISIBLE);
            popupWindow.getContentView().findViewById(R.id.btn_finish).setVisibility(View.VISIBLE);
        } else {
            popupWindow.getContentView().findViewById(R.id.cut_window_textView2).setVisibility(View.VISIBLE);
            popupWindow.getContentView().findViewById(R.id.cup_window_linearLayout1).setVisibility(View.INVISIBLE);
            popupWindow.getContentView().findViewById(R.id.btn_restart).setVisibility(View.GONE);
            popupWindow.getContentView().findViewById(R.id.btn_finish).setVisibility(View.GONE);
        }
    }

    // 取样函数
    public void saveThumbnail(Bitmap source) {
        try {
            Bitmap target;
            // Crops the top-left 400 × 300 when the height is 300, otherwise 300 × 400, and stores
            // it as a quality 50 JPEG; a source smaller than the crop throws, and the throw is
            // caught.
            if (source.getHeight() == 300) {
                target = Bitmap.createBitmap(source, 0, 0, 400, 300);
            } else {
                target = Bitmap.createBitmap(source, 0, 0, 300, 400);
            }
            ByteArrayOutputStream targetStream = new ByteArrayOutputStream();
            target.compress(Bitmap.CompressFormat.JPEG, 50, targetStream);
            previewData = targetStream.toByteArray();
            targetStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    // 选取拍照尺寸(宽度超过1280的不选取)
    public int[] pickPictureSize(List<Camera.Size> sizeList, Camera.Parameters p) {
        // Returns {0, 0} when no size is accepted or none is 1280 wide or less.
        int[] resultData = { 0, 0 };
        int size = sizeList.size();
        List<Integer> widthList = new ArrayList<Integer>();
        List<Integer> heightList = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            int tempWidth = sizeList.get(i).width;
            int tempHeight = sizeList.get(i).height;
            // Sizes wider than 1280 are skipped.
            if (tempWidth <= 1280) { // 控制最大值
                widthList.add(tempWidth);
                heightList.add(tempHeight);
            }
        }
        // 排序后依次尝试,直到相机接受该尺寸
        if (widthList.size() > 0) {
            // Widths and heights are sorted separately in descending order and paired by position.
            // For 1600 × 1200, 1280 × 960 and 640 × 480, the first try is 1280 × 960.
            widthList = CaptureStorage.sortDescending(widthList);
            heightList = CaptureStorage.sortDescending(heightList);
            for (int i = 0; i < widthList.size(); i++) {
                try {
                    // The first size that setParameters accepts is kept; rejected sizes throw and
                    // the next is tried.
                    p.setPictureSize(widthList.get(i), heightList.get(i));
                    camera.setParameters(p);
                    resultData[0] = widthList.get(i);
                    resultData[1] = heightList.get(i);
                    break;
                } catch (Exception e) {
                }
            }
        }
        return resultData;
    }
    // 获取预览角度
    private int getPreviewRotation() {
        // Starts at 90 on SDK 8 or later, adds 180 for the front camera, and outside cut mode adds
        // the device tilt. The rear camera tilted RIGHT gives 0; the front camera at LOWER gives
        // 450, which is not reduced modulo 360.
        int rotation = 0;
        if (Build.VERSION.SDK_INT >= 8) {
            rotation = 90;
        }
        // 前置摄像头相差180度
        if (cameraId == frontCameraId) {
            rotation += 180;
        }
        // 非裁剪模式时跟随设备方向
        if (!"cut".equalsIgnoreCase(captureMode)) {
            switch (orientation) {
                case UPPER:
                    break;
                case RIGHT:
                    rotation -= 90;
                    break;
                case LOWER:
                    rotation += 180;
                    break;
                case LEFT:
                    rotation += 90;
                    break;
                default:
                    rotation = 0;
                    break;
            }
        }
        return rotation;
    }
    // 获取图片角度
    private int getPictureRotation() {
        // Like getPreviewRotation, but with no front-camera offset and applying the tilt in every
        // mode.
        int rotation = Build.VERSION.SDK_INT >= 8 ? 90 : 0;

        switch (this.orientation) {
            case UPPER:
                rotation += 0;
                break;
            case RIGHT:
                rotation -= 90;
                break;
            case LOWER:
                rotation += 180;
                break;
            case LEFT:
                rotation += 90;
                break;
        }

        return rotation;
    }
    // 由预览帧生成主图并显示
    private void processCapturedFrame(byte[] data, Camera camera)throws Exception {
        // Decodes the preview frame, scales it to the main size, shows it, frees the source and
        // switches to the result buttons.
        pendingPicture = false;
        Bitmap mainBitmapSource = CaptureStorage.decodePreview(data, camera);
        mainBitmap = CaptureStorage.rotateAndScale(getPreviewRotation(),mainBitmapSource, mainWidth, mainHeight);
        if (Build.VERSION.SDK_INT < 8) {
            mainBitmapRotated = CaptureStorage.rotateAndScale(getPreviewRotation() + 90,mainBitmapSource, mainWidth, mainHeight);
        }
        // 显示图片处理
        showPreviewImage(mainBitmap);
        mainBitmapSource.recycle();
        mainBitmapSource = null;

        showResultButtons(true);
    }
    @Override
    public void onShow() {
        // Only the first two onShow calls start the preview.
        if (autoFocusCount++ <= 1) {
            previewReady = true;
            camera.startPreview();
        }
    }
    // 完成拍摄操作,合并主图与附图并返回结果
    final void processCapture() {
        // Outside normal_hd, the sub images are composed, the thumbnail is cut, and the upload is
        // the composed image at JPEG quality 50. In normal_hd the upload bytes were already made
        // in onPictureTaken.
        if (!"normal_hd".equalsIgnoreCase(captureMode)) {
            if (Build.VERSION.SDK_INT < 8) {
                resultBitmap = composeSubFrames(mainBitmapRotated);
                mainBitmapRotated.recycle();
                mainBitmapRotated = null;
            } else {
                resultBitmap = composeSubFrames(mainBitmap);
            }
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // 缩略图
            saveThumbnail(resultBitmap);
            resultBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);
            uploadData = byteStream.toByteArray();
            try {
                byteStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            resultBitmap = mainBitmap;
        }
        this.returnResult();
    }
    // 拍摄出现一个默认的声音效果
    private void notifyCaptured() {
        // No sound plays in normal_hd.
        if (!"normal_hd".equalsIgnoreCase(captureMode)) {
            if (captureNotifier != null) {
                captureNotifier.play();
            }
        }
    }
    // 震动提示
    private void vibrate2() {
        // A 30 ms pulse.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(vibrateMs);
    }

    // 返回本次拍摄结果
    private void returnResult() {
        Intent result = new Intent();
        result.putExtra("uploadImgdata", uploadData);
        result.putExtra("previewImgdata", previewData);
        result.putExtra("sub_frame_num", subFrameCount);
        // normal and normal_hd replace the rectangle with the whole main image, swapping width and
        // height below SDK 8; cut mode keeps the centred rectangle from composeSubFrames.
        if ("normal".equalsIgnoreCase(captureMode)) {
            processRect[0] = 0;
            processRect[1] = 0;
            if (Build.VERSION.SDK_INT < 8) {
                processRect[2] = mainBitmap.getHeight();
                processRect[3] = mainBitmap.getWidth();
            } else {
                processRect[2] = mainBitmap.getWidth();
                processRect[3] = mainBitmap.getHeight();
            }
        } else if ("normal_hd".equalsIgnoreCase(captureMode)) {
            processRect[0] = 0;
            processRect[1] = 0;
            if (Build.VERSION.SDK_INT < 8) {
                processRect[2] = mainBitmap.getHeight();
                processRect[3] = mainBitmap.getWidth();
            } else {
                processRect[2] = mainBitmap.getWidth();
                processRect[3] = mainBitmap.getHeight();
            }
        }
        result.putExtra("process_x", processRect[0]);
        result.putExtra("process_y", processRect[1]);
        result.putExtra("process_w", processRect[2]);
        result.putExtra("process_h", processRect[3]);
        // The size of the full returned picture, including any sub images.
        result.putExtra("process_pic_w", resultBitmap.getWidth());
        result.putExtra("process_pic_h", resultBitmap.getHeight());
        // 返回码
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * The four device tilts used by both rotation methods.
     */
    enum Orientation {
        UPPER, RIGHT, LOWER, LEFT
    }
    @Override
    public void onResume() {
        // Resumes the analytics session started in onPause.
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
}
