/*
 * Connects an app to a terminal on the audio jack by playing commands through a MainPlayer and
 * decoding replies from a MainRecorder, both built in the constructor after the music volume is
 * raised to its maximum and vendor sound effects are switched off. Each cmd* method clears the
 * buffers, records the expected action in currentAction and in CommonLib, then plays the command
 * text taken from a Commands entry. Replies arrive through onDataReceived, which handles the
 * initialization handshake here and hands every other reply to CommonLib. cmdInitial runs a
 * background thread that cycles through sync modes until the handshake reply matches, reporting
 * progress to the AudioListener through a main-looper Handler. audioStop ends playback and
 * recording and restores the saved volume.
 */
package zng.sdk.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.dolby.IDsClientEvents;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.dolby.dap.DolbyAudioProcessing;
import com.dolby.dap.OnDolbyAudioProcessingEventListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.TimeoutException;

import zng.sdk.lib.audio.MainPlayer;
import zng.sdk.lib.audio.MainRecorder;
import zng.sdk.lib.interfaces.AudioListener;
import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.model.AudioParam;
import zng.sdk.lib.util.Commands;
import zng.sdk.lib.util.Util;

/**
 * <h2>Developer Interface</h2>
 * 
 * Drives the audio player/recorder pair used to talk to the terminal over the
 * audio jack.<br>
 * Notice that {@linkplain AudioLib} extends {@linkplain CommonLib}, so the
 * protocol-related public methods in {@linkplain CommonLib} could be called
 * directly once {@link #audioStart() audioStart()} has succeeded.
 */
public class AudioLib extends CommonLib implements AudioManager.OnAudioFocusChangeListener,
		DataListener {

	/*-
	 * /IS_DEBUG
	 * 
	 * Flag of DEBUG mode.
	 */
	private static boolean IS_DEBUG = true;

	/*-
	 * /MAX_COMMAND_LENGTH
	 * 
	 * The maximal length of a command.
	 */
	private int MAX_COMMAND_LENGTH = 54;

	/*-
	 * /Audio_TAG
	 * 
	 * Audio Lib Tag for debug
	 */
	public static final String Audio_TAG = "AudioLib";

	/*-
	 * /MSG_SYNC_MODE
	 * Message for sync mode
	 */
	public static int MSG_SYNC_MODE = 0;

	/*-
	 * /MSG_MODE_HIGH_RATE_POSITIVE
	 * Message for high rate positive mode
	 */
	public static final int MSG_MODE_HIGH_RATE_POSITIVE = 1;

	/*-
	 * /MSG_MODE_HIGH_RATE_NEGATIVE
	 * Message for high rate negative mode
	 */
	public static final int MSG_MODE_HIGH_RATE_NEGATIVE = 2;

	/*-
	 * /MSG_MODE_MEDIUM_RATE_POSITIVE
	 * Message for medium rate positive mode
	 */
	public static final int MSG_MODE_MEDIUM_RATE_POSITIVE = 3;

	/*-
	 * /MSG_MODE_MEDIUM_RATE_NEGATIVE
	 * Message for medium rate negative mode
	 */
	public static final int MSG_MODE_MEDIUM_RATE_NEGATIVE = 4;

	/*-
	 * /MSG_MODE_LOW_RATE_POSITIVE
	 * Message for low rate positive mode
	 */
	public static final int MSG_MODE_LOW_RATE_POSITIVE = 5;
	
	/*-
	 * /MSG_MODE_LOW_RATE_NEGATIVE
	 * Message for low rate negative mode
	 */
	public static final int MSG_MODE_LOW_RATE_NEGATIVE = 6;
	
	/*
	 *  define audio sync mode:
	 *  High rate positive
	 */
	public static final String SYNC_MODE_HIGH_RATE_POSITIVE = "01";
	
	/*
	 *  define audio sync mode:
	 *  High rate negative
	 */
	public static final String SYNC_MODE_HIGH_RATE_NEGATIVE = "02";
	
	/*
	 *  define audio sync mode:
	 *  Medium rate positive
	 */
	public static final String SYNC_MODE_MEDIUM_RATE_POSITIVE = "03";
	
	/*
	 *  define audio sync mode:
	 *  Medium rate negative
	 */
	public static final String SYNC_MODE_MEDIUM_RATE_NEGATIVE = "04";
	
	/*
	 *  define audio sync mode:
	 *  Low rate positive
	 */
	public static final String SYNC_MODE_LOW_RATE_POSITIVE = "05";
	
	/*
	 *  define audio sync mode:
	 *  Low rate negative
	 */
	public static final String SYNC_MODE_LOW_RATE_NEGATIVE = "06";

	/*-
	 * /MSG_START_INIT
	 * Message for start initial
	 */
	public static final int MSG_START_INIT = 7;

	/*-
	 * /MSG_FAIL_INIT
	 * Message for initial fail
	 */
	public static final int MSG_FAIL_INIT = 8;

	/*-
	 * /player
	 * 
	 * Audio player instance
	 */
	MainPlayer player = null;

	/*-
	 * /mDolbyAudioProcessing
	 * 
	 * Dolby+ class instance
	 */
	DolbyAudioProcessing mDolbyAudioProcessing = null;

	/*-
	 * /dolbyListener
	 * 
	 * Dolby+ callback for disable dolby, once connect it
	 */
	OnDolbyAudioProcessingEventListener dolbyListener = new OnDolbyAudioProcessingEventListener() {

		@Override
		public void onDolbyAudioProcessingClientDisconnected() {

		}

		@Override
		public void onDolbyAudioProcessingClientConnected() {

			// Runs once the Dolby client created by isSupportDolbyPlus connects: it turns
			// processing off if it is on, then releases the client and drops the reference, so the
			// disable happens once per client.
			if (mDolbyAudioProcessing != null) {
				Log.e(Audio_TAG, "DolbyPlus is Support!!!!");
				try {
					if (mDolbyAudioProcessing.isEnabled()) {
						Log.e(Audio_TAG, "--------disable Dolby Plus-----");
						mDolbyAudioProcessing.setEnabled(false);
					}
					
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				

				// Kept in its own try so that release still runs when isEnabled or setEnabled
				// throws.
				try {
					mDolbyAudioProcessing.release();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				mDolbyAudioProcessing = null;
			}

		}

		@Override
		public void onDolbyAudioProcessingProfileSelected(
				DolbyAudioProcessing.PROFILE arg0) {

		}

		@Override
		public void onDolbyAudioProcessingEnabled(boolean arg0) {

		}
	};

	/*-
	 * /recorder
	 * 
	 * Audio recorder instance
	 */
	private MainRecorder recorder = null;

	/*-
	 * /audioManager
	 * 
	 * Audio manager used for the audio focus requests.
	 */
	private AudioManager audioManager;

	/*-
	 * /oldVolume
	 * 
	 * Value of system volume. To store the original value before any change.
	 */
	private int oldVolume;

	/*-
	 * /currentAction
	 * 
	 * A string value on which command is currently targeted.
	 */
	String currentAction = "";

	/*-
	 * /mHandler
	 * 
	 * To enable external listeners if manager class has one.
	 * @see AudioListener
	 */
	AudioHandler mHandler;

	/*-
	 * /s_init
	 * Flag for initial.
	 */
	volatile boolean s_init = false;
	
	/*-
	 * /init_isRunning
	 * Flag for initial thread is running
	 */
	volatile boolean init_isRunning = false;

	public static final String DATA_CRC_ERROR = "CRC_ERROR";

	public static File fpath;
	/**
	 * Reflective handles on android.dolby.DsClient, filled by isSupportDolby; dbS is the client
	 * instance they are invoked on, and any handle stays null if the lookups failed before
	 * reaching it.
	 */
	public Method dbListener;
	public Method dbBind;
	public Method dbGet;
	public Method dbUnBind;
	public Method dbSet;
	public Object dbS;

	/**
	 * Receiver of connection and headset callbacks; every path that reports state checks it for
	 * null, so events are dropped until setAudioListener is called.
	 */
	private AudioListener mListener = null;
	/**
	 * Set by resumeListenHeadset, which the constructors call only when listenHeadset is true.
	 */
	private HeadsetIntentReceiver headRec = null;
	private boolean listenHeadset = false;
	/**
	 * Reflective handles on android.media.audiofx.DiracSound set by isSupportDirac; acQ is the
	 * instance, and audioStop calls release only when it was created.
	 */
	public Method acR;
	public Method acGet;
	public Method acSet;
	public Object acQ;

	/*-
	 * /AudioHandler
	 * 
	 * Forwards handler messages to mListener as connection states.
	 */
	class AudioHandler extends Handler {
		/**
		 * The constructors bind this to the context's main looper, so listener callbacks run on
		 * that thread even when the init thread posts them.
		 */
		public AudioHandler(Looper paramLooper) {
			super(paramLooper);
		}

		public void handleMessage(Message message) {
			if (mListener != null) {
				// Only what values 1 to 4, 7 and 8 produce a callback; the low-rate codes 5 and 6
				// and any other value are ignored, and the obj that cmdInitial attaches to some
				// messages is not read.
				switch (message.what) {
				case MSG_MODE_HIGH_RATE_POSITIVE:
					mListener
							.onAudioConnectState(">>>>>>High rate positive mode...");
					break;
				case MSG_MODE_HIGH_RATE_NEGATIVE:
					mListener
							.onAudioConnectState(">>>>>>High rate negative mode...");
					break;
				case MSG_MODE_MEDIUM_RATE_POSITIVE:
					mListener.onAudioConnectState(
							">>>>>>Medium rate positive mode...");
					break;
				case MSG_MODE_MEDIUM_RATE_NEGATIVE:
					mListener.onAudioConnectState(
							">>>>>>Medium rate negative mode...");
					break;
				case MSG_START_INIT:
					mListener.onAudioConnectState(">>>>>>Start Init...");
					break;
				case MSG_FAIL_INIT:
					mListener.onAudioConnectState(
							">>>>>>Initial fail ");
					break;
				}

			}
		}
	}

	public void setAudioListener(AudioListener listener) {
		// May be replaced at any time; a null listener silences every state callback.
		mListener = listener;
	}

	/**
	 * Maps ACTION_HEADSET_PLUG broadcasts to onAudioHeadsetState; it is registered only through
	 * resumeListenHeadset.
	 */
	private class HeadsetIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// The state extra is 0 when unplugged and 1 when plugged; -1 stands for a missing
				// extra and falls to the default branch.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
				case 0:
					if (mListener != null) {
						// Clearing the flag makes the cmdInitial thread leave its retry loops at
						// the next check and report failure; this happens only when a listener is
						// set.
						init_isRunning = false;
						mListener
								.onAudioHeadsetState(false);
					}
					break;
				case 1:
					if (mListener != null) {
						mListener
								.onAudioHeadsetState(true);
					}
					break;
				default:
					if (IS_DEBUG)
						Log.d(Audio_TAG, "No idea what the headset state is...");
				}
			}

		}
	}

	/*-
	 * /getCurrentVolume()
	 * 
	 * Gets volume of music stream.
	 * 
	 * @see Context.GETSYSTEMSERVICE
	 */
	private int getCurrentVolume(Context context) {
		// Reads the STREAM_MUSIC level so the constructors can save it in oldVolume before
		// adjustVolume raises it.
		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 最大音量
		int mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
		// 當前音量
		int mCurrVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC); 

		return mCurrVolume;
	}

	/*-
	 * /adjustVolume()
	 * 
	 * Adjusts the music volume of current phone to its max, or restore it to
	 * the original.
	 */
	private void adjustVolume(Context context, boolean tomax) {
		int mMaxVolume;

		AudioManager mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		mMaxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 最大音量
		if (IS_DEBUG)
			Log.d(Audio_TAG, "MaxVolume=" + mMaxVolume);

		// Flags 0 set the level without showing the volume UI. Restoring uses oldVolume, the level
		// a constructor saved before raising it.
		if (tomax)
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mMaxVolume, 0);
		else
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume,
					0);
	}

	/*-
	 * /getAudioFocus()
	 * 
	 * Gets the audio focus synchronously.
	 * 
	 * @see OnAudioFocusChangeListener
	 */
	public boolean getAudioFocus() {
		boolean bIsFocused = true;
		// Stores the AudioManager in the field, which requestAudioFocus and abandonAudioFocus then
		// reuse, so this must be called before them.
		this.audioManager = (AudioManager) this.context
				.getSystemService(Context.AUDIO_SERVICE);

		// AUDIOFOCUS_GAIN asks for lasting focus on the music stream; any result other than
		// GRANTED yields false.
		if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != this.audioManager
				.requestAudioFocus(this,
				AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN)) {
			bIsFocused = false;

			if (IS_DEBUG) {
				Log.d(Audio_TAG, "Can't get audio focus !!");
			}
		}
		return bIsFocused;
	}

	void disableDTSEffect() {
		android.media.AudioManager audiomanager = ((android.media.AudioManager) context
				.getSystemService("audio"));
		// Queries the vendor parameter and writes the off value only when the reply starts with
		// the enabled form; a null or empty reply leaves the setting alone.
		String initStatus = audiomanager.getParameters("srs_cfg:trumedia_enable");
		if (initStatus != null && !initStatus.isEmpty()
				&& initStatus.startsWith("srs_cfg:trumedia_enable=1")) {

			((android.media.AudioManager) context
					.getSystemService("audio"))
					.setParameters("srs_cfg:trumedia_enable=0");
		}

	}
	void disableDolbyPlusEffect() {
		// The returned support flag is ignored; the disabling happens in the dolbyListener
		// callback once the client connects.
		isSupportDolbyPlus();
	}
	
	void disableDolbyEffect() {
		// The support flag is ignored; DsClientWrapper switches the effect off and unbinds when
		// the service connects.
		isSupportDolby();
	}

	void disableHiFiEffect() {
		android.media.AudioManager audiomanager = ((android.media.AudioManager) context
				.getSystemService("audio"));
		String initStatus = audiomanager.getParameters("hifi_mode");
		if (initStatus != null && !initStatus.isEmpty()
				&& initStatus.startsWith("hifi_mode=1")) {

			((android.media.AudioManager) context
					.getSystemService("audio")).setParameters("hifi_mode=0");
		}
	}

	void disableAudioEffect() {
		// Broadcasts the standard close-session intent for the player's audio session and this
		// package, then a second broadcast carrying GLOBAL_ENABLED=false. player must already
		// exist, which is why the constructors create it first.
		android.content.Intent intentdisableaudioeffectsession = new android.content.Intent(
				"android.media.action.CLOSE_AUDIO_EFFECT_CONTROL_SESSION");
		intentdisableaudioeffectsession.putExtra(
				"android.media.extra.AUDIO_SESSION", player.getAudioSessionId());
		intentdisableaudioeffectsession.putExtra(
				"android.media.extra.PACKAGE_NAME", context.getPackageName());
		context.sendBroadcast(intentdisableaudioeffectsession);
		android.content.Intent sonicintent = new android.content.Intent(
				"AudioEffect.ACTION_SET_PARAM");
		sonicintent.putExtra("AudioEffect.EXTRA_PARAM", "GLOBAL_ENABLED");
		sonicintent.putExtra("AudioEffect.EXTRA_VALUE", false);
		context.sendBroadcast(sonicintent);
	}

	void disableDiracEffect() {
		String initStatus = ((android.media.AudioManager) context
				.getSystemService("audio"))
				.getParameters("dirac_enabled");
		if (initStatus != null && !initStatus.isEmpty()
				&& initStatus.startsWith("dirac_enabled=1")) {

			((android.media.AudioManager) context
					.getSystemService("audio"))
					.setParameters("dirac_enabled=0");
		}

		// The same check and reset is repeated for the shorter dirac key.
		initStatus = ((android.media.AudioManager) context
				.getSystemService("audio")).getParameters("dirac");
		if (initStatus != null && !initStatus.isEmpty()
				&& initStatus.startsWith("dirac=1")) {

			((android.media.AudioManager) context
					.getSystemService("audio")).setParameters("dirac=0");
		}

		// isSupportDirac also creates the DiracSound object and caches its methods; getMusic
		// returns 0 if the call fails, so only a reported 1 is reset to 0.
		if(isSupportDirac()) {
			int music = getMusic();
			if(music == 1) {
				setMusic(0);
			}
		}
	}

	void disableSoundEffect() {
		// Runs each vendor step in turn; the two Dolby steps only start asynchronous work here and
		// finish in their connect callbacks.
		disableDTSEffect();
		disableDiracEffect();
		disableAudioEffect();
		disableHiFiEffect();
		disableDolbyEffect();
		disableDolbyPlusEffect();
	}

	void setDMusic(boolean z) {
		try {
			// dbSet and dbS come from isSupportDolby; if that lookup failed the invoke throws and
			// is only logged.
			dbSet.invoke(dbS, z);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean getDMusic() {
		boolean b = false;
		try {
			// Returns false both when DS is off and when the reflective call fails.
			b = (Boolean) dbGet.invoke(dbS, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	void release() {
		try {
			// Releases the DiracSound instance created in isSupportDirac; audioStop calls this
			// only when acQ is set.
			acR.invoke(acQ);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void setMusic(int n) {
		try {
			// The int is boxed into an Object array to match the single int parameter resolved for
			// setMusic.
			Object[] args = new Object[1];
			args[0] = n;
			acSet.invoke(acQ, args);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	int getMusic() {
		int n = 0;
		try {
			// Failure leaves n at 0, which disableDiracEffect treats as already off.
			n = (Integer) acGet.invoke(acQ);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	/*-
	 * /initRecord()
	 * 
	 * Initiates <code>recorder</code>.
	 */
	private void initRecord(AudioParam param) throws Exception {
		// A null param selects the MainRecorder default constructor; init receives param either
		// way, and a false result becomes an Exception that aborts the constructor.
		if (param == null) {
			recorder = new MainRecorder(this, context);
		} else {
			recorder = new MainRecorder(this, context, param);
		}

		if (recorder.init(param)) {
			if (IS_DEBUG)
				Log.d(Audio_TAG, "Recorder init. ok !");
		} else {
			throw new Exception("Init record error！");
		}
	}

	public void pauseListenHeadset() {
		try {
			// unregisterReceiver throws when the receiver is not registered; that is caught and
			// only logged, so repeated calls just log.
			if (headRec != null)
				this.context.unregisterReceiver(headRec);
		} catch (Exception e) {
			e.printStackTrace();
			if (IS_DEBUG)
				Log.w(Audio_TAG, "Headset listener is null or didn't enable.");
		}
	}

	public void resumeListenHeadset() {
		// Unregistering first keeps at most one HeadsetIntentReceiver registered when this is
		// called repeatedly.
		pauseListenHeadset();
		headRec = new HeadsetIntentReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		context.registerReceiver(headRec, filter);
	}

	private boolean isSupportDirac() {
		boolean isSuppertDirac = true;
		try {
			// The class lookup fails on devices without DiracSound, which makes the result false;
			// on success the instance and its release, setMusic and getMusic handles are cached
			// for later calls.
			Class<?> clz = Class.forName("android.media.audiofx.DiracSound");
			Constructor<?> ctc = clz
					.getConstructor(new Class[] { Integer.TYPE, Integer.TYPE });
			acQ = ctc.newInstance(new Object[] { 0, 0 });
			acR = clz.getMethod("release");
			acSet = clz.getMethod("setMusic", Integer.TYPE);
			acGet = clz.getMethod("getMusic");

		} catch (Exception e) {
			isSuppertDirac = false;
			e.printStackTrace();
		}
		
		return isSuppertDirac;
	}
	
	private boolean isSupportDolby() {

		boolean isSupportDbl = true;
		try {
			// Loads DsClient reflectively, registers DsClientWrapper as its event listener and
			// binds the service with the stored context; any missing class or method makes the
			// result false.
			Class<?> clz = Class.forName("android.dolby.DsClient");
			dbS = clz.newInstance();
			dbListener = clz.getDeclaredMethod("setEventListener",
					Class.forName("android.dolby.IDsClientEvents"));
			DsClientWrapper dsClientWrapper = new DsClientWrapper();
			dbListener.invoke(dbS, dsClientWrapper);
			dbBind = clz.getDeclaredMethod("bindDsService", Context.class);
			dbBind.invoke(dbS, context);

			// These handles are looked up after binding and are used later by the wrapper's
			// connect callback and by unBindDsService.
			dbUnBind = clz.getDeclaredMethod("unBindDsService",
					Context.class);

			dbGet = clz.getDeclaredMethod("getDsOn", null);
			dbSet = clz.getDeclaredMethod("setDsOn", boolean.class);

		} catch (Exception e) {
			isSupportDbl = false;
			e.printStackTrace();
		}
		
		return isSupportDbl;
	}

	private boolean isSupportDolbyPlus() {

		boolean isSupportDbl = false;
		
		// DolbyAudioProcessing is only requested on API 14 and later; below that the method
		// returns false without touching mDolbyAudioProcessing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				mDolbyAudioProcessing = DolbyAudioProcessing
						.getDolbyAudioProcessing(context,
								DolbyAudioProcessing.PROFILE.MOVIE, dolbyListener);
					// True means the client object was obtained; disabling happens later in
					// dolbyListener when it connects.
					isSupportDbl = true;
			} catch (Exception e) {
				isSupportDbl = false;
				e.printStackTrace();
			}
		}
		
		return isSupportDbl;
	}
	
	void unBindDsService() {
		try {
			// dbUnBind is nulled after the attempt, so later calls do nothing; if invoke throws,
			// the field keeps its value.
			if (dbUnBind != null) {
				dbUnBind.invoke(dbS, context);
			}
			dbUnBind = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Receives DsClient events after isSupportDolby registers it; only onClientConnected acts, the
	 * rest just log.
	 */
	class DsClientWrapper implements IDsClientEvents {

		public void onClientConnected() {
			Log.d("dolby_client", "onClientConnected");
			// Turns DS off if it reports on, then unbinds, so the client is used for this single
			// check.
			if (getDMusic()) {
				Log.d("dolby_client", "DMusic On!!!!");
				setDMusic(false);
			}
			unBindDsService();
		}

		public void onClientDisconnected() {
			Log.d("dolby_client", "onClientDisconnected");
		}

		public void onDsOn(boolean on) {
			Log.d("dolby_client", "onDsOn");
		}

		public void onEqSettingsChanged(int presetNumber, int band) {
			Log.d("dolby_client", "onEqSettingsChanged");
		}

		public void onProfileNameChanged(int sysProfile, String name) {
			Log.d("dolby_client", "onProfileNameChanged");
		}

		public void onProfileSelected(int profileNumber) {
			Log.d("dolby_client", "onProfileSelected");
		}

		public void onProfileSettingsChanged(int profileNumber) {
			Log.d("dolby_client", "onProfileSettingsChanged");
		}

	}

	/* -------------------------------------------------- */
	/* .......... Interface APIs starts here. ............ */
	/* -------------------------------------------------- */
	/*
	 ** 
	 * Constructs the audio playback/record instances with a default
	 * audio parameter.
	 * 
	 * @param context
	 *            The application context
	 * @param listenHeadset
	 *            Whether to listen for headset plug events
	 */
	public AudioLib(Context context, boolean listenHeadset) throws Exception {
		// The player is created first and chained through setNextListener, since
		// disableSoundEffect reads its audio session id.
		setNextListener(player = new MainPlayer());
		// The current level must be saved before adjustVolume raises it to the maximum, because
		// audioStop restores oldVolume.
		oldVolume = getCurrentVolume(context);
		if (IS_DEBUG) {
			Log.d(Audio_TAG, "OldVolume=" + oldVolume);
		}
		adjustVolume(context, true);
		// context is set only after adjustVolume, which uses the parameter; the field must be set
		// before headset listening, effect disabling and recorder setup, which all read it.
		this.context = context;
		mHandler = new AudioHandler(context.getMainLooper());
		this.listenHeadset = listenHeadset;
		if (this.listenHeadset) {
			resumeListenHeadset();
		}
		
        disableSoundEffect();
		// Recorder setup comes last and throws if MainRecorder.init fails, by which point the
		// volume has already been raised.
		initRecord(null);
	
	}

	/*-
	 * /AudioLib() 
	 * 
	 * Constructs the audio playback/record instances with the given
	 * audio parameter.
	 * 
	 * @param context
	 * The application context
	 * @param listenHeadset
	 * Whether to listen for headset plug events
	 * @param param
	 * The audio parameter
	 */
	public AudioLib(Context context, boolean listenHeadset, AudioParam param) throws Exception {
		// Rejects null before any volume change; the two-argument constructor covers the default
		// parameters.
		if(param == null)
			throw new Exception("null AudioParam");
		
		// sample_rate and issound_effect from param configure the player; the same param later
		// goes to initRecord.
		setNextListener(player = new MainPlayer(param.sample_rate, param.issound_effect));
		oldVolume = getCurrentVolume(context);
		if (IS_DEBUG) {
			Log.d(Audio_TAG, "OldVolume=" + oldVolume);
		}
		adjustVolume(context, true);
		this.context = context;
		mHandler = new AudioHandler(context.getMainLooper());
		this.listenHeadset = listenHeadset;
		if (this.listenHeadset) {
			resumeListenHeadset();
		}
		
        disableSoundEffect();
		initRecord(param);
	}

	/*-
	 * /requestAudioFocus()
	 * 
	 * Gets audio focus.
	 * 
	 * @return boolean TRUE if success
	 */
	public boolean requestAudioFocus() {
		boolean bIsFocused = true;
		try {
			// this.audioManager is assigned only in getAudioFocus; before that the call throws,
			// which is caught and reported as false.
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED != this.audioManager
					.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN)) {
				bIsFocused = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bIsFocused = false;
		}

		return bIsFocused;
	}

	/*-
	 * /audioStart()
	 * 
	 * Starts recording.
	 * 
	 * @return boolean TRUE if success
	 */
	public boolean audioStart() {
		boolean bSuccess = false;

		// Returns true whenever a recorder exists, without checking the outcome of startRecord.
		if (this.recorder != null) {
			bSuccess = true;

			recorder.startRecord();
		}

		return bSuccess;
	}

	/*-
	 * /audioStop()
	 * 
	 * Stops playback and recording and restores the original volume.
	 */
	public void audioStop() {
		try {
			// Only the first call stops playback and recording; nulling player makes later calls
			// skip this block, and afterwards setSyncMode does nothing and the cmd* methods have
			// no player.
			if (player != null)
			{
				player.stopPlay();
				recorder.stopRecord();
				player = null;
			}
			if (mListener != null) {
				mListener.onAudioConnectState(">>>>>>Not connected ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The last registered headset receiver, if any, is unregistered here. If
		// pauseListenHeadset() already removed it, the exception is caught.
		if (headRec != null) {
			try {
				context.unregisterReceiver(headRec);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Restores the level saved at construction, whether or not the player block ran.
		adjustVolume(context, false);

		// acQ is non-null only when isSupportDirac created a DiracSound instance.
		if(acQ != null)
			release();
		if (IS_DEBUG) {
			Log.d(Audio_TAG, "restore to OldVolume=" + oldVolume);
		}
	}

	/*-
	 * /abandonAudioFocus()
	 * 
	 * To release audio focus.
	 * 
	 * @return TRUE if success.
	 */
	public boolean abandonAudioFocus() {
		boolean bSuccess = false;

		try {
			// Uses the AudioManager stored by getAudioFocus; without it the call throws, which is
			// caught and gives false.
			if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager
					.abandonAudioFocus(this))
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bSuccess;
	}

	/*-
	 * /onAudioFocusChange()
	 * 
	 * Callback method.
	 * 
	 * @param paramInt
	 * @see OnAudioFocusChangeListener
	 */
	public void onAudioFocusChange(int paramInt) {
		// Every focus change is accepted without action; playback continues regardless.
		switch (paramInt) {
		case AudioManager.AUDIOFOCUS_GAIN:

			break;
		case AudioManager.AUDIOFOCUS_LOSS:

			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			break;
		}

	}

	/*-
	 * /getSyncMode()
	 * 
	 * To get recorder sync characteristics.
	 * 
	 * @return String of bit mode.
	 * @see MainRecorder
	 */
	public String getSyncMode() throws IllegalStateException {
		String sResult = null;
		
		// Reports the recorder's bit mode, which setSyncMode sets to "01" or "10" rather than to a
		// SYNC_MODE_* code.
		if (recorder != null) {
			sResult = recorder.getBitMode();
		} else
			throw new IllegalStateException(
					"JsLib recorder is null, you should call initRecord() at first.");
		
		return sResult;
	}

	/*-
	 * /setSyncMode()
	 * 
	 * Sets the bit mode and half-bit timings of recorder and player.
	 * 
	 * @param syncMode
	 * Mode of sync.
	 */
	final void setSyncMode(String syncMode) throws IllegalStateException {
		// With no player the call returns silently; with a player but no recorder it throws. The
		// mode is matched by reference, so only the SYNC_MODE_* constants themselves select a
		// branch and any other string changes nothing.
		if (player != null) {
			if (recorder != null) {

				// In each rate the recorder's half-bit input time is half the player's output
				// time: high uses 5 and 10, medium 10 and 20, low 20 and 40. Positive modes set
				// bit mode "01" and negative modes "10".
				if (syncMode == SYNC_MODE_HIGH_RATE_POSITIVE) {
					recorder.setBitMode("01");
					recorder.setHalfBitTimein(5);
					player.setHalfBitTimeOut(10);
					if (IS_DEBUG) {
						Log.d(Audio_TAG,
								"recorder.setBitMode(MainRecorder.SYNC_MODE_POSITIVE)");
						Log.d(Audio_TAG,
								"recorder.setHalfBitTimein(5)");
						Log.d(Audio_TAG,
								"player.setHalfBitTimeOut(10)");
					}
				} else if (syncMode == SYNC_MODE_HIGH_RATE_NEGATIVE) {
					recorder.setBitMode("10");
					recorder.setHalfBitTimein(5);
					player.setHalfBitTimeOut(10);
					if (IS_DEBUG) {
						Log.d(Audio_TAG,
								"recorder.setBitMode(MainRecorder.SYNC_MODE_NEGATIVE)");
						Log.d(Audio_TAG,
								"recorder.setHalfBitTimein(5)");
						Log.d(Audio_TAG,
								"player.setHalfBitTimeOut(10)");
					}
				} else if (syncMode == SYNC_MODE_MEDIUM_RATE_POSITIVE) {
					recorder.setBitMode("01");
					recorder.setHalfBitTimein(10);
					player.setHalfBitTimeOut(20);
					if (IS_DEBUG) {
						Log.d(Audio_TAG,
								"recorder.setBitMode(MainRecorder.SYNC_MODE_POSITIVE)");
						Log.d(Audio_TAG,
								"recorder.setHalfBitTimein(10)");
						Log.d(Audio_TAG,
								"player.setHalfBitTimeOut(20)");
					}
				} else if (syncMode == SYNC_MODE_MEDIUM_RATE_NEGATIVE) {
					recorder.setBitMode("10");
					recorder.setHalfBitTimein(10);
					player.setHalfBitTimeOut(20);
					if (IS_DEBUG) {
						Log.d(Audio_TAG,
								"recorder.setBitMode(MainRecorder.SYNC_MODE_NEGATIVE)");
						Log.d(Audio_TAG,
								"recorder.setHalfBitTimein(10)");
						Log.d(Audio_TAG,
								"player.setHalfBitTimeOut(20)");
					}
				} else if (syncMode == SYNC_MODE_LOW_RATE_POSITIVE) {
					recorder.setBitMode("01");
					recorder.setHalfBitTimein(20);
					player.setHalfBitTimeOut(40);
					if (IS_DEBUG) {
						Log.d(Audio_TAG,
								"recorder.setBitMode(MainRecorder.SYNC_MODE_POSITIVE)");
						Log.d(Audio_TAG,
								"recorder.setHalfBitTimein(20)");
						Log.d(Audio_TAG,
								"player.setHalfBitTimeOut(40)");
					}
				} else if (syncMode == SYNC_MODE_LOW_RATE_NEGATIVE) {
					recorder.setBitMode("10");
					recorder.setHalfBitTimein(20);
					player.setHalfBitTimeOut(40);
					if (IS_DEBUG) {
						Log.d(Audio_TAG,
								"recorder.setBitMode(MainRecorder.SYNC_MODE_NEGATIVE)");
						Log.d(Audio_TAG,
								"recorder.setHalfBitTimein(20)");
						Log.d(Audio_TAG,
								"player.setHalfBitTimeOut(40)");
					}
				}

			} else
				throw new IllegalStateException(
						"JsLib recorder is null, you should call initRecord() at first.");
		}
	}

	/*-
	 * /getSyncCount()
	 * 
	 * To get recorder sync characteristics.
	 * 
	 * @return the sync count.
	 * @see MainRecorder
	 */
	public int getSyncCount() {
		int iResult = 0;
		
		if (recorder != null)
			iResult = recorder.getSyncCount();
		else
			throw new IllegalStateException(
					"JsLib recorder is null, you should call initRecord() at first.");
			
		return iResult;
	}

	/*-
	 * /setSyncCount()
	 * 
	 * Setup sync count before recording starts.
	 */
	public int setSyncCount(int iSync) {
		if (recorder != null) {
			// Values outside 40 to 80 fall back to 80, not to the nearest bound: 30 and 100 both
			// give 80, while 60 is kept. The value applied is returned.
			if (iSync > 80 || iSync < 40)
				iSync = 80;
			recorder.setSyncCount(iSync);
		} else
			throw new IllegalStateException(
					"JsLib recorder is null, you should call initRecord() at first.");

		return iSync;
	}

	public int getCommandLength() {
		// Reports the chunk length plus 12; with the default 54 this is 66.
		return MAX_COMMAND_LENGTH + 12;
	}

	public int setCommandLength(int iSync) {
		// Values outside 6 to 32 become 32. The chunk length is twice the value minus 10, so 32
		// gives 54, the default, 20 gives 30 and 6 gives 2; getCommandLength then reports 66, 42
		// or 14.
		if (iSync > 32 || iSync < 6)
			iSync = 32;
		MAX_COMMAND_LENGTH = iSync * 2 - 10;

		return iSync;
	}
	
	/*-
	 * /startTracking(),/stopTracking()
	 * 
	 * Enable/Disable tracking of the recorder's V range.
	 */
	public void startTracking() {
		// Like the other recorder accessors, this throws IllegalStateException when no recorder
		// exists.
		if (recorder != null)
			recorder.setTracking(true);
		else
			throw new IllegalStateException(
					"JsLib recorder is null, you should call initRecord() at first.");
	}

	/*-
	 * /startTracking(),/stopTracking()
	 * 
	 * Enable/Disable tracking of the recorder's V range.
	 */
	public void stopTracking() {
		if (recorder != null)
			recorder.setTracking(false);
		else
			throw new IllegalStateException(
					"JsLib recorder is null, you should call initRecord() at first.");
	}

	/*-
	 * /getRecorderVRange()
	 * 
	 * To get recorder's V range.
	 * 
	 * @return short value of max range.
	 */
	public short getRecorderVRange() {
		short sResult = 0;
		
		if (recorder != null) {
			sResult = recorder.getVRange();
		} else
			throw new IllegalStateException(
					"JsLib recorder is null, you should call initRecord() at first.");

		return sResult;
	}

	/*-
	 * /setRecorderVRange()
	 * 
	 * To set recorder's V range.
	 */
	public void setRecorderVRange(short m_vRange) {
		if (recorder != null) {
			recorder.setVRange(m_vRange);
		} else
			throw new IllegalStateException(
					"JsLib recorder is null, you should call initRecord() at first.");
	}

	/* Override CommonLib Methods */
	@Override
	public void onDataReceived() {

		// Fetches the decoded reply from the recorder through getCommand.
		String content = getCommand();

		if (IS_DEBUG)
			Log.d(Audio_TAG, "Command received, length=" + content.length());

		// When the pending action is the init entry's tag, the reply is compared to that entry's
		// expected text; a mismatch is dropped and not passed to CommonLib, so the init thread
		// keeps retrying.
		if (Commands.COPMMANDS[0].split(";")[2].equals(currentAction)) {
			if (Commands.COPMMANDS[0].split(";")[1].equals(content)) {

				// s_init is volatile, so the init thread, polling between attempts, sees the
				// success.
				s_init = true;

				if (mListener != null) {
					mListener.onAudioConnectState("Initial Success");
				}

				// Clearing init_isRunning ends the thread's loops; its final step then skips
				// MSG_FAIL_INIT because s_init is true.
				init_isRunning = false;
				clearAll();
			}
		} else {
			super.onDataReceived();
		}
	}

	public boolean isStreamMode() {
		// Always false for this audio transport.
		return false;
	}

	public void cmdInitial() 
	{
		// A second call while a handshake runs is ignored; init_isRunning is set before the worker
		// starts, so back-to-back calls from one thread start only one worker.
		if(!init_isRunning)
		{
			mHandler.obtainMessage(MSG_START_INIT).sendToTarget();
			
			init_isRunning = true;

			s_init = false;

			new Thread() {

				public void run() {
					// The first attempt starts one second after the call.
					SystemClock.sleep(1000);

					// MSG_SYNC_MODE is static, so it records the last mode tried across all
					// instances.
					MSG_SYNC_MODE = MSG_MODE_HIGH_RATE_POSITIVE;
					setSyncMode(SYNC_MODE_HIGH_RATE_POSITIVE);
					// The message what values 1 to 4 equal the MSG_MODE_* constants, so the
					// handler reports each mode as it starts.
					mHandler.obtainMessage(1).sendToTarget();

					// Try each sync mode in turn, up to three attempts per mode.
					int Processing_mode = 1;
					// Modes 1 to 4 are tried with three attempts each and a 2 s wait after each
					// send: at most 12 sends and about 25 s including the initial second. The
					// low-rate modes are not part of this cycle.
					while (Processing_mode < 5 & init_isRunning) {

						int retry = 1;
						while (retry < 4 & init_isRunning) {
							try {
								if (!s_init) {

									// Buffers are cleared and the init tag set again before each
									// send, so an earlier partial reply is discarded.
									clearAll();
									currentAction = Commands.COPMMANDS[0]
											.split(";")[2];
									setCurrentAction(currentAction);
									player.play(
											Commands.COPMMANDS[0].split(";")[0],
											false);
								}
								// Checked again after the send because the reply may already have
								// set s_init while play ran.
								if (!s_init) {
									sleep(2000);
								} else
									break;

							} catch (Exception e) {
								// Only a TimeoutException moves on to the next retry. Any other
								// exception, including an InterruptedException from the 2 s sleep,
								// returns from run() at once, after clearing init_isRunning and
								// posting MSG_FAIL_INIT.
								if (e instanceof TimeoutException) {
									// On the last attempt of the last mode a timeout leaves the
									// inner loop at once; otherwise a 50 ms pause precedes the
									// next attempt.
									if (Processing_mode == 4 && retry == 3) {
										break;
									}
									try {
										sleep(50);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								} else {
									init_isRunning = false;
									mHandler.obtainMessage(MSG_FAIL_INIT).sendToTarget();
									return;
								}

							}
							retry++;
						}

						// Success in any attempt skips the remaining modes.
						if (s_init)
							break;

						// Reaching mode 5 sets no mode, so the outer loop ends with the fourth
						// mode as the last tried. retry, normally 4 here, is attached as obj to
						// the messages for modes 2 and 3.
						Processing_mode++;
						if (2 == Processing_mode) {
							MSG_SYNC_MODE = MSG_MODE_HIGH_RATE_NEGATIVE;
							setSyncMode(SYNC_MODE_HIGH_RATE_NEGATIVE);
							mHandler.obtainMessage(2, retry).sendToTarget();
						} else if (3 == Processing_mode) {
							MSG_SYNC_MODE = MSG_MODE_MEDIUM_RATE_POSITIVE;
							setSyncMode(SYNC_MODE_MEDIUM_RATE_POSITIVE);
							mHandler.obtainMessage(3, retry).sendToTarget();
						} else if (4 == Processing_mode) {
							MSG_SYNC_MODE = MSG_MODE_MEDIUM_RATE_NEGATIVE;
							setSyncMode(SYNC_MODE_MEDIUM_RATE_NEGATIVE);
							mHandler.obtainMessage(4).sendToTarget();
						} 
					}

					// Reached when the modes run out, after success, or after an unplug cleared
					// the flag; only a false s_init posts MSG_FAIL_INIT.
					init_isRunning = false;
					
					if (!s_init)
						mHandler.obtainMessage(MSG_FAIL_INIT).sendToTarget();
				}
			}.start();
		}
		
}

	public void cmdGetTerminalVersion() {

		// Every single-part command follows this pattern: clear buffers, set the action tag
		// locally for onDataReceived and in CommonLib through setCurrentAction, then play field 0
		// of the entry.
		clearAll();
		currentAction = Commands.COPMMANDS[1].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[1].split(";")[0], true);
	}

	public void cmdGetTerminalSN() {

		clearAll();
		currentAction = Commands.COPMMANDS[2].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[2].split(";")[0], true);
	}

	public void cmdSetTerminalSN(String text) {

		clearAll();
		currentAction = Commands.COPMMANDS[3].split(";")[2];
		setCurrentAction(currentAction);

		// Field 0 of the entry and text go to Util.splitCommandInLength with MAX_COMMAND_LENGTH as
		// the bound, which setCommandLength changes; the resulting array is played in one call.
		String send[] = Util.splitCommandInLength(
				Commands.COPMMANDS[3].split(";")[0], text, MAX_COMMAND_LENGTH);

		player.play(send);
	}

	public void cmdGiveUpAction() {
		clearAll();
		currentAction = Commands.COPMMANDS[4].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[4].split(";")[0], true);
	}

	public void cmdDetectBattery() {

		clearAll();
		currentAction = Commands.COPMMANDS[5].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[5].split(";")[0], true);
	}

	public void cmdSetSleepTimer(String text) {

		clearAll();
		currentAction = Commands.COPMMANDS[6].split(";")[2];
		setCurrentAction(currentAction);

		// replaceAll treats "TT" as a pattern and text as a replacement string, so a "$" or
		// backslash in text is interpreted rather than copied.
		String command = Commands.COPMMANDS[6].split(";")[0].replaceAll("TT",
				text);

		player.play(command, true);
	}

	public void cmdICCStatus() {
		clearAll();
		currentAction = Commands.COPMMANDS[7].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[7].split(";")[0], true);
	}

	public void cmdICCPowerOn() {

		clearAll();
		currentAction = Commands.COPMMANDS[8].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[8].split(";")[0], true);
	}

	public void cmdICCPowerOff() {

		clearAll();
		currentAction = Commands.COPMMANDS[9].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[9].split(";")[0], true);
	}

	public void cmdICCAccess(String text) {
		clearAll();
		currentAction = Commands.COPMMANDS[10].split(";")[2];
		setCurrentAction(currentAction);

		String send[] = Util.splitCommandInLength(
				Commands.COPMMANDS[10].split(";")[0], text, MAX_COMMAND_LENGTH);
		player.play(send);
	}

	public void cmdGetMagCard() {
		clearAll();
		currentAction = Commands.COPMMANDS[11].split(";")[2];
		setCurrentAction(currentAction);

		player.play(Commands.COPMMANDS[11].split(";")[0], true);
	}

	public void cmdGetTrackData(String text) {
		clearAll();
		currentAction = Commands.COPMMANDS[12].split(";")[2];
		setCurrentAction(currentAction);

		String send[] = Util.splitCommandInLength(
				Commands.COPMMANDS[12].split(";")[0], text, MAX_COMMAND_LENGTH);
		player.play(send);
	}

	public void cmdGetEncData(String text) {
		clearAll();
		currentAction = Commands.COPMMANDS[13].split(";")[2];
		setCurrentAction(currentAction);

		String send[] = Util.splitCommandInLength(
				Commands.COPMMANDS[13].split(";")[0], text, MAX_COMMAND_LENGTH);
		player.play(send);
	}

	public void cmdSetTransResponse(String tranIndexByte, String appPayLoad) {
		clearAll();

		currentAction = Commands.COPMMANDS[14].split(";")[2];
		setCurrentAction(currentAction);

		// The payload is the fixed prefix, tranIndexByte, the fixed tag, the length field from
		// Util.intToHexForLen, then appPayLoad itself; the whole string is then chunked like the
		// other long commands.
		String payLoad = "8A02" + tranIndexByte + "71"
				+ Util.intToHexForLen(appPayLoad) + appPayLoad;

		String send[] = Util.splitCommandInLength(
				Commands.COPMMANDS[14].split(";")[0], payLoad,
				MAX_COMMAND_LENGTH);
		player.play(send);
	}

	@Override
	public void clearCommand() {

		// The recorder owns the receive buffer; both constructors create it before returning, and
		// these overrides read it without a null check.
		recorder.clearCommand();
	}

	@Override
	public String getCommand() {

		return recorder.getCommand();
	}

	public boolean isIniting() {
		
		// True from cmdInitial until success, failure, exhaustion of the modes, or a headset
		// unplug while a listener is set.
		return init_isRunning;
	}
}
