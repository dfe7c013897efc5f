/*
 * Talks to an external device over the phone's audio path. Native code frames commands and encodes
 * them into 16-bit mono PCM, which is played through a static AudioTrack; replies are recorded
 * with AudioRecord, decoded natively and parsed into m_currentResponseData. init() builds the
 * audio objects and starts a RecvThread, and StandardApduCommand ties send, receive and a checksum
 * test together with retries under a one-permit semaphore. Shared static flags (m_recvFlag,
 * m_recvState, m_resetFlag, m_recvThreadstate) coordinate capture and audio teardown between these
 * methods. Nothing is sent unless start() has been called, the phone is idle and setHandsetPlug(1)
 * has been called; getStatus() settles the sample rate and signal phase that later commands reuse.
 */
package com.prilalix.adx.t26;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.callcontrol.telephony.TelephonyControl;
import com.prilalix.adx.OnRecvDataListener;
import com.prilalix.adx.QDLinkBase;
import com.prilalix.adx.tools.ConvertTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class QDLink extends QDLinkBase{
	static 
	{
		// The native library must be loaded before any native codec method below is called.
		System.loadLibrary("QDLink_T26");
	}
	private static final String VERSION = "2.6";	// 动态库的版本号
	
	private static final String TAG = "ADX";
	
	/**
	 * One permit. StandardApduCommand takes it with tryAcquire, so a second command issued while
	 * one is in flight gets the empty {0,0} reply instead of waiting; callHandler uses the same
	 * test to tell whether a command is running.
	 */
	private static final Semaphore adxSemaphore = new Semaphore(1);
	private static int apduType = 0;
	private static int rateType = 0;
	/**
	 * send() and receive() only act when this is 1, and send's playback loop stops as soon as it
	 * changes.
	 */
	private static int handset_plug = 0;
	private static QDLink instance = null;
	private static Context context = null;
	private static boolean running = false;
	
	/*****************************************************************************
	 * codec init
	 *****************************************************************************/
	private native static int eInit();

	private static int encodeInit()
	{
		return eInit();
	}
	
	private native static int encode(byte[] apduCmd, int apdulen,
			byte[] pOutDataBuff, int oft, int pOutLen, int ePreBitCount,
			int uBitCount, int trend);
	
	private native static int decode(byte[] pInDataBuff, int pInLen,
			byte[] pOutDataBuff, int pOutLen);
	
	/**
	 * Wrapper that passes the space left after oft as the output capacity, so the encoded samples
	 * must fit between oft and the end of pOutDataBuff.
	 */
	private static int encode(byte[] apduCmd, int apdulen,
			byte[] pOutDataBuff, int oft, int ePreBitCount,
			int uBitCount, int trend){
		return encode(apduCmd, apdulen, pOutDataBuff, oft, pOutDataBuff.length-oft, ePreBitCount, uBitCount, trend);
	}
	
	private static int decode(byte[] pInDataBuff, int pInLen,
			byte[] pOutDataBuff){
		return decode(pInDataBuff, pInLen, pOutDataBuff, pOutDataBuff.length);
	}
	
	private native static int getSerialNumber();
	
	private native static int makeData(byte[] apduCmd, int apdulen,
			byte[] pBuff, int iByPos, int iTail);
	
	private native static int dInit(int rate);
	
	private static int decodeInit(int rate)
	{
		return dInit(rate);
	}
	
	/**
	 * A null pBuff is passed with capacity 0; init() calls it that way and adds the result, as a
	 * byte count, to the largest APDU size when sizing the track buffer.
	 */
	private static int makeSendData(byte[] apduCmd, int apdulen,
			byte[] pBuff, int iTail)
	{
		return makeData(apduCmd, apdulen, pBuff, pBuff==null ? 0 : pBuff.length, iTail);
	}
	
	/*****************************************************************************
	 * Semantics:get instance of QDLink SDK 
	 * 获取QDLink实例（单例）
	 *****************************************************************************/
	public static synchronized QDLink getInstance(Context ctx){
		// Only the first caller's Context is kept; later calls return the same instance and ignore
		// their argument.
		if (instance == null) {
			context = ctx;
			instance = new QDLink();
		}
		return instance;
	}

	private QDLink() {
	}

	@Override
	public void start() {
		running = true;
	}
	
	@Override
	public boolean isRuning(){
		return running;
	}
	
	@Override
	public void stop() {
		running = false;
	}
	
	@Override
	public void setOnRecvDataListener(OnRecvDataListener listener){
		recvDataListener = listener;

	}

	public static OnRecvDataListener recvDataListener = null;

	private static AudioManager audioManager = null;
	static volatile AudioTrack audioTrack = null;
	static volatile AudioRecord audioRecord = null;
	/**
	 * Capture handshake: setting m_recvFlag to 1 starts collecting recorded buffers into
	 * m_list_recvdata, and 0 asks capture to stop. Callers then poll m_recvState until it leaves
	 * 1. m_resetFlag makes the next init() tear down and rebuild the audio objects.
	 * m_recvThreadstate is set to -1 before the receiver thread starts; a positive value means it
	 * is running.
	 */
	static volatile int m_recvFlag = 0;
	static volatile int m_recvState = 0;
	static volatile int m_resetFlag = 0;
	static volatile int m_recvThreadstate = 0;
	/**
	 * Recorded buffers are taken from the head of m_list_recvdata, and each consumed buffer is
	 * appended to m_list_buffer.
	 */
	static List<byte[]> m_list_buffer = Collections.synchronizedList(new LinkedList<byte[]>());	// 缓存list
	static List<byte[]> m_list_recvdata = Collections.synchronizedList(new LinkedList<byte[]>());	// 录音list
	private static ArrayList<byte[]> m_list_filedata = new ArrayList<byte[]>();	// 文件list（录音和播放时用的）
	static int m_audioRecordMinBufferSize = 0;
	private static int m_audioTrackMinBufferSize = 0;
	private static int m_audioTrackBufferSize = 0;
	private static int m_audioRecordBufferSize = 0;
	private static int m_sampleRateInHz = 44100;
	private static boolean m_determinePhase = true;	// 是否需要确定相位
	/**
	 * Passed as the trend argument of encode. getStatus and StandardApduCommand flip it between 1
	 * and -1 while looking for a phase the device answers to.
	 */
	private static int m_phaseCoefficient = 1;	// 1表示用0相位(0度),-1表示用1相位(180度)
	/**
	 * -1 means no volume was changed and there is nothing to restore; init() and release() reset
	 * it to -1 after restoring.
	 */
	private static int currentMusicStreamVolume = -1;
	private static int currentNotificationStreamVolume = -1;
	
	private static final int BUFFERCOUNT = 32;
	private static final int PREBITCOUNT=24;		// 前导
	static public final int NUMUARTBITS = 18;
	static public final int SAMPLESPERBIT = 16;
	
	
	/**
	 * Returns the PCM byte size for apduLen bytes. Each byte takes BitCount bits, any value of 10
	 * or less is treated as 18, and there are 16 samples per bit at 2 bytes per sample. Example:
	 * apduLen 10, preamble 24, 18 bits gives (24+180)*16 = 3264 samples, or 6528 bytes.
	 */
	private static int getEncodeDataLength(int apduLen, int ePreBitCount, int BitCount){
		if(BitCount<=10)
			BitCount = 18;	// 10字节包的时候采样值16*18
		int datalen = (ePreBitCount + apduLen * BitCount) * SAMPLESPERBIT;
		datalen *= 2;// 编码出来的数量是short*2
		return datalen;
	}
	
	private static final int MAX_APDU_LENGTH = 256;
	private static byte[] GETSTATUS_44K_APDU_CMD = new byte[]{(byte)0x0,(byte)0x5,(byte)0x90,(byte)0xA1,(byte)0x0,(byte)0x1,(byte)0x1};
	private static byte[] GETSTATUS_8K_APDU_CMD = new byte[]{(byte)0x0,(byte)0x5,(byte)0x90,(byte)0xA1,(byte)0x1,(byte)0x1,(byte)0x1};
	private static byte[] GETELECTRIC_APDU_CMD	= new byte[]{(byte)0x0,(byte)0x5,(byte)0x90,(byte)0xA2,(byte)0x0,(byte)0x0,(byte)0x1};
	private static byte[] GETVERSION_APDU_CMD   = new byte[]{(byte)0x0,(byte)0x5,(byte)0x90,(byte)0xA3,(byte)0x0,(byte)0x0,(byte)0x1};
	// 加密
	private static byte[]ENCDATA_APDU_CMD       =  new byte[]{(byte)0x0,(byte)0x5,(byte)0x70,(byte)0xA6,(byte)0x00,(byte)0x00,(byte)0x0};
	// 获取SID
	private static byte[]GETSID_APDU_CMD        =  new byte[]{(byte)0x0,(byte)0x5,(byte)0x00,(byte)0xAA,(byte)0x00,(byte)0x00,(byte)0x0};
	
	/**
	 * Filled by getResponseData: bytes 0-1 hold the frame length, and the frame starts at index 2.
	 * StandardApduCommand reads the echoed serial at [2], the payload length at [3..4] and the XOR
	 * checksum after the payload.
	 */
	private static byte[] m_currentResponseData = new byte[MAX_APDU_LENGTH+5];	// 当前的返回数据
	
	
	
	/**
	 * The return value of init() is not checked; the loop below only runs while m_recvThreadstate
	 * is positive.
	 */
	public synchronized void record(String path, int seconds){
		if(!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE) return;
		try {
			init();
			
			m_list_filedata.clear();	// 录音文件
			long tc = System.currentTimeMillis();
			long datatimeout = seconds * 1000; // 录音时长（毫秒）
			m_list_recvdata.clear();			
			m_recvFlag = 1;
			// Each buffer is copied into the file list before the original moves to m_list_buffer.
			// With seconds at 0 or below, capture only ends when the flag or thread state is
			// cleared from outside.
			while (m_recvThreadstate >0 && m_recvFlag > 0) {
				if (m_list_recvdata.size() <= 0) {
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
					}
					// seconds<=0时不限制录制时间，一直录
					if (seconds > 0 && System.currentTimeMillis() - tc >= datatimeout) {
						m_recvFlag = 0;
					}
					continue;
				}
				byte[] arrayA = m_list_recvdata.get(0);
				byte[] arrayB = new byte[arrayA.length];
				System.arraycopy(arrayA, 0, arrayB, 0, arrayA.length);
				m_list_filedata.add(arrayB);
				m_list_recvdata.remove(0);
				m_list_buffer.add(arrayA);

				if (seconds > 0 && System.currentTimeMillis() - tc >= datatimeout)
				{
					m_recvFlag = 0;
				}
			}
			// Waits for capture to stop, then drains the buffers that arrived meanwhile so the
			// saved file includes them.
			while (m_recvState == 1) {
				Thread.sleep(10);
			}
			while (m_list_recvdata.size() > 0) {
				byte[] arrayA = m_list_recvdata.get(0);
				byte[] arrayB = new byte[arrayA.length];
				System.arraycopy(arrayA, 0, arrayB, 0, arrayA.length);
				m_list_filedata.add(arrayB);
				m_list_recvdata.remove(0);
				m_list_buffer.add(arrayA);
			}
	
			// 将数据保存起来
			saveToFile(m_list_filedata, path);
			
		} catch (Exception ex) {
			m_recvFlag = 0;
			m_recvState = 0;
			Log.d(TAG, "Exception in record():" + ex.getMessage());
		}

	}
	
	// 测试录音,同时发射wav文件
	public synchronized void recordPlay(String wavfilePath, String testfilePath)
	{
		if(!running  || currentPhoneState != TelephonyManager.CALL_STATE_IDLE) return;
		try {
			init();
			
			m_list_filedata.clear();
						
			// The whole file, header included, is written as raw PCM into the static track.
			// Capture is switched on first, and the 100 ms pause comes before playback, so the
			// start of the played signal is recorded.
			byte[] tmpaudiobufferdata = readFromFile(wavfilePath);// 需要下发的wav文件格式的数据
			if (tmpaudiobufferdata == null)
				return;

			m_list_recvdata.clear();	// 录音list清空			
			m_recvFlag = 1;				// 开始录音

			Thread.sleep(100);
			
			audioTrack.setPlaybackHeadPosition(0);
			audioTrack.reloadStaticData();
						
			int playSize = audioTrack.write(tmpaudiobufferdata, 0,tmpaudiobufferdata.length);
						
			audioTrack.play();	// 播放下发数据
			
			int tmppos;	// 实际播放字节数
			while (m_list_recvdata.size() > 0
					|| (tmppos = audioTrack.getPlaybackHeadPosition() * 2) < playSize) {
				if (m_list_recvdata.size() > 0) {
					byte[] arrayA = m_list_recvdata.get(0);
					byte[] arrayB = new byte[arrayA.length];
					System.arraycopy(arrayA, 0, arrayB, 0, arrayA.length);
					m_list_filedata.add(arrayB);	// 录音文件
					m_list_recvdata.remove(0);		// 移除录音数据
					m_list_buffer.add(arrayA);
				}

				tmppos = audioTrack.getPlaybackHeadPosition() * 2;
				if (tmppos >= playSize)// 播放结束
					break;
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)// 被停止
					break;
				Thread.sleep(1);
			}
			audioTrack.stop();
			m_recvFlag = 0;			// 结束录音

			while (m_recvState == 1) {	// 等待接收完毕
				Thread.sleep(10);
			}			
			while (m_list_recvdata.size() > 0) {	// 结束完毕，继续存入录音文件中
				byte[] arrayA = m_list_recvdata.get(0);
				byte[] arrayB = new byte[arrayA.length];
				System.arraycopy(arrayA, 0, arrayB, 0, arrayA.length);
				m_list_filedata.add(arrayB);
				m_list_recvdata.remove(0);
				m_list_buffer.add(arrayA);
			}
	
			// 将数据保存起来
			saveToFile(m_list_filedata, testfilePath);
			
			
			// Playback that stopped short of playSize makes release() tear down the audio state.
			if (tmppos < playSize) // 说明被打断了，报告一下
			{
				release();
			}			
			
		} catch (Exception ex) {
			m_recvFlag = 0;
			m_recvState = 0;
			release();
			Log.d(TAG, "Exception in testRecorder():" + ex.getMessage());
		}
	}
	
	// 测试音频播放
	public synchronized void play(String path)
	{
		if(!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE) return;
		try {
			init();			
	
			byte[] data = readFromFile(path);
			if (data == null)
				return;	
			
			Thread.sleep(100);
			
			audioTrack.setPlaybackHeadPosition(0);
			audioTrack.reloadStaticData();
									
			// playSize is the count returned by write, so a file larger than the static track's
			// capacity plays only the part that fit.
			int playSize = audioTrack.write(data, 0, data.length);
			
			audioTrack.play();
			int tmpcurrentcount = 0;
			
			while (true) {
				int tmppos = audioTrack.getPlaybackHeadPosition() * 2;	// 实际播放字节数
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)// 被停止
				{
					tmpcurrentcount = tmppos;
					break;
				}
				if (tmppos >= playSize)// 播放结束
				{
					tmpcurrentcount = tmppos;
					break;
				}

				tmpcurrentcount = tmppos;
				Thread.sleep(1);

			}
			audioTrack.stop();
			if (tmpcurrentcount < playSize) // 说明被打断了，报告一下
			{
				release();
			}
		} catch (Exception ex) {
			release();
			Log.d(TAG, "Exception in play():" + ex.getMessage());
		}
	}
	
	// 播放测试wav文件
	@Override
	public synchronized void play(String path, int mode)
	{
		if(!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE) return;
		int m = 0;
		try {
			init();			
	
			byte[] data = readFromFile(path);
			// Speakerphone and in-call mode are set only when the file was read; the previous mode
			// is saved in m and restored after playback or on an exception.
			if(mode==1 && data != null){
				m = audioManager.getMode();
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(android.media.AudioManager.MODE_IN_CALL);
			}
			if (data == null)
				return;
			
			Thread.sleep(100);			
			
			// The write is capped at m_audioTrackBufferSize, the capacity init() gave the static
			// track; shorter data is played as is, without padding.
			int playSize = m_audioTrackBufferSize;
			if (data.length > m_audioTrackBufferSize) {
				playSize = m_audioTrackBufferSize;
			} else {
				playSize = data.length;	// 有多少播多少，不需要填充
			}
			
										
			audioTrack.setPlaybackHeadPosition(0);
			audioTrack.reloadStaticData();
						
			audioTrack.write(data, 0, playSize);
						
			audioTrack.play();				
				
			int tmpcurrentcount = 0;
			while (true) {
				int tmppos = audioTrack.getPlaybackHeadPosition() * 2;	// 实际播放字节数
				if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)// 被停止
				{
					tmpcurrentcount = tmppos;
					break;
				}
				if (tmppos >= playSize)// 播放结束
				{
					tmpcurrentcount = tmppos;
					break;
				}
	
				tmpcurrentcount = tmppos;
				Thread.sleep(1);
	
			}
			audioTrack.stop();
			if(mode==1){
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(m);
			}
			if (tmpcurrentcount < playSize) // 说明被打断了，报告一下
			{
				release();
			}			
		} catch (Exception ex) {
			if(mode==1 && audioManager != null){
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(m);
			}
			release();
			Log.d(TAG, "Exception in play():" + ex.getMessage());
		}
	}
	
	// 从文件读取数据
	public static byte[] readFromFile(String path) {
		byte[] returnData = null;
		try {	
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}

			// The buffer is sized to the file length and filled with one read call. A missing file
			// or any exception returns null.
			byte[] buffer = new byte[(int) file.length()];

			FileInputStream f1 = new FileInputStream(file);
			f1.read(buffer);
			
			f1.close();
			returnData = buffer;
		} catch (Exception ex) {
			Log.d(TAG, "Exception in readFromFile():" + ex.getMessage());
		}

		return returnData;
	}

	// 将录音数据保存到指定的文件中
	public static void saveToFile(ArrayList<byte[]> datas, String path) {
		
		try {
		
			File file = new File(path);
			if (!file.exists()) {
				Log.d(TAG, "Create the file:" + path);
				file.createNewFile();
			} else {
				// An existing file is deleted and recreated, then each chunk is written in list
				// order and the stream is closed in the finally block.
				file.delete();
				file.createNewFile();
			}

			FileOutputStream f1 = new FileOutputStream(new File(path));	

			try {
			for (int i = 0; i < datas.size(); i++) {
				f1.write(datas.get(i));
			}

			f1.flush();
			} finally {

			f1.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception in readFromFile():" + ex.getMessage());
			ex.printStackTrace();
		}
	}

	// 初始化
	private synchronized boolean init()
	{	
		// The response buffer is cleared on every call, even when the guard below returns false,
		// so no old reply can pass the checks in StandardApduCommand.
		for(int i=0;i<m_currentResponseData.length;i++)
		{
			m_currentResponseData[i]=0x0;
		}
		
		if(!running  || currentPhoneState != TelephonyManager.CALL_STATE_IDLE) return false;
		
		try
		{	
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			if (audioManager == null)
				audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if(audioManager!=null)
			{
				// 获取最大声音强度
				int currentVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// 获取当前声音强度
				int max = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (max!= currentVol)
				{
					currentMusicStreamVolume = max;
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
				
				currentVol = 0;
				
				// 获取当前声音强度
				max = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				if (max!= currentVol)
				{
					currentNotificationStreamVolume = max;
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentVol, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}
			}
			
			
				
			// 录音及播放
			if (m_resetFlag > 0	|| m_recvThreadstate == 0) {
				m_recvFlag = 0;
				m_recvState = 0;
				while (m_recvThreadstate == 1)
				{
					try
					{
						Thread.sleep(10);
					}
					catch(Throwable t)
					{
					}
				}
				// 需要重新初始化
				m_resetFlag = 0;
				
				try
				{
					if (audioTrack != null) {
						if (audioTrack.getState() == android.media.AudioTrack.STATE_INITIALIZED)
							audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
					}
				}
				catch(Throwable t)
				{
					audioTrack = null;
				}
				
				try
				{
					if (audioRecord != null) {
						if (audioRecord.getState() == android.media.AudioRecord.STATE_INITIALIZED)
							audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					}
				}
				catch(Throwable t)
				{
					audioRecord=null;
				}
			}
			
			// Reuses existing audio objects, so the sample rate only changes after a release() or
			// reset has cleared them.
			if (audioRecord != null && audioTrack != null)
				return true;

			m_recvFlag = 0;
			m_recvState = 0;

			
			m_audioRecordMinBufferSize = AudioRecord.getMinBufferSize(m_sampleRateInHz,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Record buffer sizes. Below 4096 bytes, the size is the largest multiple of the
			// minimum that fits in 131072: a minimum of 3584 gives 36*3584 = 129024. Otherwise it
			// is the minimum times BUFFERCOUNT.
			if (m_audioRecordMinBufferSize < 4096) {
				m_audioRecordBufferSize = 131072 / m_audioRecordMinBufferSize
						* m_audioRecordMinBufferSize;
			} else {
				m_audioRecordBufferSize = m_audioRecordMinBufferSize
						* BUFFERCOUNT;
			}
			
			if(Integer.parseInt(android.os.Build.VERSION.SDK) >= 8){
				audioRecord = new AudioRecord(6,m_sampleRateInHz,AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,m_audioRecordBufferSize);
			}else{
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,m_sampleRateInHz,AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT,m_audioRecordBufferSize);//AUDIO_SOURCE_MIC
			}

			m_audioTrackMinBufferSize = AudioTrack.getMinBufferSize(m_sampleRateInHz,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// Makes the minimum a multiple of 4 bytes: 3002 has an odd half (1501) and becomes
			// 3000, while 3000 is kept.
			if ((m_audioTrackMinBufferSize / 2) % 2 != 0) // 长度必须为偶数，所以要重2取2 
			{
				m_audioTrackMinBufferSize -= 2;				
			}
			
			// Sizes the static track for the largest framed APDU and rounds up to a whole multiple
			// of the minimum buffer: 6528 with a minimum of 4096 becomes 8192.
			m_audioTrackBufferSize = getEncodeDataLength(makeSendData(null, 0, null, 0)+MAX_APDU_LENGTH+2, PREBITCOUNT,
					NUMUARTBITS);
			if(m_audioTrackBufferSize % m_audioTrackMinBufferSize > 0)
				m_audioTrackBufferSize = (m_audioTrackBufferSize/m_audioTrackMinBufferSize+1)*m_audioTrackMinBufferSize;
			
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_sampleRateInHz,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT, m_audioTrackBufferSize,
					AudioTrack.MODE_STATIC);
			float maxVolume = AudioTrack.getMaxVolume();
			audioTrack.setStereoVolume(maxVolume, maxVolume);
			
			audioTrack.setPlaybackHeadPosition(0);
			
			audioTrack.reloadStaticData();
			// Recording starts before the receiver thread. The thread is created with state -1,
			// and init() spins until the state changes; only a positive value counts as success.
			audioRecord.startRecording();	// 录音需要重新开始
			m_recvThreadstate = -1; // 准备开始
			RecvThread ad = new RecvThread(this);
			ad.start();
			while (m_recvThreadstate < 0)
				Thread.sleep(10);
			return m_recvThreadstate > 0;
		} catch (Throwable ex) {
			// Any failure releases both audio objects, restores the saved volumes and drops
			// audioManager, so the next call starts from scratch.
			try
			{
				if (audioTrack != null) {
					if (audioTrack.getState() == android.media.AudioTrack.STATE_INITIALIZED)
						audioTrack.stop();
					audioTrack.release();
					audioTrack = null;
				}
			}
			catch(Throwable t)
			{
				audioTrack = null;
			}
			try
			{
				if (audioRecord != null) {
					if (audioRecord.getState() == android.media.AudioRecord.STATE_INITIALIZED)
						audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}
			}
			catch(Throwable t)
			{
				audioRecord=null;
			}
			
			try
			{
				if(audioManager!=null)
				{				
					if(currentMusicStreamVolume>=0)
					{
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						currentMusicStreamVolume=-1;
					}
					if(currentNotificationStreamVolume>=0)
					{
						audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentNotificationStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
						currentNotificationStreamVolume=-1;
					}
				}
				audioManager = null;
			}
			catch(Throwable t)
			{
				audioManager = null;
			}
			
			Log.d(TAG, "Throwable in init():" + ex.getMessage());
		}
		
		return false;
	}

	/**
	 * XOR of init with len bytes from oft. Example: init 0x24 over 0x01, 0x02 gives 0x27.
	 */
	private static byte mac(byte init, byte[] data, int oft, int len) {
		byte result = init;
		for (int i = oft; i < oft + len; i++)
			result ^= data[i];
		return result;
	}
	
	/**
	 * For the lengths used here (1 and 2) this reads big-endian: {0x01, 0x02} gives 258.
	 */
	private static int byteArrayToInt(byte[] bytes,int start,int length) {
		 int value = 0; 
	     
	     for (int i = 0; i < 4 && i < length; i++)
	     {
	    	value = (value << 8*i) +  (bytes[start+i] & 0xFF);
	     }
	     return value;
	 }
	
	public synchronized String getVersion(final int type){
		// Type 1 returns the library version constant without talking to the device.
		if(type==1)
			return VERSION;
		final byte cmd[]=new byte[GETVERSION_APDU_CMD.length];
		System.arraycopy(GETVERSION_APDU_CMD, 0, cmd, 0,GETVERSION_APDU_CMD.length);
		final byte[] resp = StandardApduCommand(cmd, 2000, 3, false);
		int len = byteArrayToInt(resp,0,2);		
		// A reply is a 2-byte length followed by that many bytes, the last two of which must be
		// 0x90 0x00. Example: {0,4,5,1,0x90,0} passes with len 4 and gives "5.1" (the bytes are
		// printed as signed decimals).
		if (len<=3 || len > resp.length-2)
		{
			return null;
		}
		
		if (resp[len+2- 2] != (byte)0x90 || resp[len+2- 1] != (byte)0x00)
		{
			return null;
		}
		return resp[2] + "." + resp[3];
	}
	
	@Override
	public synchronized byte getStatus(){
		// First call, or after a failure: up to 2 rounds, first at 44100 Hz and then at 8000 Hz.
		// Each rate change calls release() so that init() rebuilds the audio at the new rate. With
		// rateType 1 on a manufacturer starting with MOTO, only 8000 Hz is tried.
		if(m_determinePhase)
		{
			int repeatNum = 2;	// 连续测试次数
			int stateNum = 2;	// 只设一个状态，默认采用高频，如果不能识别则用低频
			int errorNum = 2;	// 连续两次同一相位失败则换到另一个相位
			String msg = "";
			try{
				msg = android.os.Build.MANUFACTURER;
			}
			catch(Exception ex){}
			
			if(rateType == 1 && msg!=null && msg.toUpperCase().startsWith("MOTO"))	// 旧的摩托罗拉，只设一个状态低频。
			{
				stateNum = 1;
				m_sampleRateInHz = 8000;
			}
			byte[] cmd = null;
			for (int i = 0; i < repeatNum; i++) {
				for (int j = 0; j < stateNum; j++) {
					
					if(stateNum==1) {	// 旧的摩托罗拉，只设一个状态低频。
						release();
						if(m_sampleRateInHz==44100) {
							cmd = new byte[GETSTATUS_44K_APDU_CMD.length];
							System.arraycopy(GETSTATUS_44K_APDU_CMD, 0, cmd, 0,cmd.length);
						}
						else if(m_sampleRateInHz==8000){
							cmd = new byte[GETSTATUS_8K_APDU_CMD.length];
							System.arraycopy(GETSTATUS_8K_APDU_CMD, 0, cmd, 0,cmd.length);
						}
					}
					else if (j == 0) {
						release();
						m_sampleRateInHz = 44100;
						cmd = new byte[GETSTATUS_44K_APDU_CMD.length];
						System.arraycopy(GETSTATUS_44K_APDU_CMD, 0, cmd, 0,cmd.length);
					} else if (j == 1) {
						release();
						m_sampleRateInHz = 8000;
						cmd = new byte[GETSTATUS_8K_APDU_CMD.length];
						System.arraycopy(GETSTATUS_8K_APDU_CMD, 0, cmd, 0,cmd.length);
					}
					
					if(msg!=null){
						if(msg.toUpperCase().startsWith("MOTO")){
							m_phaseCoefficient = -1;// 摩托罗拉用180度
						}
					}
					
					// hasPhaseResponse is true here, so the second of the two tries flips
					// m_phaseCoefficient; the rate and phase that answer are kept for later calls.
					byte[] resp = StandardApduCommand(cmd, 1500, errorNum, m_determinePhase);
					int len = byteArrayToInt(resp, 0, 2); 
					if (len <=2 || len > resp.length - 2)
						continue;
					if (resp[len + 2 - 2] != (byte) 0x90
							|| resp[len + 2 - 1] != (byte) 0x00) {
						continue;
					}
					m_determinePhase = false;
					return resp[2];
				}
			}
		}
		else
		{
			// Once the phase is known: 3 attempts at the current rate, without flipping the phase.
			int dfCount = 3;
			for (int i = 0; i < dfCount; i++) {
				byte[] cmd = null;
				if (m_sampleRateInHz == 44100) {
					cmd = new byte[GETSTATUS_44K_APDU_CMD.length];
					System.arraycopy(GETSTATUS_44K_APDU_CMD, 0, cmd, 0,
							cmd.length);
				} else {
					cmd = new byte[GETSTATUS_8K_APDU_CMD.length];
					System.arraycopy(GETSTATUS_8K_APDU_CMD, 0, cmd, 0,
							cmd.length);
				}
				
				byte[] resp = StandardApduCommand(cmd, 1500, 2, m_determinePhase);
				
				int len = byteArrayToInt(resp, 0, 2); 
				if (len <= 2 || len > resp.length - 2)
					continue;
				if (resp[len + 2 - 2] != (byte) 0x90
						|| resp[len + 2 - 1] != (byte) 0x00) {
					continue;
				}
				m_determinePhase = false;
				return resp[2];				
			}
		}
		// After total failure the next call searches for the phase again; 0xFF is -1 as a byte.
		m_determinePhase = true;	// 都失败了，必须重新确定相位
		return (byte)0xFF;
	}
	
	@Override
	public synchronized int getElectric(){
		final byte cmd[]=new byte[GETELECTRIC_APDU_CMD.length];
		System.arraycopy(GETELECTRIC_APDU_CMD, 0, cmd, 0, GETELECTRIC_APDU_CMD.length);
		// Returns the first payload byte, sign-extended, or -1 when the reply is too short or its
		// last two bytes are not 0x90 0x00.
		final byte[] resp = StandardApduCommand(cmd, 2000, 3, false);

		int len = byteArrayToInt(resp,0,2);		
		if (len <=2 || len > resp.length-2)
		{
			return -1;
		}
		
		if (resp[len +2- 2] != (byte)0x90
				|| resp[len +2- 1] != (byte)0x00) 
		{		
			return -1;
		}
		
		return resp[2];
	}
	
	// 从十六进制串中取出卡号，首字节为长度，去掉填充的F
	@Override
	public synchronized String getCardNumber(String trackHex, String keyParam, String extraParam){
		// The first two hex digits give a byte count, and twice that many digits follow. Example:
		// "0312345F" has count 3, takes "12345F" and returns "12345". Every F in that span is
		// removed, not only trailing ones.
		if (trackHex.length() < 4) {
			return "";
		}
		int len = Integer.parseInt(trackHex.substring(0, 2), 16) * 2;
		if (len > trackHex.length() - 2) {
			return "";
		}
		len += 2;
		return trackHex.substring(2, len).toUpperCase().replace("F", "");
	}
	
	// 加密数据
	@Override
	public synchronized String getEncData(String data, String keyParam, String extraParam, String otherParam){
		// Uses the platform default charset. The data bytes are appended to the command header,
		// byte 6 is set to their count, and bytes 0-1 to the command length minus 2. Example:
		// "abc" gives a 10-byte command with cmd[6]=3, cmd[0]=0 and cmd[1]=8.
		byte[] bytes = data.getBytes();
		byte[] cmd = new byte[ENCDATA_APDU_CMD.length + bytes.length];
		System.arraycopy(ENCDATA_APDU_CMD, 0, cmd, 0, ENCDATA_APDU_CMD.length);
		System.arraycopy(bytes, 0, cmd, ENCDATA_APDU_CMD.length, bytes.length);
		cmd[ENCDATA_APDU_CMD.length - 1] = (byte) bytes.length;	// 数据长度
		int highLen = (cmd.length - 2) / 256;
		cmd[0] = (byte) ((cmd.length - 2) >> 8);	// 命令长度高位
		cmd[1] = (byte) (cmd.length - 2);			// 命令长度低位
		byte[] resp = StandardApduCommand(cmd, 3000, 3, false);
		ConvertTools.bytesToHexStr(resp);
		int len = byteArrayToInt(resp, 0, 2);
		if (len <= 2 || len > resp.length - 2)
		{
			return "";
		}
		if (resp[len + 2 - 2] != (byte) 0x90
				|| resp[len + 2 - 1] != (byte) 0x00)
		{
			return "";
		}
		// Drops the two status bytes. The result is prefixed with the character count of data,
		// cast to a byte, and returned as hex.
		len -= 2;
		byte[] encData = new byte[len + 1];
		encData[0] = (byte) data.length();
		System.arraycopy(resp, 2, encData, 1, encData.length - 1);
		if (encData != null) {
			return ConvertTools.bytesToHexStr(encData);
		}
		return "";
	}
	
	// 获取SID
	@Override
	public synchronized String getSID(String param){
		final byte cmd[] = new byte[GETSID_APDU_CMD.length];
		System.arraycopy(GETSID_APDU_CMD, 0, cmd, 0, GETSID_APDU_CMD.length);
		final byte[] resp = StandardApduCommand(cmd, 2000, 3, false);
		int len = byteArrayToInt(resp, 0, 2);
		// Needs a reply ending in 0x90 0x00 with at least 2 bytes before the status; those bytes
		// are returned as hex.
		if (len < 3 || len > resp.length - 2)
		{
			return null;
		}
		if (resp[len + 2 - 2] != (byte) 0x90
				|| resp[len + 2 - 1] != (byte) 0x00)
		{
			return null;
		}
		if (len - 2 <= 1)
		{
			return null;
		}
		byte[] sid = new byte[len - 2];
		System.arraycopy(resp, 2, sid, 0, len - 2);
		return ConvertTools.bytesToHexStr(sid);
	}
	
	
	@Override
	public int getApduType(){
		return apduType;
	}
	
	@Override
	public synchronized void setApduType(int type){
		apduType = type;
	}
	
	@Override
	public int getRateType() {
		return rateType;
	}
	
	@Override
	public synchronized void setRateType(int type){
		rateType = type;
	}
	
	@Override
	public void setHandsetPlug(int flag){
		handset_plug = flag;
	}
	
	private synchronized byte[] SpecialApduCommand(byte[] apdu,long timeout,int tryCount,boolean hasPhaseResponse){
		// Accepts only commands of 8 or more bytes starting 0x7E 0x70 0x00 0x00. It performs a
		// listen-only track read, then steps through the rest as 1-byte tag / 1-byte length
		// entries. Every path returns null.
		if(apdu == null || apdu.length<8)
		{
			return null;
		}
		int cla =(int)apdu[0];
		int ins =(int)apdu[1];
		int p1 =(int)apdu[2];
		int p2 =(int)apdu[3];
		int dataLen=ConvertTools.ToUInt16(new byte[]{apdu[4],apdu[5]},0);
		 
		if(cla!=0x7E || ins!=0x70 || p1!=0 || p2!=0)
		{
			return null;
		}
		
		String strTrackData = ConvertTools.bytesToHexStr(getTrackDataBytes(-1));
		for(int i=6;i+1<apdu.length;)
		{
			int tag=ConvertTools.ToUInt16(new byte[]{apdu[i]},0);
			tag = tag>>6;
			i++;
			int len=ConvertTools.ToUInt16(new byte[]{apdu[i]},0);
			i += 1 + len;
		}
		
		return null;
	}
	
	// 带处理的APDU命令，结果写入out（前4字节为命令头和状态，最后1字节为异或校验）
	@Override
	public synchronized int adxApduCommand(byte[] cmd, long timeout, byte[] out){
		// In apduType 0, commands of 6 bytes or less give -4, and the listed header patterns
		// return 1 without any device exchange. In apduType 1, the whole command is sent.
		byte[] head = new byte[2];
		byte[] resp = new byte[128];
		head[0] = cmd[0];
		head[1] = cmd[1];
		if (apduType == 0)
		{
			if (cmd.length <= 6)
			{
				return -4;
			}
			if ((cmd[2] == 1 && cmd[3] == 3 && cmd[4] == 0)
					|| (cmd[0] == 0 && cmd[1] == 0 && cmd[2] == 1 && cmd[3] == 2 && cmd[4] == 0 && cmd[5] == 1 && cmd[6] == 0)
					|| (cmd[0] == 0 && cmd[1] == 0 && cmd[2] == 1 && cmd[3] == 1 && cmd[4] == 0 && cmd[5] == 0 && cmd[6] == 0)
					|| apduType == 1)
			{
				return 1;
			}
			// Strips the 4-byte wrapper head and the trailing byte: a 12-byte cmd sends 7 bytes.
			int subLen = cmd.length - 4 - 1;
			byte[] subCmd = new byte[subLen];
			System.arraycopy(cmd, 4, subCmd, 0, subLen);
			resp = StandardApduCommand(subCmd, timeout, 3, false);
			if (resp.length <= 2)
			{
				return -3;
			}
		}
		else if (apduType == 1)
		{
			resp = StandardApduCommand(cmd, timeout, 3, false);
			if (resp.length <= 2)
			{
				return -3;
			}
		}
		// out gets the two head bytes, two status bytes, then the reply (length prefix plus
		// payload), then an XOR of everything before it. It needs respLen+5 bytes, so a 2-byte
		// payload fills 9.
		out[0] = head[0];
		out[1] = head[1];
		out[2] = 0;
		out[3] = 0;
		int respLen = ConvertTools.ToUInt16(new byte[]{resp[0], resp[1]}, 0) + 2;
		System.arraycopy(resp, 0, out, 4, respLen);
		// A bare 2-byte payload of 0x7E00, 0x7D00 or 0x6D00 is reported as status 0x0F with code
		// 1, 2 or 3.
		if (respLen == 4)
		{
			if (resp[2] == 0x7E && resp[3] == 0) {
				out[2] = 0x0F;
				out[3] = 1;
			} else if (resp[2] == 0x7D && resp[3] == 0) {
				out[2] = 0x0F;
				out[3] = 2;
			} else if (resp[2] == 0x6D && resp[3] == 0) {
				out[2] = 0x0F;
				out[3] = 3;
			}
		}
		out[respLen + 4] = 0;
		for (int i = 0; i < respLen + 4; i++)
		{
			out[respLen + 4] ^= out[i];
		}
		return 0;
	}
	
	@Override
	public synchronized byte[] apduCommand(byte[] cmd, long timeout){
		byte[] r=null;
		// Commands shorter than 3 bytes get {0,0} without touching the device. Commands starting
		// 0x7E 0x70 are routed to SpecialApduCommand.
		if(cmd==null || cmd.length<=2)
		{
			r=new byte[]{0x00,0x00};
			return r;
		}
		if(cmd[0]==0x7E&&cmd[1]==0x70)
		{
			r = SpecialApduCommand(cmd,timeout,3, false);
		}
		else
		{
			r = StandardApduCommand(cmd,timeout,3, false);
		}
		return r;
	}
	
	private synchronized byte[] StandardApduCommand(final byte[] cmd,final long timeout, final int tryCount,
			final boolean hasPhaseResponse) {
		
		// {0,0} is the failure result. A null cmd means listen only and skips the semaphore; a
		// non-null cmd returns at once when the permit is held elsewhere.
		byte[] result=new byte[2];
		result[0]=0;
		result[1]=0;
		boolean tmpbool = false;
		if(cmd != null)
		{
			tmpbool = adxSemaphore.tryAcquire();
		}
		
		if((cmd != null && tmpbool) || cmd == null)
		{
			for (int i = 0; i < tryCount; i++) {
				try {
					// When init() fails, the attempt does nothing, not even the 10 ms pause, so
					// the remaining tries pass quickly.
					if (init()) {
						int r;
						if (cmd != null) 
						{
							// In phase-search mode every retry after the first flips the phase.
							// Otherwise the attempt index goes to send, which passes it to
							// makeSendData as iTail.
							if (hasPhaseResponse) 
							{
								if (i > 0) {
									m_phaseCoefficient *= -1;
								}
								r = send(cmd, m_phaseCoefficient, 0); // 发射命令
							} 
							else 
							{
								r = send(cmd, m_phaseCoefficient, i);// 按发送次数发射命令
							}
						} 
						else 
						{
							r = 0;
							// 等待200毫秒后侦听，只接收不发
							try {
								Thread.sleep(200);
							} catch (Exception ex) {

							}
						}

						if (r >= 0) // 接收数据
							receive(timeout);

						// Accepts a reply only if its byte [2] equals the serial number send
						// returned and the payload length at [3..4] fits the buffer.
						if (r >= 0 && (cmd == null || r == (m_currentResponseData[2] & 0xFF))) {
							int len = byteArrayToInt(m_currentResponseData, 3, 2);
							if (len > 0 && len < m_currentResponseData.length-5) {
								// The checksum seeds with 0x24, the start marker getResponseData
								// looks for, and covers the serial, the length and the payload.
								// Example: len 4 checks 7 bytes from index 2 against index 9. The
								// result is 6 bytes: the length prefix plus the payload.
								byte crc = mac((byte)0x24, m_currentResponseData, 2, len+3);
								if (crc == m_currentResponseData[len + 5])	// CRC一致
								{
									result = new byte[byteArrayToInt(m_currentResponseData, 3, 2) + 2];
									System.arraycopy(m_currentResponseData, 3, result, 0, result.length);
									break;
								}
							}
						}

						try {
							Thread.sleep(10);
						} catch (Exception ex) {
						}
					}
				} catch (Exception ex) {
					Log.d(TAG, "Exception in apduCommand():" + ex.getMessage());
					break;
				}
			}
		}
		

		if(tmpbool)
		{
			adxSemaphore.release();
		}
		return result;
	}
	
	private static void cancel() {
		// Keeps clearing m_recvFlag every 20 ms until capture reports m_recvState 0 as well.
		while (m_recvFlag != 0 || m_recvState != 0) {
			m_recvFlag = 0;
			try {
				Thread.sleep(20);
			} catch (Exception ex) {
			}
		}
	}

	// 使用声音信号发送指令到标签
	private synchronized int send(byte[] apduCmd, int idirection, int timeout)
	{	
		int trend=0;
		// Returns 0 without sending when not running, not idle or not plugged in.
		if(!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE || handset_plug != 1) return trend;
		try
		{
			int apduLen = byteArrayToInt(apduCmd,0,2);
			byte[] m_tempSendData = new byte[apduLen+64];	
			// The first two bytes of apduCmd give the payload length, and the 2-byte prefix is
			// included in what gets framed.
			int datacnt = makeSendData(apduCmd,apduLen+2,m_tempSendData,timeout);	
			int datalen = getEncodeDataLength(datacnt,PREBITCOUNT,NUMUARTBITS);
			
			// Pads the PCM to whole track-buffer multiples and encodes at the end, leaving leading
			// zeros: 6528 bytes with a 4096 minimum gives an 8192-byte buffer, with samples
			// starting at offset 1664.
			int maxrepeat = datalen/m_audioTrackMinBufferSize;
			if(datalen%m_audioTrackMinBufferSize>0)
				maxrepeat=maxrepeat+1;
			
			int tmppaddatalen =maxrepeat*m_audioTrackMinBufferSize;
			byte[] tmpwavData = new byte[tmppaddatalen];// 采样数据
			
			int zeroA = tmppaddatalen-datalen;
			int oftA = zeroA/BUFFERCOUNT;
			zeroA = zeroA%BUFFERCOUNT;
			encodeInit();
			encode(m_tempSendData,datacnt,tmpwavData,tmpwavData.length-datalen,PREBITCOUNT,NUMUARTBITS,idirection);	// 生成音频			
			
			// The serial number returned here must match byte [2] of the reply in
			// StandardApduCommand.
			trend  = getSerialNumber();
			// On API 14 and above the track is rebuilt with exactly the padded size, so the whole
			// buffer fits the static track.
			if(Integer.parseInt(android.os.Build.VERSION.SDK)>= 14)
			{
				try
				{
					if(audioTrack != null) {
						if (audioTrack
								.getState() == android.media.AudioTrack.STATE_INITIALIZED)
							audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
						
						audioTrack = new AudioTrack(
								AudioManager.STREAM_MUSIC,
								m_sampleRateInHz,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, tmpwavData.length,
								AudioTrack.MODE_STATIC);
						float maxVolume = AudioTrack.getMaxVolume();
						audioTrack.setStereoVolume(maxVolume, maxVolume);
						
						audioTrack.setPlaybackHeadPosition(0);
					}
				}
				catch(Exception e)
				{
					audioTrack=null;
				}
			}
			
			// Plays when the track is not initialized or when reloadStaticData returns 0;
			// otherwise it falls through to release() and -1.
			if(audioTrack.getState() != android.media.AudioTrack.STATE_INITIALIZED
					|| audioTrack.reloadStaticData() == 0)
			{
				audioTrack.setPlaybackHeadPosition(0);
				audioTrack.write(tmpwavData, 0,tmpwavData.length);
				
				audioTrack.play();
				long timesec = System.currentTimeMillis();
				int tmpcurrentcount = 0;
				int tmppos = 0;	// 实际播放/录音字节数
				while (running) {
					tmppos = audioTrack.getPlaybackHeadPosition() * 2;
					if (tmppos >= tmpwavData.length)// 播放结束
						break;
					if(handset_plug!=1){
						break;//插口耳机后，马上停止。
					}
					if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)// 被停止
					{
						break;
					}
					
					// Stops on full playback, on unplugging, on leaving the playing state, or when
					// the head position stays unchanged for 2 seconds. A short playback releases
					// the audio and returns -1.
					if (tmppos != tmpcurrentcount) {
						timesec = System.currentTimeMillis();
						tmpcurrentcount = tmppos;
					}

					// 播放位置2秒未变化视为超时
					if (System.currentTimeMillis() - timesec >= 2000) {
						Log.d(TAG, "at.getPlaybackHeadPosition() timeout! " + tmppos);
						break;
					}

					Thread.sleep(1);
				}
				
				audioTrack.stop();	
				if (tmppos < tmpwavData.length) {
					release();
					trend = -1;
				}
				return trend;
			}
			
			release();
			trend = -1;
		}
		catch(Exception e)
		{
			Log.d(TAG,"Exception in send():"+e.getMessage());
			release();
			trend = -1;
		}
		return trend;
	}
	
	
	private static int getResponseData(byte[] iInDataBuff,byte[] RespBuf)
	{
		
		int ireturn=-1;
		RespBuf[0]=0;
		RespBuf[1]=0;
		// Needs more than 7 bytes after the 2-byte length, or returns -1. The frame runs from the
		// first 0x24 to the last 0x2A. A gap under 7 returns 0; this includes the case where no
		// marker is found.
		int len = byteArrayToInt(iInDataBuff,0,2);
		if(len<=7)
		{
			return  ireturn;//至少有长度2字节+开始结束符2字节+CRC1字节+状态2字节
		}
		int startIndex = -1;
		int endIndex = -1;
		
		for(int i=2;i<len+2 && i<iInDataBuff.length;i++)
		{
			if(startIndex<0 && iInDataBuff[i]==0x24)	// 0x24为标示
			{
				startIndex = i;
			}
			else if (iInDataBuff[i]==0x2A) 				// 0x2A为标示
			{
				endIndex =i;
			}
		}
		
		if (endIndex-startIndex<7) 	// 长度不够，至少包括crc、sw1、sw2
		{
			return 0;
		}
		
		// Copies the bytes between the markers, capped to RespBuf, and stores their count
		// big-endian: markers at 2 and 12 copy 9 bytes and write 0x00, 0x09.
		System.arraycopy(iInDataBuff, startIndex + 1, RespBuf, 2,
				(endIndex - startIndex - 1 < RespBuf.length - 2) ? (endIndex
						- startIndex - 1)
						: (RespBuf.length - 2));
		RespBuf[0] = (byte) ((endIndex-startIndex-1) / 256);
		RespBuf[1] = (byte) ((endIndex-startIndex-1) % 256);
		ireturn = (endIndex-startIndex-1);
		return ireturn;
	}
	
	// 接收数据
	private synchronized void receive(final long timeout)
	{
		if(!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE || handset_plug != 1) return;
		int returnLen = 0;		// 本次解码出的数据长度
		int recvStatusNum = 0;	// 通知监听器的接收状态：1开始，2继续，3结束
		try
		{
			// Capture is switched on and the decoder is reset before the loop. Each recorded
			// buffer is decoded in order, and each consumed buffer moves to m_list_buffer.
			m_list_recvdata.clear();
			m_recvFlag = 1;					// 开始录音
	
			int prevReturnLen = 0;			// 上一次解码出的数据长度
			decodeInit(1);
			long starttime = System.currentTimeMillis();
			boolean hasEndFlag = false;		// 数据之后收到了无长度的标志
			int recvCount = 0;				// 连续收到无长度标志的次数
			int loopcount = 0;				// 1表示已超过timeout
		
			while (running && m_recvThreadstate >0 && m_recvFlag > 0 && handset_plug==1) {
				long timesec = System.currentTimeMillis();
				// A 3-second gap with no recorded buffer stops the receive.
				while (m_list_recvdata.size()<=0 && m_recvFlag > 0) // 直到录音结束
				{
					try
					{
						Thread.sleep(10);
					}catch (Exception ex) {					
					}	
					long diff = System.currentTimeMillis() - timesec;
					
					if (diff >=3000) { 	// 3秒无数据停止
						m_recvFlag = 0;
					}		
				}
				
				if(m_recvFlag == 0)	// 退出了
					break;		
			
				byte[] buffer = m_list_recvdata.get(0);
				byte[] tmpRawdata =new byte[2048];
				
				int decodeFlag= decode(buffer, buffer.length, tmpRawdata);
				Log.d("X","result:"+String.valueOf(decodeFlag));
				// Result 1 is a complete frame: it is parsed into m_currentResponseData and
				// capture stops. Results other than 1 and -1 also stop capture.
				if (decodeFlag==1) {
					returnLen = byteArrayToInt(tmpRawdata,0,2);					
					if(returnLen > 0)
					{		
						hasEndFlag = false;
						recvCount = 0;
						if(recvDataListener!=null)
						{
							if(recvStatusNum==0)
							{
								recvStatusNum=1;
							}
							else if(recvStatusNum==1)
							{
								recvStatusNum=2;
							}
							recvDataListener.OnRecvDataNotify(returnLen, recvStatusNum, null);
						}
					}		
					getResponseData(tmpRawdata, m_currentResponseData); 						
					m_recvFlag = 0;	// 直接解析成数据，没有必要接受后面的数据了
				} 
				else if (decodeFlag==-1) {
					returnLen = byteArrayToInt(tmpRawdata,0,2);
					if(returnLen > 0)
					{			
						hasEndFlag = false;
						recvCount = 0;
						if(recvDataListener!=null)
						{
							if(recvStatusNum==0)
							{
								recvStatusNum=1;
							}
							else if(recvStatusNum==1)
							{
								recvStatusNum=2;
							}
							recvDataListener.OnRecvDataNotify(returnLen, recvStatusNum, null);
						}
					} 
					else if(prevReturnLen>0)
					{
						hasEndFlag = true;
					}
					else
					{
						if(hasEndFlag)
						{
							recvCount++;
						}
						if(recvCount>=3)
						{
							m_recvFlag = 0;
						}
					}
					
					// After the timeout, capture stops as soon as the length stops growing or
					// drops to 0; a timeout of 0 or less never sets this.
					if(loopcount==1)	// 已超时，长度不再变化则停止
					{
						if(returnLen==prevReturnLen || returnLen==0)
						{
							m_recvFlag = 0;
						}
					}
					else if(returnLen > 0 && prevReturnLen==returnLen)
					{
						m_recvFlag = 0;
					}
					else
					{
						prevReturnLen = returnLen;
					}
				} 
				else {
					m_recvFlag = 0;
				}

				m_list_recvdata.remove(0);
				m_list_buffer.add(buffer);
				if(timeout>0 && loopcount==0 && (System.currentTimeMillis() - starttime >=timeout))
				{
					loopcount = 1;
				}
			}
			if(m_recvFlag != 0)
			{
				m_recvFlag = 0;
			}
			// Waits for capture to finish, then moves any leftover buffers to m_list_buffer so the
			// next command starts empty.
			while (m_recvState == 1) // 等待接收完毕
				Thread.sleep(10);
			
			while (m_list_recvdata.size() > 0) {
				byte[] buffer = m_list_recvdata.get(0);
				m_list_recvdata.remove(0);
				m_list_buffer.add(buffer);
			}
		}
		catch (Throwable ex) {
			m_recvFlag = 0;
			m_recvState = 0;
			Log.d(TAG, "Exception in receive():" + ex.getMessage());
		}
		finally
		{
			try
			{
				// Sends status 3 only if a start notification went out, reporting the last decoded
				// length.
				if(recvStatusNum > 0 && recvDataListener!=null)
				{
					recvDataListener.OnRecvDataNotify(returnLen, 3, null);				
				}
			}catch(Exception e){}
		}
	}
	
	
	
	
	// 获取磁条卡数据
	@Override
	public synchronized String getTrackData(long timeout){
		String apdu = "";

		byte[] resp = getTrackDataBytes(timeout);
		// resp[0] must be 0, so only lengths up to 255 are taken. A 2-byte reply returns those
		// bytes as hex; otherwise the appended-data length must leave a positive encrypted part.
		if (resp == null || resp[0] != 0x00) {
			return apdu;
		}

		int templen1 = ConvertTools.ToUInt16(
				new byte[] { resp[1] }, 0);

		// 只有2字节时直接返回
		if (templen1 == 2) {
			byte[] _tmp = new byte[2];
			_tmp[0] = resp[2];
			_tmp[1] = resp[3];
			apdu = ConvertTools.bytesToHexStr(_tmp);
			
			return apdu;
		}

		// 追加数据长度
		int appendLen = ConvertTools.ToUInt16(
				new byte[] { resp[2] }, 0);
		int templen2 = templen1 - 1 - appendLen;

		if (appendLen <= 0 || appendLen >= templen1 || templen2 <= 0 || templen2 >= templen1) {
			return apdu;
		}

		byte[] _tmp = new byte[templen1];
		System.arraycopy(resp, 2, _tmp, 0, _tmp.length);
		apdu = ConvertTools.bytesToHexStr(_tmp);

		return apdu;
	}
	
	// 获取磁条卡数据
	private synchronized byte[] getTrackDataBytes(long timeout){
		try {
			// Listens once without sending anything. A bare 2-byte reply is returned unchanged;
			// longer replies must start with the four bytes checked below.
			byte[] resp = StandardApduCommand(null,timeout, 1, false);

			int templen1 = byteArrayToInt(resp, 0, 2);
			// 只有2字节时直接返回
			if (templen1 == 2) {
				return resp;
			}

			if (templen1 <= 2 || templen1 > resp.length - 2
					|| resp[2] != (byte) 0x90 || resp[3] != (byte) 0xA5
					|| resp[4] != (byte) 0x00 || resp[5] != (byte) 0x0) {
				return null;
			}

			// After the 4 header bytes come the appended-data length, the appended data and the
			// encrypted data. Example: length 20 becomes 16, and appended 3 leaves encLen 12.
			int templen2 = byteArrayToInt(resp, 6, 1); // 追加数据长度
			templen1 -= 4;
			int encLen = templen1 - 1 - templen2;	// 加密数据长度
			if (encLen <= 0) {
				return null;
			}
			// The random-number length is rounded up to a multiple of 8: 5 and 8 become 8, 9
			// becomes 16.
			int templen3 = byteArrayToInt(resp, templen2 + 6 + 1, 1); // 随机数长度
			templen3 = (templen3 % 8) == 0 ? templen3
					: (templen3 + 8 - (templen3 % 8));	// 加密后是8的倍数
			// When little encrypted data is left after the random part, the result is extended
			// with length byte 0x08 and the 8 bytes of randomArrary; otherwise it ends with the
			// encrypted data.
			if (encLen - 1 - templen3 <= 5)
			{
				// 两个字节长度、1个字节追加数据长度、追加数据、加密数据、1个字节随机数长度、随机数（8字节）
				byte[] _tmp = new byte[templen2 + 1 + encLen + 9 + 2];
				_tmp[0] = resp[0];// 长度高位
				_tmp[1] = (byte) (_tmp.length - 2);// 长度低位
				_tmp[2] = (byte) templen2;// 追加数据长度
				System.arraycopy(resp, 7, _tmp, 3, templen2);// 追加数据内容
				System.arraycopy(resp, 7 + templen2, _tmp, 3 + templen2, encLen);// 加密数据
				_tmp[3 + templen2 + encLen] = 0x08;// 随机数长度
				System.arraycopy(randomArrary, 0, _tmp, 3 + templen2
						+ encLen + 1, 8);
				return _tmp;
			}
			else
			{
				// 两个字节长度、1个字节追加数据长度、追加数据、加密数据
				byte[] _tmp = new byte[templen2 + 1 + encLen + 2];
				_tmp[0] = resp[0];// 长度高位
				_tmp[1] = (byte) (_tmp.length - 2);// 长度低位
				_tmp[2] = (byte) templen2;// 追加数据长度
				System.arraycopy(resp, 7, _tmp, 3, templen2);// 追加数据内容
				System.arraycopy(resp, 7 + templen2, _tmp, 3 + templen2, encLen);// 加密数据
				return _tmp;
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception in getTrackData(): " + ex.getMessage());
		}
		return null;
	}
		
	@Override
	public boolean endReadCard()
	{
		// Stops any capture in progress and always returns false.
		cancel();
		return false;
	}
	
	private static byte[] randomArrary= new byte[8];	
	
	@Override
	public void release(){
		// Stops capture, restores the saved volumes, and while the receiver thread runs with audio
		// objects alive, sets m_resetFlag and waits, polling every 10 ms, until audioTrack and
		// audioRecord are both null.
		cancel();
		try
		{
			if(audioManager!=null)
			{
				
				if(currentMusicStreamVolume>=0)
				{
					// 将触发声音恢复
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					currentMusicStreamVolume=-1;
				}
				if(currentNotificationStreamVolume>=0)
				{
					// 将触发声音恢复
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentNotificationStreamVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					currentNotificationStreamVolume=-1;
				}
			}
		}
		catch(Exception e){}
		
		try{
			if((audioTrack != null || audioRecord != null)
					&& m_recvThreadstate > 0)
			{
				m_resetFlag = 1;
				while (audioTrack != null || audioRecord != null) {
					try
					{
						Thread.sleep(10);
					}
					catch(Exception e){}
				}
			}	
		}
		catch(Exception e) {			
			Log.d(TAG, "Exception in release():" + e.getMessage());
		}		
	}
	
	private static int currentPhoneState=TelephonyManager.CALL_STATE_IDLE;
	@Override
	public void callHandler(final int state){
		// Any state other than idle makes the public commands, init, send and receive return
		// early.
		currentPhoneState  = state;
		if(state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING)
		{
			// 电话响铃或者接听时释放声音资源
			boolean acquired = adxSemaphore.tryAcquire();
			
			// A free permit means no command is running, so the audio is only marked for rebuild.
			// A held permit means a command is in progress, and the call is ended through the
			// telephony interface obtained by reflection.
			if (acquired)
			{
				// 标记下次初始化时重置音频
				m_resetFlag = 1;
				adxSemaphore.release();
			}
			else
			{
				// 正在执行命令时挂断电话
				TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			     
				try 
			     {    
			         Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");    
			      
			         method.setAccessible(true);    
			         
			         TelephonyControl telephonyService = (TelephonyControl)method.invoke(manager);   
			      
			         telephonyService.endCall();
			     }    
			      
			     catch (Exception e) 
			     {    
			    	 Log.d(TAG, "Exception in callHandler():" + e.getMessage());    
			     }
			}
		}
	}

	@Override
	public void setBstd(double bstd) {
		
	}
	
}
