/*
 * Drives an audio-jack card reader by turning command bytes into a waveform played through an
 * AudioTrack, and by decoding recorded AudioRecord blocks back into response bytes in native
 * library routines. init() builds both audio objects and starts a recording thread that moves
 * short[] blocks between a free pool (m_list_buffer) and a decode queue (m_list_recvdata),
 * choosing by m_recvFlag. apduCommand runs init, then send, then receive for each attempt, and
 * receive feeds queued blocks to mDecode until a response is complete or time runs out. The
 * volatile flags m_recvFlag, m_recvState, m_resetFlag and m_recvThreadstate coordinate caller
 * threads with the recording thread. start() must set running before any audio work happens, and
 * release() restores the stream volumes that init() changed.
 */
package com.prilalix.adx.o13;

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

public class QDLink extends QDLinkBase {
	private static final String TAG = "ADX";
	/**
	 * Captured only by the first getInstance call and later used for the audio and telephony
	 * system services.
	 */
	private static Context context = null; // 上下文对象
	private static final String VERSION = "1.0";

	/**
	 * Used by getEncodeDataLength as the number of encoded bits per input byte.
	 */
	public static final int NUMUARTBITS = 18; // 帧长
	/**
	 * 前导位数
	 */
	private static final int PREBITCOUNT = 24;
	/**
	 * 单个位发音单元
	 */
	public static final int SAMPLESPERBIT = 16;
	/**
	 * 录音缓冲区块的倍率
	 */
	private static final int BUFFERCOUNT = 32;
	/**
	 * 当前QDLink实例
	 */
	private static QDLink instance = null;
	
	public static int test = 0;

	/**
	 * 指令交互互斥信号量
	 */
	private final static Semaphore adxSemaphore = new Semaphore(1);
	/**
	 * 手机音频接口是否接入设备
	 */
	private static int handset_plug = 0;
	/**
	 * 是否已启动
	 */
	private static boolean running = false;
	/**
	 * 音频采样率
	 */
	private static int m_sampleRateInHz = 8000;
	/**
	 * 发送波形相位系数
	 */
	private static int m_phaseCoefficient = 1;
	/**
	 * 接收线程旗标
	 */
	static volatile int m_recvFlag = 0;
	/**
	 * 接收线程状态
	 */
	static volatile int m_recvState = 0;
	/**
	 * 是否需要重置audioTrack和audioRecord
	 */
	static volatile int m_resetFlag = 0;
	/**
	 * 录音线程状态
	 */
	static volatile int m_recvThreadstate = 0;
	/**
	 * 当前缓冲池内有效循环录音数据块列表
	 */
	static List<short[]> m_list_buffer = Collections
			.synchronizedList(new LinkedList<short[]>());
	/**
	 * 当前待译码录音数据块列表
	 */
	static List<short[]> m_list_recvdata = Collections
			.synchronizedList(new LinkedList<short[]>());
	/**
	 * 当前接收波形的历史存档列表
	 */
	private static ArrayList<short[]> m_list_filedata = new ArrayList<short[]>();
	/**
	 * 手机音频/通信接口控制类
	 */
	private static AudioManager audioManager = null;
	/**
	 * 音频输出接口类
	 */
	static volatile AudioTrack audioTrack = null;
	/**
	 * 音频接收接口类
	 */
	static volatile AudioRecord audioRecord = null;
	/**
	 * 最小缓冲区大小
	 */
	static int m_audioRecordMinBufferSize;
	/**
	 * 当前使用缓冲区大小
	 */
	private static int m_audioRecordBufferSize;
	/**
	 * 最小缓冲区大小
	 */
	private static int m_audioTrackMinBufferSize;
	/**
	 * 当前使用缓冲区大小
	 */
	private static int m_audioTrackBufferSize;
	/**
	 * 当前应答数据
	 */
	private static byte[] m_currentResponseData = new byte[261];
	/**
	 * 调整前的音乐及通知音量,-1表示未调整
	 */
	private static int currentMusicStreamVolume = -1;
	private static int currentNotificationStreamVolume = -1;
	/**
	 * Written by callHandler; play, init, receive and send do nothing unless this is
	 * CALL_STATE_IDLE.
	 */
	private static int currentPhoneState = TelephonyManager.CALL_STATE_IDLE;
	/**
	 * 状态接口回调对象
	 */
	public static OnRecvDataListener recvDataListener = null;
	
	static {
		// Runs at class load, so every native method below depends on this library being present.
		System.loadLibrary("QDLink_O13");
	}
	
	public QDLink() {}

	/**
	 * Only the first call stores its Context; contexts passed to later calls are ignored.
	 */
	public static synchronized QDLink getInstance(Context context) {
		if (instance == null) {
			QDLink.context = context;
			instance = new QDLink();
		}
		return instance;
	}

	/**
	 * 初始化编码调用环境
	 * 
	 * @return
	 */
	private static native int eInit();

	/**
	 * 初始化编码调用环境
	 * 
	 * @return
	 */
	private static int encodeInit() {
		return eInit();
	}

	/**
	 * 数据解码
	 * 
	 * @param data:
	 *            录音数据
	 * @param inDataLength:
	 *            录音数据长度
	 * @param srationum:
	 *            采样率参数,44100Hz时为5,否则为0
	 * @param outData:
	 *            解码数据输出缓冲区
	 * @param outDataLength:
	 *            输出缓冲区字节长度
	 * @return 解码状态
	 */
	public static native int mDecode(short[] data, int inDataLength, int srationum,
			byte[] outData, int outDataLength);

	private static native int makeData(byte[] data, int dataLength, byte[] outData, int outDataLength,
			int skip);

	/**
	 * 生成发送数据,数据由2字节长度和数据区组成
	 * 
	 * @param data:
	 *            data[0]-[1]为数据区字节长度,data[2]为数据区起始字节
	 * @param dataLength:
	 *            输入数据字节长度
	 * @param outData:
	 *            输出缓冲区
	 * @param skip:
	 *            重发序号
	 * @return 生成的数据字节长度
	 */
	private static int makeSendData(byte[] data, int dataLength, byte[] outData, int skip) {
		// Passes the output buffer's full length as its capacity, or 0 when no buffer is given.
		return makeData(data, dataLength, outData,
				outData == null ? 0 : outData.length, skip);
	}

	/**
	 * 返回编码后的波形字节长度
	 * 
	 * @param dataLength:
	 *            输入数据字节长度
	 * @param preBitCount:
	 *            前导位数
	 * @param uartBits:元数据分组长度,不大于10时按NUMUARTBITS处理
	 * @return 波形字节长度
	 */
	private static int getEncodeDataLength(int dataLength, int preBitCount, int uartBits) {
		// Each bit takes SAMPLESPERBIT 16-bit samples, hence the final factor of 2 bytes. For
		// example, 10 bytes with 24 leading bits and 18 bits per byte give (24 + 180) * 16 * 2 =
		// 6528 bytes.
		if (uartBits <= 10)
			uartBits = NUMUARTBITS;
		return ((preBitCount + uartBits * dataLength) * QDLink.SAMPLESPERBIT) * 2;
	}

	/**
	 * 数据编码,输出到缓冲区偏移处直至缓冲区末尾
	 * 
	 * @param data:
	 *            输入数据
	 * @param dataLength:
	 *            输入数据字节长度
	 * @param outdata:
	 *            输出缓冲区
	 * @param outstartdata:
	 *            缓冲区偏移
	 * @param preBitCount:
	 *            前导位数
	 * @param numUartBits:
	 *            元数据分组长度
	 * @param coefficient:
	 *            波形相位系数
	 * @return 数据编码后的字节长度
	 */
	private static int encode(byte[] data, int dataLength, byte[] outdata,
			int outstartdata, int preBitCount, int numUartBits, int coefficient) {
		// The space from the offset to the end of outdata is the room given to the native encoder.
		return encode(data, dataLength, outdata, outstartdata, outdata.length
				- outstartdata, preBitCount, numUartBits, coefficient);
	}

	/**
	 * 数据编码
	 * 
	 * @param data:
	 *            输入数据
	 * @param dataLength:
	 *            输入数据字节长度
	 * @param outdata:
	 *            输出缓冲区
	 * @param outstartdata:
	 *            缓冲区偏移
	 * @param outdataLength:
	 *            输出缓冲区字节数
	 * @param preBitCount:
	 *            前导位数
	 * @param numUartBits:
	 *            元数据分组长度
	 * @param coefficient:
	 *            波形相位系数
	 * @return 数据编码后的字节长度
	 */
	private static native int encode(byte[] data, int dataLength,
			byte[] outdata, int outstartdata, int outdataLength,
			int preBitCount, int numUartBits, int coefficient);

	public static native int getEncData(byte[] data, int dataLength, byte[] encryptedData,
			int encryptedDataLength, byte[] key1, int key1Length, byte[] key2, int key2Length,
			int status, byte[] outData, int outDataLength);

	/**
	 * 读取文件
	 * 
	 * @param path:
	 *            文件路径
	 * @return 文件内容字节流
	 */
	public static byte[] readFromFile(String path) {
		// Returns null when the file does not exist or when any exception is thrown. Otherwise the
		// whole file goes into a buffer sized by its length, filled by a single read call.
		byte[] contents = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				byte[] buffer = new byte[(int) file.length()];
				FileInputStream stream = new FileInputStream(file);
				stream.read(buffer);
				stream.close();
				contents = buffer;
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception in readFromFile():" + e.getMessage());
		}
		return contents;
	}

	/**
	 * 初始化音频输入输出及录音线程
	 * 
	 * @return 录音线程是否已正常运行
	 */
	private synchronized boolean init() {
		// Zeroing the response buffer matters because apduCommand treats a non-zero 2-byte length
		// header as a finished response. A header left over from an earlier exchange would
		// otherwise be returned again.
		for (int i = 0; i < m_currentResponseData.length; i++)
			m_currentResponseData[i] = 0;
		// When not running or not idle, nothing is touched and false is returned.
		if (running && currentPhoneState == TelephonyManager.CALL_STATE_IDLE) {
			try {
				// Raises the priority of the calling thread itself, not of the recording thread
				// started below.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				if (audioManager == null)
					audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				if (audioManager != null) {
					int maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					// The old volume is saved only when it is actually changed. A value of -1
					// tells release() and the error path to leave that stream alone.
					if (musicVolume != maxMusicVolume) {
						currentMusicStreamVolume = musicVolume;
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								maxMusicVolume, AudioManager.FLAG_PLAY_SOUND);
					}
					int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
					// The notification stream is muted, and its previous level is saved for
					// release() to restore.
					if (notificationVolume != 0) {
						currentNotificationStreamVolume = notificationVolume;
						audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
								0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
				}
				// A full teardown happens when a reset was requested or no recording thread is
				// running. The flags are cleared, init waits for the thread to leave state 1, and
				// only then are both audio objects released.
				if (m_resetFlag > 0 || m_recvThreadstate == 0) {
					m_recvFlag = 0;
					m_recvState = 0;
					while (m_recvThreadstate == 1) {
						try {
							Thread.sleep(10);
						} catch (Exception e) {
						}
					}
					m_resetFlag = 0;
					try {
						if (audioTrack != null) {
							if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
								audioTrack.stop();
							audioTrack.release();
							audioTrack = null;
						}
					} catch (Exception e) {
						audioTrack = null;
					}
					try {
						if (audioRecord != null) {
							if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
								audioRecord.stop();
							audioRecord.release();
							audioRecord = null;
						}
					} catch (Exception e) {
						audioRecord = null;
					}
				}
				// If both objects survived, they are reused and no new recording thread is
				// started.
				if (audioRecord != null && audioTrack != null)
					return true;
				m_recvFlag = 0;
				m_recvState = 0;
				m_audioRecordMinBufferSize = AudioRecord.getMinBufferSize(m_sampleRateInHz,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				// With a minimum of 640 bytes, 131072 / 640 = 204, giving 204 * 640 = 130560
				// bytes. With a minimum of 4096 or more, the size is 32 times the minimum.
				if (m_audioRecordMinBufferSize < 4096)
					m_audioRecordBufferSize = 131072 / m_audioRecordMinBufferSize * m_audioRecordMinBufferSize;
				else
					m_audioRecordBufferSize = m_audioRecordMinBufferSize * BUFFERCOUNT;
				// Build.VERSION.SDK is parsed as a string. API 7 and above record from
				// VOICE_RECOGNITION, and older versions record from MIC.
				if (Integer.parseInt(Build.VERSION.SDK) >= 7)
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
							m_sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, m_audioRecordBufferSize);
				else
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
							m_sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
							AudioFormat.ENCODING_PCM_16BIT, m_audioRecordBufferSize);
				// For example, a minimum of 1026 bytes is 513 samples, which is odd, so the size
				// becomes 1024.
				m_audioTrackMinBufferSize = AudioTrack.getMinBufferSize(m_sampleRateInHz,
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				// 保证缓冲区为偶数个采样点
				if (m_audioTrackMinBufferSize / 2 % 2 != 0)
					m_audioTrackMinBufferSize -= 2;
				m_audioTrackBufferSize = m_audioTrackMinBufferSize;
				if (m_audioTrackBufferSize % m_audioTrackMinBufferSize > 0)
					m_audioTrackBufferSize = (m_audioTrackBufferSize / m_audioTrackMinBufferSize + 1)
							* m_audioTrackMinBufferSize;
				// In MODE_STATIC the data is written once and replayed from the head position.
				// That is why play() and send() reset the head and call reloadStaticData before
				// each write.
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						m_sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT,
						m_audioTrackBufferSize, AudioTrack.MODE_STATIC);
				audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
						AudioTrack.getMaxVolume());
				audioTrack.setPlaybackHeadPosition(0);
				audioTrack.reloadStaticData();
				audioRecord.startRecording();
				// -1 marks the thread as starting. The wait loop after start() holds until the
				// thread sets 1 (recording) or 0 (gave up).
				m_recvThreadstate = -1;
				// 录音线程: 循环读取录音数据块,接收期间交给receive()译码,重置时释放音频资源
				new Thread() {
					@Override
					public void run() {
						try {
							// If recording did not actually start, the thread sets state 0 at
							// once, so init returns false.
							if (audioRecord == null
									|| audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
								m_recvThreadstate = 0;
								return;
							}
							m_recvThreadstate = 1;
							while (running && m_resetFlag == 0) {
								// Takes a block from the free pool if one is available. Otherwise
								// it allocates m_audioRecordMinBufferSize / 2 shorts, which equals
								// the minimum buffer in 16-bit samples (640 bytes gives 320
								// shorts).
								short[] block = m_list_buffer.size() > 0 ? m_list_buffer.remove(0)
										: new short[m_audioRecordMinBufferSize / 2];
								// A read returning 0 or a negative error code ends the loop and
								// leads straight into teardown.
								if (audioRecord.read(block, 0, block.length) <= 0)
									break;
								// m_recvState records where the last block went. cancel() and
								// receive() wait for it to drop back to 0 after clearing
								// m_recvFlag.
								if (m_recvFlag > 0) {
									m_recvState = 1;
									m_list_recvdata.add(block);
								} else {
									m_recvState = 0;
									m_list_buffer.add(block);
								}
							}
						} catch (Exception e) {
							Log.d(TAG, "Exception in record thread:" + e.getMessage());
						}
						// The thread itself releases both audio objects and sets them to null on
						// exit. release() waits for exactly those nulls after raising m_resetFlag.
						m_recvState = 0;
						try {
							if (audioTrack != null) {
								if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
									audioTrack.stop();
								audioTrack.release();
								audioTrack = null;
							}
						} catch (Exception e) {
							audioTrack = null;
						}
						try {
							if (audioRecord != null) {
								if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
									audioRecord.stop();
								audioRecord.release();
								audioRecord = null;
							}
						} catch (Exception e) {
							audioRecord = null;
						}
						m_recvThreadstate = 0;
					}
				}.start();
				// Polls every 10 ms until the new thread reports whether recording is running.
				while (m_recvThreadstate < 0)
					Thread.sleep(10);
				return m_recvThreadstate > 0;
			} catch (Exception e) {
				// On any failure during setup, both audio objects are released and the saved
				// volumes are restored. Execution then reaches the final return false.
				try {
					if (audioTrack != null) {
						if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
							audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
					}
				} catch (Exception e1) {
					audioTrack = null;
				}
				try {
					if (audioRecord != null) {
						if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
							audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					}
				} catch (Exception e1) {
					audioRecord = null;
				}
				try {
					if (audioManager != null) {
						if (currentMusicStreamVolume >= 0)
							audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
									currentMusicStreamVolume,
									AudioManager.FLAG_PLAY_SOUND);
						if (currentNotificationStreamVolume >= 0)
							audioManager.setStreamVolume(
									AudioManager.STREAM_NOTIFICATION,
									currentNotificationStreamVolume,
									AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
					audioManager = null;
				} catch (Exception e1) {
					audioManager = null;
				}
			}
		}
		return false;
	}

	/**
	 * 播放波形
	 * 
	 * @param filename:
	 *            文件名称
	 * @param vMode:
	 *            1-使用扬声器直接播放
	 */
	@Override
	public synchronized void play(String filename, int vMode) {
		// Does nothing when not running or when a call is active.
		if (!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE)
			return;
		int prevMode = 0;
		try {
			init();
			byte[] outData = readFromFile(filename);
			if (vMode == 1 && outData != null) {
				// With vMode 1, sound is routed to the speakerphone in MODE_IN_CALL. The previous
				// mode is restored after playback and on the exception path.
				prevMode = audioManager.getMode();
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			if (outData != null) {
				Thread.sleep(100);
				// Only as much as fits the track buffer is played. If playback stops before that
				// part has played, audio is released afterwards.
				int lengthoutdata = outData.length > m_audioTrackBufferSize ? m_audioTrackBufferSize
						: outData.length;
				audioTrack.setPlaybackHeadPosition(0);
				audioTrack.reloadStaticData();
				audioTrack.write(outData, 0, lengthoutdata);
				audioTrack.play();
				int pos = 0;
				do {
					// The head position counts frames. Multiplying by 2 converts it to bytes for
					// mono 16-bit audio, so it can be compared with lengthoutdata.
					pos = audioTrack.getPlaybackHeadPosition() * 2;
					if (pos >= lengthoutdata
							|| audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
						break;
					Thread.sleep(1);
				} while (true);
				audioTrack.stop();
				if (vMode == 1) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setMode(prevMode);
				}
				if (pos < lengthoutdata)
					release();
			}
		} catch (Exception e) {
			// On any exception, speaker routing is undone and audio is released through release().
			if (vMode == 1 && audioManager != null) {
				audioManager.setSpeakerphoneOn(false);
				audioManager.setMode(prevMode);
			}
			release();
			Log.d(TAG, "Exception in play():" + e.getMessage());
		}
	}

	/**
	 * 停止当前接收过程
	 */
	private static void cancel() {
		// Clears m_recvFlag and rechecks every 20 ms until the recording thread has stopped
		// queuing blocks for decoding (m_recvState 0).
		while (m_recvFlag != 0 || m_recvState != 0) {
			m_recvFlag = 0;
			try {
				Thread.sleep(20);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void setBstd(double b) {
		// A value of exactly 0 also sets reset_flag_after_sn. Any value is stored in b_b_std.
		if (b == 0)
			reset_flag_after_sn = true;
		b_b_std = b;
	}

	@Override
	public void release() {
		// Steps run in this order: stop any reception, restore the saved volumes, then ask the
		// recording thread to tear down audio.
		cancel();
		try {
			if (audioManager != null) {
				if (currentMusicStreamVolume >= 0)
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentMusicStreamVolume,
							AudioManager.FLAG_PLAY_SOUND);
				if (currentNotificationStreamVolume >= 0)
					audioManager.setStreamVolume(
							AudioManager.STREAM_NOTIFICATION,
							currentNotificationStreamVolume,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		} catch (Exception e) {

		}
		// The handoff only happens while the recording thread is running. Otherwise any leftover
		// objects stay until init() finds m_recvThreadstate 0 and frees them itself.
		try {
			if ((audioTrack != null || audioRecord != null)
					&& m_recvThreadstate > 0) {
				m_resetFlag = 1;
				// Polls every 10 ms until the recording thread's exit path has set both objects to
				// null.
				while (audioTrack != null || audioRecord != null) {
					try {
						Thread.sleep(10);
					} catch (Exception e) {

					}
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public int getRateType() {
		return 0;
	}

	@Override
	public synchronized void setRateType(int callType) {

	}

	/**
	 * 字节数组转换为整形
	 * 
	 * @param data
	 * @param skip
	 * @param count
	 * @return
	 */
	private static int byteArrayToInt(byte[] data, int skip, int count) {
		int rlt = 0;
		// At most 4 bytes are read. For the 2-byte case, bytes {0x01, 0x04} give 1 on the first
		// pass, then (1 << 8) + 4 = 260.
		int flag = 4 >= count ? count : 4;
		for (int i = 0; i < flag; i++)
			rlt = (rlt << i * 8) + (0xFF & data[i + skip]);
		return rlt;
	}

	/**
	 * 直接通过波形请求读取器指令
	 * 
	 * @param cmdData:
	 *            请求指令,为null时只接收不发送
	 * @param timeOut:最小接收时间，若读卡器已返回，则立即返回，否则等待至超时
	 * @param revCounts:尝试次数，相邻两次间隔时间为10毫秒
	 * @param isRand:重发时是否反转波形相位
	 * @return 应答数据
	 */
	private synchronized byte[] apduCommand(byte[] cmdData, long timeOut,
			int revCounts, boolean isRand) {
		// A zero length header in {0, 0} means no response to the caller.
		byte[] retData = new byte[] { 0, 0 };
		// Sending requires the semaphore without waiting: if another exchange holds it, {0, 0}
		// comes back at once. Receive-only calls (cmdData null) skip the semaphore. callHandler
		// uses the same semaphore to detect an exchange in progress.
		boolean bAcquired = cmdData != null && adxSemaphore.tryAcquire();
		if (cmdData == null || bAcquired) {
			// Each attempt re-runs init(). An attempt whose init() fails moves straight on to the
			// next attempt.
			for (byte i = 0; i < revCounts; i++) {
				try {
					if (init()) {
						int sendDataLen = 0;
						if (cmdData != null) {
							// With isRand, the waveform phase flips on every attempt after the
							// first, and the send index stays 0. Otherwise the attempt index is
							// passed as the resend sequence number.
							if (isRand) {
								if (i > 0)
									m_phaseCoefficient = -1 * m_phaseCoefficient;
								sendDataLen = send(cmdData, m_phaseCoefficient, 0);
							} else
								sendDataLen = send(cmdData, m_phaseCoefficient,
										i);
						}else {
							// In receive-only mode, the code waits 200 ms before listening.
							try {
								Thread.sleep(200);
							}catch (Exception e){
								
							}
						}
						// send returns -1 on failure, so receive only runs after a send that did
						// not fail, or when nothing was sent (0).
						if (sendDataLen >= 0)
							receive(timeOut);
						// Success means a non-zero 2-byte length header. The shared static buffer
						// itself is returned, so a later exchange overwrites what the caller
						// holds.
						if ((sendDataLen >= 0 && byteArrayToInt(
								m_currentResponseData, 0, 2) != 0))
							return m_currentResponseData;
						try {
							Thread.sleep(10);
						} catch (Exception e) {

						}
					}
				} catch (Exception e) {
					// An exception ends all attempts, but the semaphore is still released below.
					break;
				}
			}
			if (bAcquired)
				adxSemaphore.release();
			return retData;
		} else
			return retData;
	}

	public static native int reset(double b_std);

	double b_b_std = 0;
	boolean b_b_std_reset_flag = false;

	/**
	 * 接收数据
	 * 
	 * @param timeOut
	 *            最小接收时间，若读卡器已返回，则立即返回，否则等待至超时
	 */
	private synchronized void receive(long timeOut) {
		// handset_plug must be exactly 1, as set by setHandsetPlug.
		if (!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE
				|| handset_plug != 1)
			return;
		int dataLength = 0;
		int notifyType = 0;
		try {
			short[] arrShort = null;
			int len = 0;
			// The queue is cleared before the flag is raised, so only blocks recorded from now on
			// are decoded.
			m_list_recvdata.clear();
			m_recvFlag = 1;
			int lt = 0;
			long t0 = System.currentTimeMillis();
			int minFlag = 0;

			while (true) {
				if (!running || m_recvThreadstate <= 0 || m_recvFlag <= 0
						|| handset_plug != 1)
					break;
				long t1 = System.currentTimeMillis();
				// Waits for a queued block. If none arrives within 3000 ms, the flag is cleared,
				// which ends reception.
				while (true) {
					if ((m_list_recvdata.size() > 0) || m_recvFlag <= 0)
						break;
					try {
						Thread.sleep(10);
					} catch (Exception e) {

					}
					if (System.currentTimeMillis() - t1 >= 3000) {
						m_recvFlag = 0;
					}
				}
				if (m_recvFlag != 0) {
					arrShort = m_list_recvdata.get(0);
					// The rate argument is 5 only at 44100 Hz. m_sampleRateInHz is not reassigned
					// in this class, so 0 is passed at 8000 Hz.
					len = mDecode(arrShort, arrShort.length, m_sampleRateInHz == 44100 ? 5 : 0, m_currentResponseData,
							m_currentResponseData.length);
					Log.d("X", String.valueOf(len));
					// Codes 0, 2 and 4 keep listening without touching decoder state. Every other
					// code resets the native decoder with reset(0).
					if (!(
							len == 0
							|| len == 2
							|| len == 4
							)) {
						b_b_std_reset_flag = false;
						reset(0);
						// Code 5 does not end reception. It is only logged below as a serial
						// number.
						if (len != 5) {
							int length = byteArrayToInt(m_currentResponseData, 0, 2);
							// Any code other than 1 or 3, or a zero length header, replaces the
							// response with the error reply named below. Its header bytes 0, 4
							// give a length of 4, which getTrackData returns as a 4-character
							// code.
							if ((len != 1 && len != 3) || length <= 0) {
								// 以"7D03"作为错误应答
								m_currentResponseData[0] = 0;
								m_currentResponseData[1] = 4;
								m_currentResponseData[2] = 55;
								m_currentResponseData[3] = 68;
								m_currentResponseData[4] = 48;
								m_currentResponseData[5] = 51;
							} else if (len == 1)
								dataLength = byteArrayToInt(m_currentResponseData, 2, 2);
							else if (len == 3) {
								byteArrayToInt(m_currentResponseData, 71, 2);
								dataLength = length;
							}
							m_recvFlag = 0;
						}
					}
					// Code 2 sends progress notifications. notifyType is 1 on the first and 2 on
					// every later one.
					if (len == 2) {
						if (recvDataListener != null) {
							if (notifyType == 0)
								notifyType = 1;
							else if (notifyType == 1)
								notifyType = 2;
							recvDataListener.OnRecvDataNotify(1,
									notifyType, null);
						}
					} else if (len == 5) {
						Log.d("T3", "SN : " + ConvertTools.bytesToHexStr(m_currentResponseData));
					}
					// Before timeOut passes, reception stops once a positive dataLength is the
					// same on two consecutive blocks. After it passes, lt is frozen, so reception
					// stops when dataLength equals it; for example, with both still 0, the next
					// block ends it.
					if (minFlag == 1) {
						if (dataLength == lt)
							m_recvFlag = 0;
					} else {
						if (dataLength > 0 && lt == dataLength) {
							m_recvFlag = 0;
						} else {
							lt = dataLength;
						}
					}
					// The decoded block returns to the free pool, and a copy is kept in
					// m_list_filedata until the end of this call.
					m_list_recvdata.remove(0);
					m_list_buffer.add(arrShort);
					short[] arrShorttemp = new short[arrShort.length];
					System.arraycopy(arrShort, 0, arrShorttemp, 0,
							arrShort.length);
					m_list_filedata.add(arrShorttemp);
					// minFlag is set once, when elapsed time since t0 reaches timeOut. A timeOut
					// of 0 or less never sets it.
					if (timeOut > 0 && minFlag == 0
							&& System.currentTimeMillis() - t0 >= timeOut)
						minFlag = 1;
				}
			}
			if (m_recvFlag != 0)
				m_recvFlag = 0;
			// Waits until the recording thread stops routing blocks, so the leftover queue no
			// longer grows while it is drained.
			while (m_recvState == 1) {
				Thread.sleep(10);
			}
			// i stays 0, so the head of the queue is removed each time and every leftover block
			// returns to the pool.
			int i = 0;
			while (m_list_recvdata.size() > 0) {
				arrShort = m_list_recvdata.get(i);
				m_list_recvdata.remove(i);
				m_list_buffer.add(arrShort);
			}
			m_list_recvdata.clear();
			m_list_filedata.clear();
		} catch (Exception e) {
			m_recvFlag = 0;
			m_recvState = 0;
			Log.d(TAG, "Exception in receive():" + e.getMessage());
		} finally {
			try {
				// A final type-3 notification with dataLength is sent only if at least one
				// progress notification went out.
				if (notifyType > 0 && recvDataListener != null)
					recvDataListener.OnRecvDataNotify(dataLength, 3, null);
			} catch (Exception e) {

			}
		}
	}

	@Override
	public int getApduType() {
		return 1;
	}

	@Override
	public synchronized void setApduType(int recvType) {

	}

	/**
	 * 通过音频输出发送数据
	 * 
	 * @param sendData
	 * @param coefficient
	 * @param revCounts
	 * @return 解码器序列号,失败返回-1
	 */
	private synchronized int send(byte[] sendData, int coefficient, int revCounts) {
		int sD = 0;
		// Returns 0, not -1, when not running, in a call or unplugged. In that case receive() also
		// returns at once on the same checks.
		if (!running || currentPhoneState != TelephonyManager.CALL_STATE_IDLE
				|| handset_plug != 1)
			return sD;
		try {
			// The first two bytes of sendData hold the payload length. makeSendData is given
			// payload plus header, with 64 bytes of extra output room.
			int realSend = byteArrayToInt(sendData, 0, 2);
			byte[] SendDataEx = new byte[realSend + 64];
			int sendDataLength = makeSendData(sendData, realSend + 2, SendDataEx, revCounts);
			realSend = getEncodeDataLength(sendDataLength, PREBITCOUNT, NUMUARTBITS);
			// Rounds the encoded size up to a multiple of the track's minimum buffer. For example,
			// 6528 bytes with a 1024-byte minimum gives 6 * 1024 + 1024 = 7168.
			byte[] tempdata = new byte[realSend / m_audioTrackMinBufferSize
					* m_audioTrackMinBufferSize
					+ (realSend % m_audioTrackMinBufferSize > 0 ? m_audioTrackMinBufferSize
							: 0)];
			// The waveform is written at the end of tempdata, so the leading bytes stay zero and
			// play as silence first; 7168 - 6528 = 640 bytes in the example.
			int index = tempdata.length - realSend;
			int LEN_A = index / BUFFERCOUNT;
			int LEN_Z = index % BUFFERCOUNT;
			// encodeInit runs before every encode call, and the serial number is read after
			// encoding. That number is returned when the send succeeds.
			encodeInit();
			encode(SendDataEx, sendDataLength, tempdata, index, PREBITCOUNT,
					NUMUARTBITS, coefficient);
			int SN = getSerialNumber();
			// On API 14 and above, an existing track is replaced with one sized exactly to
			// tempdata.
			if (Integer.parseInt(Build.VERSION.SDK) >= 14) {
				try {
					if (audioTrack != null) {
						if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
							audioTrack.stop();
						audioTrack.release();
						audioTrack = null;
						audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
								m_sampleRateInHz, AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT,
								tempdata.length, AudioTrack.MODE_STATIC);
						audioTrack.setStereoVolume(AudioTrack.getMaxVolume(),
								AudioTrack.getMaxVolume());
						audioTrack.setPlaybackHeadPosition(0);
					}
				} catch (Exception e) {
					audioTrack = null;
				}
			}
			boolean reTryFlag = true;
			// Audio is released and -1 is returned here only when the track is initialized but
			// reloadStaticData does not succeed.
			if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED
					|| audioTrack.reloadStaticData() == AudioTrack.SUCCESS)
				reTryFlag = false;
			if (reTryFlag) {
				release();
				sD = -1;
			} else {
				audioTrack.setPlaybackHeadPosition(0);
				audioTrack.write(tempdata, 0, tempdata.length);
				audioTrack.play();
				int lastDataIndex = 0;
				int LastDataTime = 0;
				long t0 = System.currentTimeMillis();
				// Monitors the head while running. If it stops moving for 2000 ms, sending is
				// abandoned, and unplugging or playback stopping also ends the wait.
				while (running) {
					lastDataIndex = audioTrack.getPlaybackHeadPosition() * 2;
					if (lastDataIndex < tempdata.length
							&& handset_plug == 1
							&& audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						// LastDataTime holds the last head position seen in bytes. The 2000 ms
						// clock restarts each time that position changes.
						if (lastDataIndex != LastDataTime) {
							LastDataTime = lastDataIndex;
							t0 = System.currentTimeMillis();
						}
						if (System.currentTimeMillis() - t0 >= 2000) {
							Log.d(TAG, "at.getPlaybackHeadPosition() timeout! "
									+ lastDataIndex);
							break;
						}
						Thread.sleep(1);
					} else
						break;
				}
				audioTrack.stop();
				// The send counts as successful only when the head reached the end of the buffer,
				// where the signal ends. Otherwise audio is released and -1 is returned.
				if (lastDataIndex < tempdata.length) {
					release();
					sD = -1;
				} else
					sD = SN;
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception in send():" + e.getMessage());
			release();
			sD = -1;
		}
		return sD;
	}

	public synchronized String getVersion(int module) {
		return VERSION;
	}

	@Override
	public void setHandsetPlug(int flag) {
		// Only the value 1 lets send() and receive() proceed.
		handset_plug = flag;
	}

	@Override
	public void setOnRecvDataListener(OnRecvDataListener recvDataListener) {
		QDLink.recvDataListener = recvDataListener;
	}

	@Override
	public void start() {
		// start() only sets the flag. The recording thread and the receive loop both exit when
		// stop() clears it.
		running = true;
	}

	@Override
	public void stop() {
		running = false;
	}

	private final int ENCRYPT_DATA_LEN = 67;
	private final int SERIALNUM_LEN = 12;
	private final int ORIGINAL_A_1_LEN = 16;
	private final int ORIGINAL_A_2_LEN = 16;
	private final int ORIGINAL_B_1_LEN = 7;
	private final int ORIGINAL_B_2_LEN = 16;
	private final int P1_LEN = 16;
	private final int KEYR_LEN = 32;

	@Override
	public synchronized int adxApduCommand(byte[] cmdData, long timeOut, byte[] outData) {
		return 0;
	}

	@Override
	public synchronized byte[] apduCommand(byte[] cmdData, long timeOut) {
		return null;
	}

	/**
	 * 通话状态变化处理,指令交互期间来电时挂断
	 *
	 * @param currentPhoneState 当前通话状态
	 */
	@Override
	public void callHandler(int currentPhoneState) {
		// The state is stored first, so every audio entry point refuses to work during a call.
		QDLink.currentPhoneState = currentPhoneState;
		if (currentPhoneState == TelephonyManager.CALL_STATE_RINGING
				|| currentPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
			// If the semaphore is free, no command exchange is running: m_resetFlag makes the
			// recording thread release audio, and the permit is returned at once. If it is held,
			// the call is ended through the hidden getITelephony method, reached by reflection.
			if (adxSemaphore.tryAcquire()) {
				m_resetFlag = 1;
				adxSemaphore.release();
			} else {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					Method getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony",
							(Class[]) null);
					getITelephony.setAccessible(true);
					((TelephonyControl) getITelephony.invoke(telephonyManager, (Object[]) null)).endCall();
				} catch (Exception e) {
					Log.d(TAG, "Exception in callHandler():" + e.getMessage());
				}
			}
		}
	}

	@Override
	public boolean endReadCard() {
		// Stops any reception in progress and always reports false.
		cancel();
		return false;
	}

	@Override
	public String getCardNumber(String track1, String track2, String track3) {
		// Tracks are converted with the platform's default charset and decrypted natively into 100
		// bytes. The result keeps the text before the first "=" with every F or f removed; for
		// example "1234F=..." gives "1234".
		byte[] track1Bytes = track1.getBytes();
		byte[] track2Bytes = track2.getBytes();
		byte[] track3Bytes = track3.getBytes();
		byte[] outData = new byte[100];
		int length = decryptTrackData(track1Bytes, track1Bytes.length, track2Bytes, track2Bytes.length,
				track3Bytes, track3Bytes.length, outData, outData.length);
		if (length > 0) {
			try {
				return new String(outData, "ASCII").substring(0, length).split("=")[0].replace("F", "")
						.replace("f", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	@Override
	public synchronized int getElectric() {
		return 100;
	}

	@Override
	public synchronized String getEncData(String data, String encryptedData, String key1, String key2) {
		String result;
		// The call is made only if all four strings are non-null, data is non-empty, encryptedData
		// has 67 characters and both keys have 32. Failing any check, or a native result of 0 or
		// less, gives "".
		if (data != null && encryptedData != null && key2 != null && key1 != null) {
			int length = data.length();
			if (length > 0 && encryptedData.length() == 67 && key1.length() == 32 && key2.length() == 32) {
				byte[] outData = new byte[16];
				if (getEncData(data.getBytes(), length, encryptedData.getBytes(), encryptedData.length(),
						key1.getBytes(), key1.length(), key2.getBytes(), key2.length(), 1, outData,
						outData.length) > 0) {
					try {
						result = new String(outData, "ASCII");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						result = "";
					}
				} else
					result = "";
			} else
				result = "";
		} else
			result = "";
		return result;
	}

	@Override
	public synchronized String getSID(String encryptedData) {
		// Takes characters 55 to 66 of a 67-character string, which is the last 12, with F and f
		// removed. Any other length gives "".
		return encryptedData != null && encryptedData.length() == 67
				? encryptedData.substring(55, encryptedData.length()).replace("F", "").replace("f", "")
				: "";
	}

	@Override
	public synchronized byte getStatus() {
		return 16;
	}

	/**
	 * 读取磁道数据,两段数据以":"连接
	 *
	 * @param timeOut 最小接收时间
	 * @return 磁道数据或错误码
	 */
	@Override
	public synchronized String getTrackData(long timeOut) {
		String trackData = "";
		try {
			// Does a single receive-only attempt and reads the shared response buffer.
			byte[] response = apduCommand(null, timeOut, 1, false);
			int length = byteArrayToInt(response, 0, 2);
			// Bytes 0-1 give the total length. Above 4, bytes 2-3 give the first track's length,
			// the track follows from byte 4, then a 2-byte second length and the second track, and
			// the two are joined with ":".
			if (length > 4) {
				int firstLength = byteArrayToInt(response, 2, 2);
				if (firstLength > 0 && firstLength <= response.length - 4) {
					byte[] track = new byte[firstLength];
					System.arraycopy(response, 4, track, 0, firstLength);
					trackData = new String(track, "ASCII");
				} else
					trackData = "";
				// These bounds keep every copy inside the 261-byte buffer. For example, a first
				// length of 3 puts the second length at bytes 7-8 and its track from byte 9.
				if (firstLength <= response.length - 4 - 2) {
					int secondLength = byteArrayToInt(response, firstLength + 4, 2);
					if (secondLength > 0 && secondLength <= response.length - firstLength - 4 - 2) {
						byte[] track = new byte[secondLength];
						System.arraycopy(response, firstLength + 4 + 2, track, 0, secondLength);
						trackData = trackData + ":" + new String(track, "ASCII");
					}
				}
			} else if (length == 4) {
				// A length of exactly 4 is returned as a 4-character code, such as the error reply
				// built in receive().
				byte[] code = new byte[length];
				System.arraycopy(response, 2, code, 0, length);
				trackData = new String(code, "ASCII");
			} else
				trackData = "";
		} catch (Exception e) {
			Log.d(TAG, "Exception in getTrackData(): " + e.getMessage());
		}
		return trackData;
	}

	/**
	 * 返回解码器返回序列号
	 *
	 * @return 解码器返回序列号
	 */
	private static native int getSerialNumber();

	private native int decryptTrackData(byte[] track1, int inSizeTrack1,byte[] track2, int inSizeTrack2, byte[] track3, int inSizeTrack3,byte[] outData, int outBufferSize);

	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
	Date curDate = null;

	boolean reset_flag_after_sn = false;

	private String getKeyR(String sN) {
		String keyR = "";
		try {
			if(sN == null || sN.length() != 8)
				return keyR;
			char[] sN_bytes = sN.toCharArray();
			int sN_length = sN_bytes.length;
			char[] sh = new char[8];
			for(int i = 0; i < sN_length; ++i)
				if((i + 1) % 2 == 0)
					sh[i/2+4] = sN_bytes[i];
				else
					sh[(i + 1 +1)/2 - 1] = sN_bytes[i];
			keyR = sN + String.valueOf(sh);
			keyR = keyR + sN.substring(4, 8);
			keyR = keyR + sN.substring(0, 4);
			keyR = keyR + sN.substring(6, 8);
			keyR = keyR + sN.substring(4, 6);
			keyR = keyR + sN.substring(2, 4);
			keyR = keyR + sN.substring(0, 2);
		}catch(Exception e){

		}
		return keyR ;
	}



	@Override
	public boolean isRuning() {
		return running;
	}


}
