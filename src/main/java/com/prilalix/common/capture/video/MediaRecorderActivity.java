/*
 * Records a short MP4 clip with audio from the camera, lets the user replay it, and returns the
 * file path to the caller. surfaceCreated opens the camera and starts preview, surfaceChanged sets
 * the preview size and shows the control popup, and surfaceDestroyed and onDestroy release the
 * camera. Button clicks become numbered messages posted to the main-looper handler.
 * prepareRecorder, stopRecording and startPlayback switch between the recording surface and the
 * playback surface. In each sampling window one preview frame is saved as a JPEG, and the activity
 * ends through finishWithResult (RESULT_OK) or cancelAndExit (RESULT_CANCELED).
 */
package com.prilalix.common.capture.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.dacaishen.R;

import com.prilalix.common.capture.image.CaptureStorage;
import com.prilalix.common.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * the android video recording class.
 */
@SuppressLint("NewApi")
public class MediaRecorderActivity extends Activity implements 
		PreviewCallback, Callback,View.OnClickListener {
	/**
	 * Drives the second play button in onClick: PLAY goes to PAUSS, and PAUSS or STOP go back to
	 * PLAY.
	 */
	enum PlayState{
		PLAY,
		PAUSS,
		STOP
	}
	private  SurfaceHolder surfaceHolder;//视频录制的预览SurfaceHolder
	private Camera camera;
	Button btnFinish;//完成录屏按钮
	PopupWindow recordPopup;//弹出窗口
	private MediaRecorder mediaRecorder;
	MediaPlayer mediaPlayer;  
	TextView timerText;
	/**
	 * Starts true and is cleared when the camera is released, so a later surfaceChanged leaves the
	 * released camera alone.
	 */
	private boolean surfaceReady = true;//surface是否已经准备好
	private SurfaceView previewSurface; 
	private SurfaceView playbackSurface;  
	private PopupWindow playbackPopup; 
	Button playButton1,playButton2;//播放或终止
	PlayState playState;
	/**
	 * Reset to maxSeconds at each recording start.
	 */
	int recordSeconds = 30;//录制时间
	private int maxSeconds = 30;//视屏最大时间
	/**
	 * Gates onPreviewFrame sampling. prepareRecorder sets it, and it is cleared when a ten-frame
	 * window ends.
	 */
	private boolean sampling = true;
	private String saveDir = "";
	private String fileName = "";
	private String filePath = "";
	boolean recording = false;
	/**
	 * Bound to the main looper, so its messages run on the UI thread whichever thread sends them.
	 */
	Handler handler = new RecordHandler(this, 
			Looper.getMainLooper());/*异步处理*/
	/**
	 * Counts frames within the current sampling window.
	 */
	int frameCount = 0;
	
	
	/**
	 * decode Preview for video
	 * @throws Exception
	 */
	private  Bitmap decodePreviewFrame(byte[] picData, Camera camera) throws Exception {
		// Same rules as the capture screens' frames.
		return CaptureStorage.decodePreview(picData, camera);
	}
	
	
	/*************************************************
	 * private method
	 *************************************************
	 */
	
	/**
	 * fetch Storage
	 */
	private void initSaveDir(){
		// Two integer divisions give whole megabytes, so 10.9 MB becomes 10 and fails; at least 11
		// MB is required. Unmounted storage reports 0, which ends the activity, and saveDir then
		// stays empty.
		long freeBytes = CaptureStorage.getExternalFreeBytes()/1024/1024;
		if(freeBytes > 10){
			saveDir = CaptureStorage.getCaptureDir(MediaRecorderActivity.this);
		}else{
			Toast.makeText(MediaRecorderActivity.this, "没有足够的存储空间，请清理手机存储", 
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	private void configureCamera(SurfaceHolder holder){
		Parameters param;
		// The size is fixed at 640x480, not taken from the supported list. If the device rejects
		// it, setParameters throws, the error is only logged, and the previous parameters stay.
		param = camera.getParameters(); // 获得相机参数
		/** 设置预览帧大小 */
		  param.setPreviewSize(640, 480); //设定相机参数，宽度、高度
		  // Registers this activity for onPreviewFrame. Errors attaching the holder are swallowed.
		  camera.setPreviewCallback(this);//申请预览相关信息
		 try {
			 camera.setParameters(param); //设置相机参数
		 } catch (RuntimeException e) {
			 e.printStackTrace();
		 }
		 try {
			 camera.setPreviewDisplay(holder);
		 } catch (Exception e) { }
	}
	//初始化预览屏幕
	private void initSurfaces(){
	
	}
	/**
	 * 开始录制
	 */
	final void startRecording(){
		// The recording flag blocks a second start. Message 1 is posted before the recorder is
		// prepared, and the RecordTimer thread is started after.
		if(!recording){
			recording = true;
			recordSeconds = maxSeconds;
			handler.sendEmptyMessage(1);//发送消息
			prepareRecorder();
			new Thread(new RecordTimer(this)).start();//开始录制，进入计时
		}
	}
	
	/*
	  *录制前的准备
	 */
	private void prepareRecorder(){
        previewSurface.setVisibility(View.VISIBLE);//预览窗口可见
        playbackSurface.setVisibility(View.GONE); //播放窗口不可见
        // A fresh sampling window opens for each recording.
        sampling = true;
        // 设置预览帧回调
        camera.setPreviewCallback(this);
		//停止camera预览
		camera.stopPreview(); 
        // Preview must stop and the camera must be unlocked before MediaRecorder.setCamera can
        // take it over.
        camera.unlock();//install MediaRecorder,needs unlocked Camera object.
        //动态设置路径
        SimpleDateFormat formatter = new SimpleDateFormat(
        		"yyyyMMddHHmmsss"); 
        // "sss" pads seconds to three digits, so 7 seconds reads 007. A file with the same name is
        // deleted first.
        fileName = formatter.format(new Date())+".mp4";
        filePath = saveDir+"/"+fileName;
        File file = new File(filePath);
        if(file.exists()){
        	file.delete();//删除已经存在
        }
        // Shows the recording controls again when re-recording after playback.
        if(!recordPopup.isShowing()){
        	showControlWindows();
        	playbackPopup.dismiss();
        }
        // An earlier recorder is released so only one holds the camera.
        if(mediaRecorder!=null){
        	mediaRecorder.release();
        	mediaRecorder = null;	
        }
        //初始化录像配置信息
        mediaRecorder = new MediaRecorder(); //new object for recorder
        mediaRecorder.setCamera(camera);
        
        // MediaRecorder needs this order: sources, then output format, then encoders and output
        // file, then prepare and start. A setter moved across those steps throws
        // IllegalStateException.
        mediaRecorder.setAudioSource(
        		MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(
        		MediaRecorder.VideoSource.CAMERA);
        //设置在录制过程中产生的输出文件格式:mpeg4
		mediaRecorder.setOutputFormat(
				MediaRecorder.OutputFormat.MPEG_4);
		if(Build.VERSION.SDK_INT >= 8){
			// Mono at 8000 Hz matches AMR-NB, which encodes only 8 kHz audio.
			mediaRecorder.setAudioChannels(1);//单声道录制
			mediaRecorder.setAudioSamplingRate(8000);//8k采样率
		}
		mediaRecorder.setAudioEncoder(
				MediaRecorder.AudioEncoder.AMR_NB);//设置所录制的声音编码格式
		mediaRecorder.setVideoEncoder(
				MediaRecorder.VideoEncoder.H264);//设置所录制的视频编码格式
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		//※保存
		mediaRecorder.setOutputFile(filePath);
		// Failures are logged, and the recorder is released.
		try {
			mediaRecorder.prepare(); //will apply current recorder settings
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			
			e.printStackTrace();
			releaseFailedRecorder();
		} catch (IOException e) {
			e.printStackTrace();
			releaseFailedRecorder();
		}catch(Exception e){
			e.printStackTrace();
			releaseFailedRecorder();
		}
		
	}
	/**
	 * Clears recording so startRecording can run again after a failed attempt.
	 */
	private void releaseFailedRecorder(){
		if(mediaRecorder!=null){
			mediaRecorder.release();
			mediaRecorder = null;
		}
		recording = false;
	}
	//停止录制
		final void stopRecording(){
			// stop throws RuntimeException when no valid data was recorded, for example right
			// after start. It is caught so release still runs. The null check lets onStop,
			// onDestroy and cancelAndExit call this with no recorder.
			if(mediaRecorder!= null)
			{ 
				try {
					mediaRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mediaRecorder.release();
				mediaRecorder = null;
			}
			//停止预览
	    	if(camera!=null) camera.stopPreview();
		}
		
		//开始回放
		final void startPlayback(){
		  //播放状态
		  try {
			    // The playback surface is made visible before the player receives its holder.
			    recordPopup.dismiss();//将弹出的菜单关闭
			    previewSurface.setVisibility(View.GONE);
			    playbackSurface.setVisibility(View.VISIBLE);
				playbackPopup.showAtLocation(playbackSurface, 135, 0, 0);
				// A new player is built for each playback. Errors from setDataSource or prepare
				// are only logged.
				mediaPlayer = new MediaPlayer();
				//通过上下文
				mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
				//设置文件路径，获得视频存储地址
				mediaPlayer.setDataSource("file://"+ filePath);  
				playbackSurface = (SurfaceView) findViewById(R.id.surfaceView2);  
				Button btnFinish2 = (Button)playbackPopup.getContentView().findViewById(R.id.media_btn_finish_2);
				Button btnReStart2 = (Button)playbackPopup.getContentView().findViewById(R.id.media_btn_restart_2);
				btnFinish2.setOnClickListener(this);
				btnReStart2.setOnClickListener(this);
				mediaPlayer.setDisplay(playbackSurface.getHolder());
				// prepare is synchronous and blocks the UI thread until the file is opened.
				mediaPlayer.prepare(); //准备播放
				mediaPlayer.start();//开始播放
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
		//暂停回放
		final void pausePlayback(){
			// Does nothing before the first playback.
			if(mediaPlayer != null){
				mediaPlayer.pause(); //暂停
			} 
		}
		//返回视屏结果，无论是否存储，关闭页面
	   private void finishWithResult() {
	        // filePath is still empty if no recording ever started, yet the result is RESULT_OK
	        // either way.
	        Intent i = new Intent();
	        i.putExtra("uploadPath", filePath);
	        setResult(RESULT_OK, i);
	        finish();
	    }
	   //弹出菜单
	   private void showControlWindows(){
		  LayoutInflater _LayoutInflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);   
		  View popupView = _LayoutInflater.inflate(R.layout.media_window1, null);
		  // Both popups are created once and reused. The playback popup comes first because
		  // playButton2 is looked up in it below, and -1 for both sizes means MATCH_PARENT.
		  if(playbackPopup==null){
			  View playbackPopupView = _LayoutInflater.inflate(R.layout.media_window2, null);  
			  playbackPopup = new PopupWindow(playbackPopupView, -1, -1);
			  //返回按钮
			  Button btnCutBack = (Button) playbackPopupView.findViewById(R.id.cut_button_back);
			  btnCutBack.setOnClickListener(this);
		  }
		  if(recordPopup == null){//如果弹出窗口不存在
			  recordPopup = new  PopupWindow(popupView, -1, -1);//View 宽度 高度
		  }
		  popupView = recordPopup.getContentView();
		  playButton1 = (Button) recordPopup.getContentView().findViewById(R.id.media_play_button_1);
		  playButton1 = (Button) recordPopup.getContentView().findViewById(R.id.media_play_button_1);
		  btnFinish = (Button)recordPopup.getContentView().findViewById(R.id.media_btn_finish);
		  btnFinish.setOnClickListener(this);
		  playButton1.setOnClickListener(this);
		  playButton2 = (Button) playbackPopup.getContentView().findViewById(R.id.media_play_button_2);
		  playButton2.setOnClickListener(this);
		  Button btnOk = (Button)popupView.findViewById(R.id.media_btn_ok);
		  Button btnStop = (Button)popupView.findViewById(R.id.media_btn_stop);
		  btnStop.setOnClickListener(this);//设置点击监听事件
		  //保存ButtonLayout
		  LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.media_window_linearLayout1);
		  layout.setVisibility(View.VISIBLE);
		  ImageView mediaImg;
		  mediaImg = (ImageView)popupView.findViewById(R.id.media_imageView1);
		  mediaImg.setOnClickListener(this);
		  btnOk.setOnClickListener(this);//"录制"按钮
		  // The play button stays hidden while recording controls are shown.
		  playButton1.setVisibility(View.GONE); //播放按钮不可见
		  if(recordPopup!=null) recordPopup.showAtLocation(previewSurface, 
				  135, 0, 0);
		  timerText = (TextView) popupView.findViewById(R.id.media_tmp_chronometer2);
		  // Shows the whole limit in the seconds field, e.g. 00:00:30 with the default.
		  timerText.setText("00:00:"+ maxSeconds); //设置录像时间
		  Button btnCutBack = (Button) popupView.findViewById(R.id.cut_button_back);
		  btnCutBack.setOnClickListener(this);
   }
	   
	   /**
	    * Reached from the back buttons of both popups. The result carries no path.
	    */
	   private void cancelAndExit(){ //停止录像
		    recording = false;
			stopRecording();
	       	pausePlayback();
	       	setResult(RESULT_CANCELED, new Intent());
	        finish();
	   }

	// 把YUV420SP数据转换成ARGB像素
	public void yuv420spToArgb(int[] _argb, byte[] _yuv, 
			final int _width, final int _height){
		// Same conversion as CaptureStorage.yuv420spToArgb, with the same layout and buffer-size
		// needs.
		final int frameSize = _width * _height;
        for (int j = 0, yp = 0; j < _height; j++) {
        	int uvp = frameSize + (j>>1)*_width, u = 0, v = 0;
        for (int i = 0; i < _width; i++, yp++) {
        int y = (0xff & ((int) _yuv[yp])) - 16;
        if (y < 0) y = 0;
        if ((i & 1) == 0) {
        v = (0xff & _yuv[uvp++]) - 128;
        u = (0xff & _yuv[uvp++]) - 128;
        }
        int y1192 = 1192 * y;
        int r = (y1192 + 1634 * v);
        int g = (y1192 - 833 * v - 400 * u);
        int b = (y1192 + 2066 * u);
        if (r < 0) r = 0; else if (r > 262143) r = 262143;
        if (g < 0) g = 0; else if (g > 262143) g = 262143;
        if (b < 0) b = 0; else if (b > 262143) b = 262143;
        _argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) 
        		| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
         }
     }
	}

	/**
	 * Dispatches on the view id. Record and restart post 3, stop posts 2, the first play button
	 * posts 4, and the second posts 5, 6 or 7 by playState.
	 */
	@Override
	public void onClick(View v) {
		Message mg;
		//录制按钮
		if(v.getId() == R.id.media_btn_ok){
			
			recordPopup.getContentView().findViewById(
					R.id.media_btn_ok).setVisibility(View.GONE);//不可见
			recordPopup.getContentView().findViewById(
					R.id.media_btn_stop).setVisibility(View.VISIBLE);//可见
			mg = new Message();
			mg.what = 3;
			handler.sendMessage(mg);
			//停止按钮
		}else if(v.getId() == R.id.media_btn_stop){
			recording = false;
			mg = new Message();
			mg.what = 2;
			handler.sendMessage(mg);
			recordPopup.getContentView().findViewById(
					R.id.media_btn_stop).setVisibility(View.GONE);//不可见
			//播放
		}else if(v.getId() == R.id.media_play_button_1){
			playState = PlayState.PLAY;
			mg = new Message();
			mg.what = 4;
			handler.sendMessage(mg);
			recordPopup.getContentView().findViewById(
					R.id.media_btn_stop).setVisibility(View.VISIBLE);//可见
			//暂停
		}else if(v.getId() == R.id.media_play_button_2){
			 mg = new Message();
			 // playState starts null and must be set first, because switching on null throws
			 // NullPointerException.
			 switch(playState){//判断播放状态
			    case PLAY:
					playState = PlayState.PAUSS;
					mg.what = 5; //暂停
					handler.sendMessage(mg);
					break;
			    case PAUSS:
					playState = PlayState.PLAY;
					mg.what = 6;
					handler.sendMessage(mg);
					break;
			    case STOP:
					playState = PlayState.PLAY;
					mg.what = 7;
					handler.sendMessage(mg);
					break;
			 }
			//点击完成时候
		}else if(v.getId() == R.id.media_btn_finish_2){
			pausePlayback();
			finishWithResult();//关闭当前Activity
			//点击重新录制时候
		}else if(v.getId() == R.id.media_btn_restart_2){
			// The player is released rather than paused, so the next startPlayback builds a new
			// one.
			if(mediaPlayer != null){
				mediaPlayer.release();//停止掉播放
				mediaPlayer = null;
			}
			mg = new Message();
			mg.what = 3;
		    handler.sendMessage(mg);
		    //返回
		}else if(v.getId() == R.id.cut_button_back){
			cancelAndExit();
		}else if(v.getId() == R.id.media_btn_finish){
			pausePlayback();
			finishWithResult();//结束
		}
	}
	/*************************************************
	 * Activity class method
	 *************************************************
	 */
	@Override  
	public void onCreate  (Bundle savedInstanceState)  
	{ 
	    super.onCreate (savedInstanceState);  
        // The layout must be set before any findViewById. The clip limit comes from the timemx
        // extra and defaults to 30 seconds.
        setContentView(R.layout.mediarecorder);
        //默认时间是30
        maxSeconds = getIntent().getIntExtra("timemx", 30);
        previewSurface = (SurfaceView) findViewById(R.id.surfaceView1); 
        //拿到手机窗口的SurfaceHolder(SurfaceHolder就是在SurfaceView类管理下的，
//        比如说SurfaceView的SurfaceCallBack函数就是SurfaceHolder里面提取出来的；
        surfaceHolder = previewSurface.getHolder();
        //将该回调函数加入回调函数列表之中，否则永远不会执行。
        //将surfaceHolder作为一个回调参数
        surfaceHolder.addCallback(this);  
        initSurfaces();
        playbackSurface = (SurfaceView) findViewById(R.id.surfaceView2);
        // Runs last and may finish the activity when storage is short. The callbacks registered
        // above are what open the camera.
        initSaveDir();
	}
	protected void onDestroy(){
		super.onDestroy();
		stopRecording();
		CommonUtils.logMessage("onDestroy");
		// The preview callback is cleared before the camera is stopped and released, so no frame
		// reaches a released camera. The popups are dismissed so their windows don't outlive the
		// activity.
		if (camera!=null){ 
        	camera.setPreviewCallback(null);	   
        	camera.stopPreview();
        	surfaceReady=false;
        	camera.release();
        	camera=null;     	
		}
		
		
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(playbackPopup!=null) playbackPopup.dismiss();
    	if(recordPopup!=null) recordPopup.dismiss();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Every key, Back included, is consumed, so the only way out is through the popup buttons.
		switch(keyCode){
		    default : return true;
		}
	}
	@Override
	public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
 		// In each window frames 1-4 are skipped and frame 5 is decoded and saved. Frame 10 ends
 		// the window and resets the counter, so one frame is saved until prepareRecorder turns
 		// sampling on again.
 		if(sampling  && data!=null && data.length>0){
 			frameCount++;
			if(frameCount>=10){
				sampling = false;
				frameCount = 0;
			}
			if(frameCount==5){//采样
				Bitmap k = null;
				try {
					k = decodePreviewFrame(data, camera);//解码成bitmap
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed or unsupported decode skips the frame without writing.
				if (k == null) return;
				
				// Each JPEG at quality 50 overwrites the same mediaimg file in the app files
				// folder.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				k.compress(Bitmap.CompressFormat.JPEG, 50, out);
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(getFilesDir()+"/mediaimg");
					outStream.write(out.toByteArray());
					outStream.close();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (outStream != null) {
						try {
							outStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Recycled once written, since the Bitmap is not kept.
				k.recycle();
			}//end if sample
		}//end if data
	}
	
	
	@Override
	protected void onStop(){
		super.onStop();
		// Stops recording whenever the activity leaves the foreground.
		stopRecording();//停止录制视频
	} 
	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		surfaceHolder=arg0;//拿到holder
		// Skipped after surfaceDestroyed has released the camera and cleared surfaceReady.
		if(surfaceReady){
			configureCamera(arg0);//配置camera
	        showControlWindows();//显示控制窗口
		}
	}
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		surfaceHolder = arg0;
		// Camera.open(int) needs SDK 9 and setDisplayOrientation needs SDK 8, so older devices get
		// the default camera without rotation.
		if (Build.VERSION.SDK_INT >= 9) {
            camera = Camera.open(0);
            camera.setDisplayOrientation(90);
        } else {
            if (Build.VERSION.SDK_INT == 8) {
                camera = Camera.open();
                camera.setDisplayOrientation(90);
            } else {
                camera = Camera.open();
            }
        }
		// Preview starts with default parameters. surfaceChanged then sets the size and attaches
		// the display.
		camera.startPreview();
	}//end surfaceCreated
	/*
	 * 停止摄像头并释放它
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder arg0){
	    // Releases the camera whenever the surface goes away and clears surfaceReady so
	    // surfaceChanged won't configure it again.
	    if (camera!=null){
		  	camera.setPreviewCallback(null);//取消预览回调
		  	camera.stopPreview();
		  	surfaceReady=false;
		  	camera.release();
		  	camera=null;
		}
	}
}
