/*
 * Drives an audio-jack card reader over the phone's audio path, with native code doing the
 * modulation, demodulation and cryptography. A command is encoded into a 16-bit PCM waveform and
 * played through a static AudioTrack; a background thread records microphone buffers into a shared
 * queue; receive feeds them to the native decoder until a complete response lands in a shared
 * response array. init builds these audio objects lazily and rebuilds them after a reset flag is
 * raised by release or by callHandler. A single-permit semaphore marks a command in progress, and
 * callHandler consults it when a call arrives. start must be called and the handset flagged as
 * plugged before anything is sent or received.
 */
package com.prilalix.adx.o14;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.callcontrol.telephony.TelephonyControl;
import com.prilalix.adx.OnRecvDataListener;
import com.prilalix.adx.QDLinkBase;
import com.prilalix.adx.tools.ConvertTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Singleton wrapper whose state is almost entirely static, so every instance shares one set of
 * audio objects, queues and flags.
 */
public class QDLink extends QDLinkBase {
	private static final String VERSION = "1.0";
	private static final String TAG = "ADX"; // LOG TAG
	private final int ENCRYPT_DATA_LEN = 67 * 1;
	private final int SERIALNUM_LEN = 12 * 1;
	private final int ORIGINAL_A_1_LEN = 16 * 1; // 原始数据A1
	private final int ORIGINAL_A_2_LEN = 16 * 1; // 原始数据A2
	private final int ORIGINAL_B_1_LEN = 7 * 1; // 原始数据B1
	private final int ORIGINAL_B_2_LEN = 16 * 1; // 原始数据B2
	private final int P1_LEN = 16 * 1; // P1
	private final int KEYR_LEN = 32 * 1;
	private static final int BUFFERCOUNT = 32; // 缓冲区大小的倍数

	/**
	 * Each encoded bit occupies this many PCM samples; getEncodeDataLength multiplies by it.
	 */
	public static final int SAMPLESPERBIT = 16;
	/**
	 * Bits per encoded data byte frame, passed to the native encoder and used for length
	 * estimates.
	 */
	public static final int NUMUARTBITS = 18;

	/**
	 * Number of leading bits the encoder emits before the payload.
	 */
	private static final int PREBITCOUNT = 24; // 前数据的比特个数

	private static QDLink instance = null;// 对象本身

	public static int test = 0;

	/**
	 * Held while a command is being sent; callHandler treats a failed tryAcquire as a transaction
	 * in progress.
	 */
	private static final Semaphore adxSemaphore = new Semaphore(1);// 停车锁
	private static int handset_plug = 0; // 设备插入标识
	private static boolean running = false; // 正在运行标识

	private static int m_sampleRateInHz = 8000; // 输出采样频率 默认为8k

	private static int m_phaseCoefficient = 1; // 相位系数

	/**
	 * Set to 1 by receive and cleared to stop it; cancel and the 3 s idle wait both clear it from
	 * outside the decode loop.
	 */
	static volatile int m_recvFlag = 0; // 正在接收标识
	static volatile int m_recvState = 0; // 接收状态
	static volatile int m_resetFlag = 0; // 重启标识
	/**
	 * The capture thread writes 1 when it starts and 2 when it exits; init writes -1 just before
	 * starting it and spins while the value is negative.
	 */
	static volatile int m_recvThreadstate = 0;//指示接收线程状态 0 未开启   1 开启并在运行  -1开启失败 或 开启中  2 已停止
	
	/**
	 * Buffers already handed to the decoder are moved here after use.
	 */
	static List<short[]> m_list_buffer = Collections.synchronizedList(new LinkedList<short[]>());// 用于把采集到的数据附给m_list_recvdata使之能解码
	/**
	 * Filled by the capture thread and consumed from the head by receive; receive clears it on
	 * entry so stale audio is not decoded.
	 */
	static List<short[]> m_list_recvdata = Collections.synchronizedList(new LinkedList<short[]>());// 调用mDecode进行解码使用的队列

	static int m_audioRecordMinBufferSize = 0; // 用于记录所需要的最小缓冲区大小
	private static int m_audioRecordBufferSize = 0; // 用于记录所需要的缓冲区大小
	private static int m_audioTrackMinBufferSize = 0; // 写入区的最小缓冲区大小
	private static int m_audioTrackBufferSize = 0; // 写入区的缓冲区大小
	
	/**
	 * Per-receive copy of each decoded buffer, cleared when receive finishes.
	 */
	private static ArrayList<short[]> m_list_filedata = new ArrayList<short[]>();

	private static Context context;
	private static AudioManager audioManager = null;
	static volatile AudioTrack audioTrack = null;
	static volatile AudioRecord audioRecord = null;

	/**
	 * Shared output of mDecode: the first two bytes hold a big-endian total length and the payload
	 * follows. apduCommand returns this array itself, so the next init call zeroes it.
	 */
	private static byte[] m_currentResponseData = new byte[261]; // 当前API返回的数据

	private static int currentMusicStreamVolume = -1; // 当前音乐声音大小
	private static int currentNotificationStreamVolume = -1; // 当前通知声音大小
	private static int currentPhoneState = 0; // 当前电话状态

	public static OnRecvDataListener recvDataListener = null; // 监听器

	/**
	 * The context is captured only on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public synchronized static QDLink getInstance(Context paramContext) {
		if (instance == null) {
			context = paramContext;
			instance = new QDLink();
		}
		return instance;
	}

	public QDLink() {
	}

	/**
	 * Clears the receive flag repeatedly until both receive flags read zero, which makes a receive
	 * loop on another thread fall out at its next check.
	 */
	private static void cancel() {
		while(!(m_recvFlag == 0 && m_recvState == 0)){
			m_recvFlag = 0;
			try {
				Thread.sleep(20);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Reads up to four bytes starting at position. With len 2 the bytes are big-endian, so {0x01,
	 * 0x02} gives 1 * 256 + 2 = 258; every call in this class uses len 2.
	 */
	private static int byteArrayToInt(byte[] bArray, int position, int len) {
		int ret = 0;
		for (int i = 0; i < 4 && i < len; i++) {
			ret <<= (8 * i);
			int byte0 = (int) (bArray[i + position] & 0xff);
			ret += byte0;
		}
		return ret;
	}

	/**
	 * Encodes one command into PCM and plays it. It returns the native serial number, 0 when not
	 * running, when a call is active or when the handset is unplugged, and -1 after an audio
	 * failure, in which case release has been called.
	 */
	private synchronized int send(byte[] data, int phaseCoeffi, int mode) {
		int ret = 0;
		if (!running 
				|| currentPhoneState != 0 
				|| handset_plug != 1)
			return ret;
		try {
			// The first two bytes of data are the payload length; makeSendData is given those two
			// bytes plus the payload.
			int l = byteArrayToInt(data, 0, 2);
			byte[] src = new byte[64 + l];
			int len = makeSendData(data, 2 + l, src, mode);

			// For a 10-byte frame the result is (24*16 + 10*16*18) * 2 = 6528 bytes.
			int encodeDataLen = getEncodeDataLength(len, PREBITCOUNT,
					NUMUARTBITS);
			// The length is rounded up to a whole number of track buffers: with a 2048-byte
			// minimum, 6528 becomes 4 * 2048 = 8192 bytes, and the waveform is written at offset
			// 8192 - 6528 = 1664, so it is preceded by zero samples.
			int dataCount = encodeDataLen / m_audioTrackMinBufferSize;
			if ((encodeDataLen % m_audioTrackMinBufferSize) > 0)
				dataCount++;
			int dstLength = m_audioTrackMinBufferSize * dataCount;
			byte[] dst = new byte[dstLength];
			int header = dstLength - encodeDataLen;
			int headerCount = header / BUFFERCOUNT;
			int headerModCount = header % BUFFERCOUNT;
			{
				encodeInit();
				encode(src, len, dst, dst.length - encodeDataLen, PREBITCOUNT,
						NUMUARTBITS, phaseCoeffi);
				ret = getSerialNumber();
			}
			// On API level 14 and above the existing track is replaced by a static track sized
			// exactly to dst, because the track built in init holds only one minimum buffer. If
			// this fails the track becomes null, the next call throws, and the outer catch
			// releases and returns -1.
			if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
				try {
					if (audioTrack != null) {
						if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
							audioTrack.stop();
						}
						audioTrack.release();
						audioTrack = null;
						audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
								m_sampleRateInHz,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, dst.length,
								AudioTrack.MODE_STATIC);
						float maxVolome = AudioTrack.getMaxVolume();
						audioTrack.setStereoVolume(maxVolome, maxVolome);
						audioTrack.setPlaybackHeadPosition(0);
					}
				} catch (Exception e) {
					audioTrack = null;
				}
			}
			// If the static data cannot be rewound, everything is released and -1 is returned
			// before anything is played.
			if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED
					&& audioTrack.reloadStaticData() != AudioTrack.SUCCESS) {
				release();
				ret = -1;
				return ret;
			}
			audioTrack.setPlaybackHeadPosition(0);
			audioTrack.write(dst, 0, dst.length);
			audioTrack.play();
			int x = 0;
			int lastX = 0;
			long timeout = System.currentTimeMillis();
			// The head position counts 16-bit frames, so it is doubled to compare with the byte
			// length. Polling stops when the whole buffer has played, when running or the plug
			// flag drops, when playback stops, or when the position has not moved for 2000 ms.
			while (running
					&& (x = audioTrack.getPlaybackHeadPosition() * 2) < dst.length
					&& handset_plug == 1
					&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				// 播放位置有变化时重新计时
				if (x != lastX) {
					timeout = System.currentTimeMillis();
					lastX = x;
				}
				if (System.currentTimeMillis() - timeout >= 2000) {
					Log.d(TAG, "at.getPlaybackHeadPosition() timeout! "
							+ x);
					break;
				}
				Thread.sleep(1);
			}
			audioTrack.stop();
			// A partial playback counts as a failure and tears down the audio objects, so the next
			// init rebuilds them.
			if (x < dst.length) {
				release();
				ret = -1;
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception in send():" + ex.getMessage());
			release();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Decodes captured audio until a full response, an error, a stall or a stop arrives. The
	 * result is left in the shared response array, which init has zeroed beforehand.
	 */
	private synchronized void receive(long timeout) {
		if (!running 
				|| currentPhoneState != 0 
				|| handset_plug != 1)
			return;

		int prevL = 0;
		int l = 0;
		int lastL = 0;
		int sampleCount = 0;
		boolean timedOut = false;

		try {
			m_list_recvdata.clear();
			m_recvFlag = 1;
			long startTimeOut = System.currentTimeMillis();
			// The loop requires a live capture thread; if it has already stopped, nothing is
			// decoded and the response stays zeroed.
			while (running && m_recvThreadstate > 0 && m_recvFlag > 0 && handset_plug == 1) {
				long timeoutTime = System.currentTimeMillis();
				// If no buffer arrives within 3000 ms, receiving is abandoned.
				while (!(m_list_recvdata.size() > 0) && m_recvFlag > 0) {
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
					}
					if ((System.currentTimeMillis() - timeoutTime) >= 3000) {
						m_recvFlag = 0;
						break;
					}
				}

				if (m_recvFlag != 0) {
					short[] buffer = m_list_recvdata.get(0);
					int t = 0;
					// The decoder receives 5 as its rate selector at 44.1 kHz and 0 otherwise; the
					// field defaults to 8 kHz.
					if (m_sampleRateInHz == 44100) {
						t = 5;
					}
					int state = mDecode(buffer,
							buffer.length, t,
							m_currentResponseData,
							m_currentResponseData.length);
				    Log.d("X",String.valueOf(state));
					// States 0, 2 and 4 keep decoding. Any other state resets the native decoder,
					// and every state except 5 also ends the loop.
					if (state != 0 && state != 2
							&& state != 4) {
						b_b_std_reset_flag = false;
						reset(0);
						if (state != 5) {
							int size = byteArrayToInt(m_currentResponseData, 0,
									2);
							// State 1 takes the inner length from bytes 2-3, while state 3 uses
							// the total length. Any other terminal state, or an empty result, is
							// replaced by a four-byte error payload with total length 4.
							if ((state == 1 || state == 3) && size > 0) {
								if (state == 1) {
									l = byteArrayToInt(m_currentResponseData,
											2, 2);
								} else {
									sampleCount = byteArrayToInt(
											m_currentResponseData, 71, 2);
									l = size;
								}
							} else {
								m_currentResponseData[0] = (byte) 0; // 错误信息
								m_currentResponseData[1] = (byte) 4; // 错误码读取错误
																		// 长度2
																		// 为0x0004
								m_currentResponseData[2] = (byte) 0x37;
								m_currentResponseData[3] = (byte) 0x44;
								m_currentResponseData[4] = (byte) 0x30;
								m_currentResponseData[5] = (byte) 0x33;
							}
							m_recvFlag = 0;
						}
					}
					// Decoder state 2 sends progress notifications to the listener with stage 1
					// the first time and stage 2 on every later occurrence.
					if (state == 2) {
						if (recvDataListener != null) {
							if (prevL == 0) {
								prevL = 1;
							} else if (prevL == 1) {
								prevL = 2;
							}
							recvDataListener.OnRecvDataNotify(1,
									prevL, null);
						}
					} else if (state == 5) {
						Log.d("T3", "SN : "+ConvertTools.bytesToHexStr(m_currentResponseData));
					}
					// Decoding also ends once a positive length repeats on two consecutive
					// buffers, or, after the timeout has passed, as soon as the length stops
					// changing.
					if (timedOut) {
						if (l == lastL) {
							m_recvFlag = 0;
						}
					} else if (l > 0 && lastL == l) {
						m_recvFlag = 0;
					} else {
						lastL = l;
					}
					m_list_recvdata.remove(0);
					m_list_buffer.add(buffer);

					short[] cc = new short[buffer.length];
					System.arraycopy(buffer, 0, cc, 0, buffer.length);
					m_list_filedata.add(cc);
					// A timeout of zero or less never sets timedOut, so only the other exit
					// conditions apply.
					if (timeout > 0
							&& !timedOut
							&& (System.currentTimeMillis() - startTimeOut >= timeout)) {
						timedOut = true;
					}
				}
			}
			if (m_recvFlag != 0) {
				m_recvFlag = 0;
			}
			// Buffers still queued after decoding are moved to m_list_buffer, leaving the queue
			// empty for the next command.
			while (m_recvState == 1) {
				Thread.sleep(10);
			}
			while (m_list_recvdata.size() > 0) {
				short[] buffer = m_list_recvdata.get(0);
				m_list_recvdata.remove(0);
				m_list_buffer.add(buffer);
			}
			m_list_recvdata.clear();
			m_list_filedata.clear();
		}

		catch (Exception ex) {
			m_recvFlag = 0;
			m_recvState = 0;
			Log.d(TAG, "Exception in receive():" + ex.getMessage());
		} finally {
			// If any progress was reported, the listener always receives a final stage 3 call with
			// the last length, even after an exception.
			try {
				if (prevL > 0 && recvDataListener != null) {
					recvDataListener.OnRecvDataNotify(l, 3, null);
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Records the phone state, which blocks send, receive, init and play while it is non-zero. For
	 * states 1 and 2: if no command holds the lock, a reset is flagged so the next init rebuilds
	 * the audio objects; otherwise the call is ended through the telephony interface obtained by
	 * reflection.
	 */
	@Override
	public void callHandler(final int str) {
		currentPhoneState = str;
		if (str == 1
				|| str == 2) {
			if (adxSemaphore.tryAcquire()) {
				m_resetFlag = 1;
				adxSemaphore.release();
			} else {
				TelephonyManager telMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					Method m = TelephonyManager.class
							.getDeclaredMethod("getITelephony");
					m.setAccessible(true);
					TelephonyControl telephony = (TelephonyControl) m
							.invoke(telMgr);
					telephony.endCall();
				} catch (Exception e) {
					Log.d(TAG, "Exception in callHandler():" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Sends a command with retries and returns the response array as soon as its length field is
	 * non-zero, or {0, 0} otherwise. A null command skips the lock and the send; it just waits 200
	 * ms and listens, which is how getTrackData reads unsolicited card data.
	 */
	private synchronized byte[] apduCommand(byte[] command, long timeout,
			int retryCount, boolean flipPhase) {
		byte[] bResult = new byte[] { 0, 0 };
		boolean bApdu = command != null;
		boolean bLock = false;
		if (bApdu) {
			bLock = adxSemaphore.tryAcquire();
		}
		if (bApdu && !bLock)// 发送命令的时候 必须获取到 停车锁
		{
			return bResult;
		}
		// Each attempt rebuilds the audio objects if needed. With flipPhase, every retry after the
		// first inverts the shared phase coefficient, which stays inverted afterwards; without it,
		// the attempt index is passed as the encoding mode.
		for (byte x = 0; x < retryCount; x++) {
			try {
				if (init()) {
					int responseValue;
					if (bApdu) {
						if (flipPhase) {
							if (x > 0) {
								m_phaseCoefficient *= -1;
							}
							responseValue = send(command,
									m_phaseCoefficient, 0);
						} else {
							responseValue = send(command,
									m_phaseCoefficient, x);
						}
					} else {
						try {
							Thread.sleep(200);
						} catch (Exception ex) {
						}
						responseValue = 0;
					}
					// A negative send result skips listening for that attempt.
					if (responseValue >= 0) {
						receive(timeout);
					}
					if (responseValue >= 0
							&& byteArrayToInt(m_currentResponseData, 0, 2) != 0) {
						return m_currentResponseData;
					}
					try {
						Thread.sleep(10);
					} catch (Exception ex) {
					}
				}
			} catch (Exception ex) {
				break;
			}
		}
		// The lock is released here only on the failure path; the success path returns directly
		// from inside the loop.
		if (bLock) // 释放停车锁
		{
			adxSemaphore.release();
		}
		return bResult;
	}

	@Override
	public synchronized byte[] apduCommand(byte[] command, long timeout) {
		return null;
	}

	@Override
	public synchronized int adxApduCommand(byte[] command, long timeout,
			byte[] response) {
		return 0;
	}

	/**
	 * Prepares audio for a transaction and returns true when both audio objects exist and a
	 * capture thread has started. It also forces music volume to maximum and notifications to
	 * zero, saving the previous levels once a change is needed, so release can restore them.
	 */
	private synchronized boolean init() {
		{
			for (int i = 0; i < m_currentResponseData.length; i++) {
				m_currentResponseData[i] = 0;
			}
		}
		{
			// The response array is zeroed even when init refuses to run, so callers never see an
			// earlier response.
			if (!running
					|| currentPhoneState != 0) {
				return false;
			}
		}
		try {
			{
				// Raises the calling thread's priority to reduce audio timing gaps.
				android.os.Process.setThreadPriority(-19);
				if (audioManager == null)
					audioManager = (AudioManager) context
							.getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = 0;
				int volume = 0;
				if (audioManager != null) {
					maxVolume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (volume != maxVolume) {
						currentMusicStreamVolume = volume;
						int flag = AudioManager.FLAG_PLAY_SOUND;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, flag);
					}
					volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
					if (volume != 0) {
						currentNotificationStreamVolume = volume;
						int flag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
						audioManager.setStreamVolume(
								AudioManager.STREAM_NOTIFICATION, 0, flag);
					}
				}

				// 如果因为释放锁的问题，需要在这里急速释放锁，并且暂停接收线程
				if (m_resetFlag > 0 || m_recvThreadstate == 0) {
					m_recvFlag = 0;
					m_recvState = 0;
					while(m_recvThreadstate == 1){//循环等待接收停止
						try{
							Thread.sleep(10);
						}catch(Exception ex){}
					}
					
					// The reset flag is cleared only after the capture thread has left state 1,
					// because that thread keeps looping while the flag is zero.
					m_resetFlag = 0;
					{
						try {
							if (audioTrack != null) {
								if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
									audioTrack.stop();
								}
								audioTrack.release();
								audioTrack = null;
							}
						} catch (Exception e) {
							audioTrack = null;
						}
					}
					{
						try {
							if (audioRecord != null) {
								if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
									audioRecord.stop();
								}
								audioRecord.release();
								audioRecord = null;
							}
						} catch (Exception e) {
							audioRecord = null;
						}
					}
				}

				// The usual fast path: objects from an earlier call are reused unchanged.
				if (audioRecord != null && audioTrack != null) { // 变量不为空的时候直接退出
					return true;
				}

				m_recvFlag = 0;
				m_recvState = 0;
				{
					m_audioRecordMinBufferSize = AudioRecord .getMinBufferSize(m_sampleRateInHz,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT) ;
					// Small minimum buffers are scaled to the largest multiple not exceeding 128
					// KiB; for example, 640 becomes 204 * 640 = 130560. Larger minimums are
					// multiplied by 32.
					if(m_audioRecordMinBufferSize < 4096)
					{
						m_audioRecordBufferSize = ((128*1024)/m_audioRecordMinBufferSize)* m_audioRecordMinBufferSize;
					}else{
						m_audioRecordBufferSize = m_audioRecordMinBufferSize * BUFFERCOUNT;
					}
					
					// VOICE_RECOGNITION is used from API level 7 onward and the plain microphone
					// source before that.
					if (Integer.parseInt(Build.VERSION.SDK) >= 7) {
						audioRecord = new AudioRecord(
								MediaRecorder.AudioSource.VOICE_RECOGNITION,
								m_sampleRateInHz,
								AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT,
								m_audioRecordBufferSize);
					} else {
						audioRecord = new AudioRecord( MediaRecorder.AudioSource.MIC,
										m_sampleRateInHz,
										AudioFormat.CHANNEL_CONFIGURATION_MONO,
										AudioFormat.ENCODING_PCM_16BIT,
										m_audioRecordBufferSize);
					}
					m_audioTrackMinBufferSize = AudioTrack .getMinBufferSize(m_sampleRateInHz,
							AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT) ;

					// Trims 2 bytes when half the size is odd, so 1026 becomes 1024; the size then
					// covers a whole number of 32-bit sample pairs.
					if ((m_audioTrackMinBufferSize / 2) % 2 != 0) m_audioTrackMinBufferSize -= 2;

					m_audioTrackBufferSize = m_audioTrackMinBufferSize;

					if ((m_audioTrackBufferSize % m_audioTrackMinBufferSize) > 0) m_audioTrackBufferSize = (m_audioTrackBufferSize / m_audioTrackMinBufferSize + 1)
								* m_audioTrackMinBufferSize;

					audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
							m_sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, m_audioTrackBufferSize,
							AudioTrack.MODE_STATIC);
					float maxVolome = AudioTrack.getMaxVolume();
					audioTrack.setStereoVolume(maxVolome, maxVolome);

					audioTrack.setPlaybackHeadPosition(0);
					audioTrack.reloadStaticData();
					// 开启多线程，接收数据
					audioRecord.startRecording();
					// The thread is started only after recording has begun, and the caller waits
					// here until the thread reports that it is running.
					m_recvThreadstate = -1;//尝试启动线程
					// The capture thread queues reads of minimum size every 5 ms while running and
					// no reset is pending. It sets the state to 1 on start and 2 on exit, and it
					// releases the recorder on exit.
					new Thread(new Runnable() {
						@Override
						public void run() {
							m_recvThreadstate = 1;
							while (running && m_resetFlag == 0) {
								if (audioRecord != null) {
									if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
										short[] buffer = new short[m_audioRecordMinBufferSize];
										audioRecord.read(buffer, 0, buffer.length);
										m_list_recvdata.add(buffer);
									}
									if (audioRecord == null)
										break;
								} else {
									break;
								}
								try {
									Thread.sleep(5);
								} catch (Exception ex) {
								}
							}
							m_recvThreadstate = 2;
							try {
								if (audioRecord != null) {
									audioRecord.release();
								}
								audioRecord = null;
							} catch (Exception e) {
								audioRecord = null;
							}
						}
					}).start();
					while(m_recvThreadstate < 0){//如果是启动中，则等待
						Thread.sleep(10);
					}
				}
				// A thread that has already exited (state 2) still makes this return true.
				return m_recvThreadstate > 0;
			}
		} catch (Exception ex) {
			{
				// On any failure the track and recorder are torn down and the saved volumes are
				// restored, so the next call starts from scratch.
				try {
					if (audioTrack != null) {
						if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
							audioTrack.stop();
						}
						audioTrack.release();
						audioTrack = null;
					}
				} catch (Exception e) {
					audioTrack = null;
				}
			}
			{
				try {
					if (audioRecord != null) {
						if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
							audioRecord.stop();
						}
						audioRecord.release();
						audioRecord = null;
					}
				} catch (Exception e) {
					audioRecord = null;
				}
			}
			{
				try {
					if (audioManager != null) {
						int flag = AudioManager.FLAG_PLAY_SOUND;
						if (currentMusicStreamVolume >= 0) {
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicStreamVolume, flag);
						}
						flag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
						if (currentNotificationStreamVolume >= 0) {
							audioManager.setStreamVolume( AudioManager.STREAM_NOTIFICATION, currentNotificationStreamVolume, flag);
						}
					}
					audioManager = null;
				} catch (Exception e) {
					audioManager = null;
				}
			}
		}
		return false;
	}

	// 由8位随机数生成32位keyR
	private String getKeyR(String key) {
		// Builds a 32-character key from 8 characters and returns an empty string for other
		// lengths. For "abcdefgh" it joins "abcdefgh", "acegbdfh", "efgh", "abcd", "gh", "ef",
		// "cd" and "ab".
		String keyR = "";
		try {
			if (key != null && key.length() == 8) {
				int len = key.length();
				char[] src = key.toCharArray();
				char[] dst = new char[8];
				// Characters at even indices go to the first half of dst and characters at odd
				// indices go to the second half.
				for (int i = 0; i < len; i++) {
					if ((i + 1) % 2 == 0) {
						dst[i / 2 + 4] = src[i];
					} else {
						dst[(i + 2) / 2 - 1] = src[i];
					}
				}
				keyR = key + String.valueOf(dst) + key.substring(4, 8)
						+ key.substring(0, 4) + key.substring(6, 8)
						+ key.substring(4, 6) + key.substring(2, 4)
						+ key.substring(0, 2);
			} else {
				keyR = "";
			}
		} catch (Exception ex) {
		}
		return keyR;
	}

	@Override
	public int getApduType() {
		return 1;
	}

	/**
	 * Decrypts the track natively into a 100-byte buffer and keeps the text before the first '='
	 * with every F and f removed; a non-positive result yields an empty string. Strings are
	 * converted with the platform default charset.
	 */
	@Override
	public String getCardNumber(String trackData, String keyData,
			String randomData) {
		byte[] trackBytes = trackData.getBytes();
		byte[] keyBytes = keyData.getBytes();
		byte[] randomBytes = randomData.getBytes();
		byte[] data = new byte[100];
		int ret = decryptTrackData(trackBytes, trackBytes.length, keyBytes,
				keyBytes.length, randomBytes, randomBytes.length, data,
				data.length);
		if (ret > 0) {
			try {
				return new String(data, "ASCII").substring(0, ret).split("=")[0]
						.replace("F", "").replace("f", "");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
		}
		return "";
	}

	@Override
	public synchronized int getElectric() {
		return 100;
	}

	/**
	 * Returns a 16-character ASCII block produced by the native encryption, or an empty string on
	 * bad input. The ADS string must be non-empty, ADSWithPayLoadAndKeyR must have 67 characters,
	 * and rateData and keyA must have 32 each.
	 */
	@Override
	public synchronized String getEncData(String ADS,
			String ADSWithPayLoadAndKeyR, String rateData, String keyA) {
		String res = "";
		if (ADS == null || keyA == null || rateData == null) {
			return res;
		}
		int ads_len = ADS.length();
		if (!(ads_len > 0 && ADSWithPayLoadAndKeyR.length() == ENCRYPT_DATA_LEN
				&& rateData.length() == KEYR_LEN && keyA.length() == KEYR_LEN)) {
			return res;
		}
		byte[] encData = new byte[16];
		int ret = getEncData(ADS.getBytes(), ads_len,
				ADSWithPayLoadAndKeyR.getBytes(),
				ADSWithPayLoadAndKeyR.length(), rateData.getBytes(),
				rateData.length(), keyA.getBytes(), keyA.length(),
				1, encData, encData.length);
		if (ret > 0) {
			try {
				res = new String(encData, "ASCII");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				res = "";
			}
		}
		return res;
	}

	/**
	 * Fixed at 0, and setRateType ignores its argument.
	 */
	@Override
	public int getRateType() {
		return 0;
	}

	/**
	 * Returns the last 12 characters of a 67-character string (indices 55-66) with F and f
	 * removed, or an empty string for any other length.
	 */
	@Override
	public synchronized String getSID(String ADSWithPayLoadAndKeyR) {
		String res = "";
		if (ADSWithPayLoadAndKeyR == null
				|| ADSWithPayLoadAndKeyR.length() != ENCRYPT_DATA_LEN) {
			return res;
		}
		// len 12
		res = ADSWithPayLoadAndKeyR.substring(
				ADSWithPayLoadAndKeyR.length() - SERIALNUM_LEN,
				ADSWithPayLoadAndKeyR.length()).replace("F", "").replace("f",
				"");
		return res;
	}

	/**
	 * Returns a fixed status, as getElectric returns a fixed 100.
	 */
	@Override
	public synchronized byte getStatus() {
		return 0x10;
	}

	/**
	 * Listens once without sending and turns the response into text. A total length above 4 gives
	 * track text from a length-prefixed field at byte 2, followed by ':' and a second
	 * length-prefixed field when it fits. A total length of exactly 4 returns the four error bytes
	 * as text; anything else gives an empty string.
	 */
	@Override
	public synchronized String getTrackData(long timeout) {
		String trackData = "";
		try {
			byte[] trackdatabytes = apduCommand(null, timeout, 1, false);
			int size = byteArrayToInt(trackdatabytes, 0, 2);
			if (size > 4) {
				int size2 = byteArrayToInt(trackdatabytes, 2, 2);
				// Rejects an inner length that would run past the 261-byte response array.
				if (size2 > trackdatabytes.length - 4) {
					return "";
				}
				if (size2 > 0) {
					byte[] ADSWithPayLoadAndKeyR = new byte[size2];
					System.arraycopy(trackdatabytes, 4, ADSWithPayLoadAndKeyR, 0,
							size2);
					trackData = new String(ADSWithPayLoadAndKeyR, "ASCII");
				} else {
					trackData = "";
				}

				int size3 = 0;
				// The second field is read only when its length bytes and its content both fit
				// inside the array.
				if (4 + size2 + 2 <= trackdatabytes.length) {
					size3 = byteArrayToInt(trackdatabytes, 4 + size2, 2);
				}
				if (size3 > 0 && size3 <= trackdatabytes.length - (4 + size2 + 2)) {
					byte[] aDS = new byte[size3];
					System.arraycopy(trackdatabytes, 4 + size2 + 2, aDS, 0,
							size3);
					trackData = trackData + ":" + new String(aDS, "ASCII");
				}
			} else if (size == 4) {
				byte[] byteData = new byte[size];
				byteData[0] = trackdatabytes[2];
				byteData[1] = trackdatabytes[3];
				byteData[2] = trackdatabytes[4];
				byteData[3] = trackdatabytes[5];
				trackData = new String(byteData, "ASCII");
			} else {
				trackData = "";
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception in getTrackData(): " + ex.getMessage());
		}
		return trackData;
	}

	public synchronized String getVersion(int type) {
		return VERSION;
	}

	@Override
	public boolean isRuning() {
		return running;
	}

	@Override
	public void setOnRecvDataListener(OnRecvDataListener listener) {
		recvDataListener = listener;
	}

	/**
	 * Plays raw bytes from a file through the command track, optionally switching to the
	 * speakerphone in call mode and restoring the previous mode afterwards.
	 */
	@Override
	public synchronized void play(String path, int openSpeaker) {
		if (!running 
				|| currentPhoneState != 0 )
			return;

		int oldSpeaker = 0;
		try {
			init();
			byte[] dd = readFromFile(path);
			if (openSpeaker == 1 && dd != null) {
				oldSpeaker = audioManager.getMode();
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}

			if (dd != null) {
				Thread.sleep(100);
				int n = 0;
				// At most one track buffer of the file is played, and playback that stops before
				// that part has played triggers release afterwards.
				int d = dd.length > m_audioTrackBufferSize ? m_audioTrackBufferSize : dd.length;
				audioTrack.setPlaybackHeadPosition(0);
				audioTrack.reloadStaticData();
				audioTrack.write(dd, 0, d);
				audioTrack.play();
				while (((n = audioTrack.getPlaybackHeadPosition() * 2) < d)
						&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
					Thread.sleep(1);
				audioTrack.stop();
				if (openSpeaker == 1) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(oldSpeaker);
				}
				if (n < d) {
					release();
				}
			}

		} catch (Exception ex) {
			if (openSpeaker == 1 && audioManager != null) {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(oldSpeaker);
			}
			release();
			Log.d(TAG, "Exception in play():" + ex.getMessage());
		}
	}

	/**
	 * Reads the whole file in one read call, returning null when the file is missing or an
	 * exception occurs.
	 */
	public static byte[] readFromFile(String filename) {
		byte[] bb = null;
		try {
			File file = new File(filename);
			if (file.exists()) {
				byte[] content = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				in.read(content);
				in.close();
				bb = content;
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception in readFromFile():" + ex.getMessage());
		}
		return bb;
	}

	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
	Date curDate = null;
	boolean b_b_std_reset_flag = false;
	boolean reset_flag_after_sn = false;
	double b_b_std = 0.0;

	/**
	 * A value of exactly 0.0 also sets reset_flag_after_sn; the value itself is stored either way.
	 */
	@Override
	public void setBstd(double bstd) {
		if (bstd == 0.0) {
			reset_flag_after_sn = true;
		}
		b_b_std = bstd;
	}

	/**
	 * Stops any receive in progress, restores the saved stream volumes, and then, if the capture
	 * thread is running, waits for the audio teardown that init completes later.
	 */
	@Override
	public void release() {
		cancel(); // 取消所有可能的操作
		{
			try {
				if (audioManager != null) {
					int flag = AudioManager.FLAG_PLAY_SOUND;
					if (currentMusicStreamVolume >= 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMusicStreamVolume, flag);
					}
					flag = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
					if (currentNotificationStreamVolume >= 0) {
						audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, currentNotificationStreamVolume, flag);
					}
				}
			} catch (Exception e) {
			}
		}
		// 接收线程运行中时，置重启标识并等待音频对象被释放
		try {
			// While the capture thread runs, blocks until it sees the reset flag, exits and
			// clears the recorder; the next init releases and rebuilds the track.
			if ((audioTrack != null || audioRecord != null) && m_recvThreadstate > 0) {
				m_resetFlag = 1;
				while (audioRecord != null) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Only the value 1 allows send, receive and the playback loop to proceed.
	 */
	@Override
	public void setHandsetPlug(int state) {
		handset_plug = state;
	}

	@Override
	public synchronized void setApduType(int type) {
	}

	@Override
	public synchronized void setRateType(int code) {
	}

	/**
	 * Enables all audio work; stop clears the flag, which the capture thread and the send and
	 * receive loops check on every pass.
	 */
	@Override
	public void start() {
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	static {
		// Loaded once when the class is initialised; every native method below depends on it.
		System.loadLibrary("QDLink_O14");
	}

	/**
	 * Resets the native encoder; send calls it before each encode.
	 */
	private static native int eInit();

	private static int encodeInit() {
		return eInit();
	}

	public static native int getEncData(byte[] psam_no, int lpsam_no,
			byte[] ADsWithKeyRandPayLoad, int lADsWithKeyRandPayLoad,
			byte[] keyRand, int lkeyRand, byte[] keyA, int lAllkey,
			int encFlag, byte[] EncryptedData, int lEncryptedData);

	/**
	 * Demodulates one PCM buffer, writes any decoded data into the byte array and returns the
	 * decoder state that receive acts on.
	 */
	public static native int mDecode(short[] ad, int lad, int fsWay,// 频率
			byte[] video, int lvideo);

	public static native int reset(double bStd);

	private static native int getSerialNumber();

	private static native int encode(byte[] video, int lvideo, byte[] bb,
			int offset, int length, int preSampleCount, int numUARTBits,
			int phaseCoeffi);

	private native int decryptTrackData(byte[] video, int lvideo,
			byte[] ad, int lad, byte[] tmpBuffer, int lbb, byte[] data,
			int bufLen);

	/**
	 * Lets the encoder fill everything from offset to the end of bb.
	 */
	private static int encode(byte[] video, int lvideo, byte[] bb,
			int offset, int preSampleCount, int numUARTBits, int phaseCoeffi) {
		return encode(video, lvideo, bb, offset, bb.length - offset,
				preSampleCount, numUARTBits, phaseCoeffi);
	}

	private static native int makeData(byte[] video, int lvideo, byte[] bb,
			int bufLen, int flag);

	/**
	 * Passes a capacity of 0 when no output buffer is given.
	 */
	private static int makeSendData(byte[] video, int lvideo, byte[] bb,
			int flag) {
		return makeData(video, lvideo, bb, bb == null ? 0 : bb.length, flag);
	}

	/**
	 * Output size in bytes: (preamble bits + data bytes * bits per frame) * 16 samples * 2 bytes
	 * per sample; a frame width of 10 or less is counted as 18.
	 */
	private static int getEncodeDataLength(int lvideo, int preSampleCount, int numUARTBits) {
		return (preSampleCount * SAMPLESPERBIT + lvideo * SAMPLESPERBIT * ((numUARTBits <= 10 ? 18 : numUARTBits)) ) * 2;
	}

}
