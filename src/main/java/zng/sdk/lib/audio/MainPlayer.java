/*
 * Turns hex command strings into Manchester-coded square-wave PCM and streams it out through a
 * stereo 16-bit AudioTrack. A constructor picks the sample rate and the bass-boost flag, then init
 * sizes the buffer and builds the track. play(String, boolean) can append a CRC, converts the hex
 * to bytes, encodes them and passes the samples to a new thread, which writes them while holding
 * playLock, so playbacks run one at a time. play(String[]) starts a command queue, and each
 * onBoardReadyReceiveNext callback sends the next entry after SEND_DELAY milliseconds.
 */
package zng.sdk.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import zng.sdk.lib.interfaces.NextListener;
import zng.sdk.lib.util.Util;

public class MainPlayer implements NextListener {
	// debug flag
	private static boolean IS_DEBUG = false;
	
	/**
	 * Static and shared by every instance; it selects the waveform in play(byte[]) and is set
	 * through setHalfBitTimeOut. Only 10, 20 and 40 produce samples, so the default 0 produces
	 * none.
	 */
	public static int HALF_BIT_TIME_OUT = 0;
	public static int HALF_BIT_TIME_OUT_10 = 10;
	public static int HALF_BIT_TIME_OUT_20 = 20;
	public static int HALF_BIT_TIME_OUT_40 = 40;
	private final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private final int CHANNEL = AudioFormat.CHANNEL_OUT_STEREO;
	/**
	 * Static, so building any instance changes the rate seen by all of them.
	 */
	public static int SAMPLE_RATE = 44100;
	
	private final float MAX_VOLUME = 1f;
	private final int CYCLE_TIME = 4;
	private boolean isSoundEffect = false;
	
	/**
	 * Index of the SEND_DATA entry to send next.
	 */
	private int CURRENT_SENT_COUNT = 0;
	private String[] SEND_DATA = null;
	
	private int BUFFER_SIZE = 0;
	private AudioTrack player = null;
	private final Object playLock = new Object();
	
	public MainPlayer() {
		// A fixed list of device models gets 22050 Hz and one model gets 11025 Hz; every other
		// device uses 44100 Hz.
		if(Build.MODEL.equalsIgnoreCase("SM-G900F") ||
				Build.MODEL.equalsIgnoreCase("SM-G900I") ||
				Build.MODEL.equalsIgnoreCase("SM-G900K") ||
				Build.MODEL.equalsIgnoreCase("SM-G900L") ||
				Build.MODEL.equalsIgnoreCase("SM-G900S") ||
				Build.MODEL.equalsIgnoreCase("SM-G900M") ||
				Build.MODEL.equalsIgnoreCase("SM-G900A") || 
				Build.MODEL.equalsIgnoreCase("SM-G900T") || 
				Build.MODEL.equalsIgnoreCase("SM-G900W8") || 
				Build.MODEL.equalsIgnoreCase("LG-F240L") ||
				Build.MODEL.equalsIgnoreCase("IM-A870L") || 
				Build.MODEL.equalsIgnoreCase("SHV-E230L") ||
				Build.MODEL.equalsIgnoreCase("SM-P605L ") ||
				Build.MODEL.equalsIgnoreCase("HM 1S") ||
				Build.MODEL.equalsIgnoreCase("Redmi Note 2") ||
				Build.MODEL.equalsIgnoreCase("SM-A3009") ||
				Build.MODEL.equalsIgnoreCase("SM-E7000")  ||
				Build.MODEL.equalsIgnoreCase("SM-A5009") || 
				Build.MODEL.equalsIgnoreCase("SM-A7000") || 
				Build.MODEL.equalsIgnoreCase("SM-A5000") || 
				Build.MODEL.equalsIgnoreCase("SM-A3000") ||
				Build.MODEL.equalsIgnoreCase("SM-G3609") ||
				Build.MODEL.equalsIgnoreCase("SM-G5309W") ||
				Build.MODEL.equalsIgnoreCase("SM-G5108") ||
				Build.MODEL.equalsIgnoreCase("SM-G5306W")||
				Build.MODEL.equalsIgnoreCase("SM-G5308W")) {
			SAMPLE_RATE = 22050;
		} else if(Build.MODEL.equalsIgnoreCase("NX503A")) {
			SAMPLE_RATE = 11025;
		} else {
			SAMPLE_RATE = 44100;
		}
		
		if(Build.MODEL.equalsIgnoreCase("GEM-703LT") || Build.MODEL.equalsIgnoreCase("GEM-703L"))
			isSoundEffect = true;
		else
			isSoundEffect = false;
		Log.d("devuser", "sample_rate="+SAMPLE_RATE+" isSoundEffect="+isSoundEffect);
		init();
	}
	
	public MainPlayer(int sample_rate, boolean isSoundEffect) {
		SAMPLE_RATE = sample_rate;
		this.isSoundEffect = isSoundEffect;
		Log.d("devuser", "sample_rate="+SAMPLE_RATE+" isSoundEffect="+isSoundEffect);
		init();
	}
	
	private boolean init() {
		boolean ret = true;
		
		// Eight times the platform minimum leaves room for a whole encoded command.
		BUFFER_SIZE = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL, FORMAT) * 8;
		if (IS_DEBUG) {
			Log.d("AudioLib", "Got audio focus, buffer size: " + BUFFER_SIZE);
		}
		
		// A stereo 16-bit frame is 4 bytes: the size is rounded up to whole frames and then three
		// frames are added, e.g. 14102 bytes becomes 3526 frames, then (3526+3)*4 = 14116 bytes.
		int bytesInSecondFrame = 4;
		int floor;
		if (BUFFER_SIZE % bytesInSecondFrame > 0) {
			floor = BUFFER_SIZE / bytesInSecondFrame + 1;
		} else {
			floor = BUFFER_SIZE / bytesInSecondFrame;
		}
		
		BUFFER_SIZE = (floor + 3) * bytesInSecondFrame;
		if (IS_DEBUG) {
			Log.d("AudioLib", "Buffer size adjusted: " + BUFFER_SIZE);
		}
		
		player = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, CHANNEL,
				FORMAT, BUFFER_SIZE, AudioTrack.MODE_STREAM);
		
		if(player == null) {
			ret = false;
		}
		
		return ret;
	}
	
	private void play(byte[] data) {
		String s1 = Util.manchesterEncodeToString(data);
		String manchesterSyncCode = Util.addManchesterSyncCode(s1);
		
		short[] shorts = null;
		// If HALF_BIT_TIME_OUT matches none of the three values, shorts stays null and the worker
		// throws on samples.length inside its catch, so nothing is played.
		if (HALF_BIT_TIME_OUT == HALF_BIT_TIME_OUT_10) {
			shorts = Util.wrapToShortSquareWave10(manchesterSyncCode, BUFFER_SIZE);
			if (IS_DEBUG) {
				Log.d("AudioLib", "Util.wrapToShortSquareWave10(manchesterSyncCode, BUFFER_SIZE)");
			}
		}
		if (HALF_BIT_TIME_OUT == HALF_BIT_TIME_OUT_20) {
			shorts = Util.wrapToShortSquareWave20(manchesterSyncCode, BUFFER_SIZE);
			if (IS_DEBUG) {
				Log.d("AudioLib", "Util.wrapToShortSquareWave20(manchesterSyncCode, BUFFER_SIZE)");
			}
		}
		if (HALF_BIT_TIME_OUT == HALF_BIT_TIME_OUT_40) {
			shorts = Util.wrapToShortSquareWave40(manchesterSyncCode, BUFFER_SIZE);
			if (IS_DEBUG) {
				Log.d("AudioLib", "Util.wrapToShortSquareWave10(manchesterSyncCode, BUFFER_SIZE)");
			}
		}
		
		
		play(shorts);
	}
	
	private void play(short[] shorts) {
		new Thread(new PlayAllShorts(shorts)).start();
	}
	
	private class PlayAllShorts implements Runnable {
		private short[] samples = null;
		
		private PlayAllShorts(short[] samples) {
			super();
			this.samples = samples;
		}
		
		@Override
		public void run() {
			try {
				// Holding the lock keeps the stop/play/write/stop cycle of one worker from
				// interleaving with another worker's.
				synchronized (playLock) {
				if (player != null) {
					player.stop();
					
					BassBoost bassBoost = null;
					try {
						if (isSoundEffect) {
							// Bass boost at strength 0 is attached to the track's session only
							// when the flag is set; the finally block releases it after each
							// playback.
							bassBoost = new BassBoost(0, player.getAudioSessionId());
							
							bassBoost.setStrength((short) 0);
							bassBoost.setEnabled(true);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					try {
					player.play();
					
					// In streaming mode the write blocks until all samples are queued, and the
					// stop that follows lets the queued audio finish playing.
					int written = player.write(samples, 0, samples.length);
					if (IS_DEBUG) {
						Log.d("AudioLib", "Short sent: " + written);
					}
					
					player.stop();
					
					} finally {
						if (bassBoost != null) {
							bassBoost.release();
						}
					}
				}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public int getAudioSessionId() {
		synchronized(this) {
			return player.getAudioSessionId();
		}
	}
	
	@Override
	public void onSDKReadyReceiveNext() {
		// A fixed command, sent with a CRC appended.
		String command = "1B0003252600";
		play(command, true);
	}
	
	/**
	 * @param needCRC Whether automatically add CRC or not
	 */
	public void play(String command, boolean needCRC) {
		String keyCommand = ((needCRC) ? Util.getCommandCRC(command) : command);
		byte[] b = Util.hexStringToByteArray(keyCommand);
		play(b);
	}
	
	public void play(String[] command) {
		SEND_DATA = command;
		CURRENT_SENT_COUNT = 0;
		
		playNextCommand();
	}
	
	@Override
	public void onBoardReadyReceiveNext() {
		if (IS_DEBUG) {
			Log.d("AudioLib", "Sending next package..." + CURRENT_SENT_COUNT);
		}
		
		// Sleeps on the caller's thread before sending the next queued command.
		SystemClock.sleep(SEND_DELAY);
		playNextCommand();
	}
	
	/**
	 * Sends the current entry with a CRC and advances the index, wrapping to 0 after the last
	 * entry, so the queue repeats if callbacks keep arriving.
	 */
	private void playNextCommand() {
		play(SEND_DATA[CURRENT_SENT_COUNT], true);
		CURRENT_SENT_COUNT++;
		
		if (CURRENT_SENT_COUNT >= SEND_DATA.length) {
			CURRENT_SENT_COUNT = 0;
		}
	}
	
	private int SEND_DELAY = 250;
	
	
	public void setHalfBitTimeOut(int j) {
		HALF_BIT_TIME_OUT = j;
	}
	
	/**
	 * Returns true only when a track exists and setting both channels to full gain did not throw.
	 */
	public boolean setVolumeMax() {
		boolean ret = false;
		if(player!=null){
			try {
				player.setStereoVolume(MAX_VOLUME, MAX_VOLUME);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				if (IS_DEBUG) {
					Log.w("AudioLib", "Set audio output to maximum volume failed, " + e.toString());
				}
			}
		}
		return ret;
	}
	
	/**
	 * Leaves player null afterwards, so later workers skip playback and setVolumeMax returns
	 * false.
	 */
	public void stopPlay() {
		try {
			player.stop();
			player.release();
			player = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
