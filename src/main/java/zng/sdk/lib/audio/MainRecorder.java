/*
 * Records the microphone on a background thread and turns each buffer of 16-bit samples into a
 * text stream of '0'/'1' half-bits: loud positive samples become 0, loud negative samples become
 * 1, and each run is counted against HALF_BIT_TIME_IN. pushData collects these half-bits, and once
 * the end-bit plus sync-end marker shows up, parseData runs the sync regex, splits the payload
 * into 20-half-bit frames, decodes them through Util and appends hex to the shared command. A
 * main-looper handler then calls the listener. Call order is a constructor, init, then startRecord
 * and stopRecord; setHalfBitTimein and setBitMode shape decoding.
 */
package zng.sdk.lib.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zng.sdk.lib.AudioLib;
import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.model.AudioParam;
import zng.sdk.lib.util.Util;

public class MainRecorder {

	private static boolean IS_DEBUG = false;
	
	private String PATTERN_END = "10(.*?)01111";
	/**
	 * Default sync preamble of repeated "01" followed by PATTERN_END. Group 1 of PATTERN_END
	 * lazily captures everything between the first start bit and the first end bit plus sync end.
	 * setBitMode and setSyncCount rebuild it.
	 */
	private String DATA_PATTERN = "0101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101" + PATTERN_END;
	
	private final int FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
	private final int SOURCE = MediaRecorder.AudioSource.MIC;
	/**
	 * getMinBufferSize returns bytes, but this value is used as a count of shorts for buffers and
	 * read(), so init hands AudioRecord BUFFER_SIZE*2 bytes to hold them.
	 */
	private final int BUFFER_SIZE = AudioRecord.getMinBufferSize(MainPlayer.SAMPLE_RATE, CHANNEL, FORMAT)*5;
	
	private String syncMode = "01";
	public  static final String SYNC_MODE_POSITIVE = "01";
	public  static final String SYNC_MODE_NEGATIVE = "10";
	private final String START_BIT_POSITIVE = "10";
	private final String START_BIT_NEGATIVE = "01";
	private final String END_BIT_POSITIVE = "01";
	private final String END_BIT_NEGATIVE = "10";
	
	private String COMMAND_TEMPLATE_START_BIT = START_BIT_POSITIVE;
	private String COMMAND_TEMPLATE_END_BIT = END_BIT_POSITIVE;
	private final String SYNC_END_POSITIVE = "111";
	private final String SYNC_END_NEGATIVE = "000";
	private String COMMAND_TEMPLATE_SYNC_END = SYNC_END_POSITIVE;
	private int SYNC_COUNT = 80;

	/**
	 * Samples per half-bit. It stays 0 until setHalfBitTimein is called, and the run-length logic
	 * in RecClass depends on it.
	 */
	private int HALF_BIT_TIME_IN = 0;
	
	/**
	 * Samples with absolute value below V_RANG are ignored. TOLERANCE_TIME is the +/- slack, in
	 * samples, for accepting a run cut short by a level change.
	 */
	private short V_RANG = 1500;
	private short V_ZERO = 0;
	private int TOLERANCE_TIME = 2;
	
	/**
	 * Static, so all instances share it, and each constructor replaces it with an empty builder.
	 */
	private static StringBuilder command = null;
	/**
	 * Half-bits waiting for an end marker. Guarded by the instance lock in pushData.
	 */
	private StringBuilder data = new StringBuilder();
	
	private DataListener listener = null;
	private DataReceiveHandler handDataRecv;
	
	private boolean tracking = false;
	
	private AudioRecord recorder = null;
	private RecClass rec = null;
	private short[] buffers = new short[BUFFER_SIZE];
	
	Context context = null;
	
	private File audioFile;
	private File audioFile2;
	private DataOutputStream dos;
	private DataOutputStream dos2;
	
	public static int SAMPLE_RATE = 44100;
	
	public MainRecorder(DataListener listener, Context context){
		this.listener = listener;
		this.context = context;
		command = new StringBuilder();
		Log.e("jdoe", "recode buffer="+BUFFER_SIZE);
		// The handler needs context's main looper, so context must be assigned before this line.
		handDataRecv = new DataReceiveHandler(MainRecorder.this);
		
		if (IS_DEBUG) {
			try {
				// Debug capture: raw samples go here as big-endian shorts via
				// DataOutputStream.writeShort.
				audioFile = File.createTempFile("(1)record_", ".pcm", AudioLib.fpath);
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));	
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("jdoe", "Create debug file fail!!");
			}
		}
	}

	public MainRecorder(DataListener listener, Context context, AudioParam audioParams){
		this.listener = listener;
		this.context = context;
		this.V_RANG = audioParams.v_range;
		this.TOLERANCE_TIME = audioParams.tolerance_time;
		command = new StringBuilder();
		Log.e("jdoe", "recode buffer="+BUFFER_SIZE);
		handDataRecv = new DataReceiveHandler(MainRecorder.this);
		
		if (IS_DEBUG) {
			try {
				audioFile = File.createTempFile("(1)record_", ".pcm", AudioLib.fpath);
				dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(audioFile)));		
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("jdoe", "Create debug file fail!!");
			}
		}
	}
	
	/**
	 * With a null audioParam, V_RANG is chosen by Build.MODEL, otherwise both thresholds come from
	 * audioParam. Returns false if AudioRecord creation throws. Each call creates a fresh
	 * RecClass, which is needed after stopRecord because the old one keeps run false.
	 */
	public boolean init(AudioParam audioParam){
		if (audioParam == null) {
			if (Build.MODEL.equalsIgnoreCase("SHV-E270L") ||
					Build.MODEL.equalsIgnoreCase("SHV-E270K") ||
					Build.MODEL.equalsIgnoreCase("SHV-E270S")) {
				V_RANG = 800;
			}else if (Build.MODEL.equalsIgnoreCase("Hol-T00") ||
					Build.MODEL.equalsIgnoreCase("vivo Y13") ||
					Build.MODEL.equalsIgnoreCase("vivo X3t") ||
					Build.MODEL.equalsIgnoreCase("HUAWEI G630-T00") ||
					Build.MODEL.equalsIgnoreCase("ZTE M901C") ||
					Build.MODEL.equalsIgnoreCase("LNV-Lenovo A380e") ||
					Build.MODEL.equalsIgnoreCase("XM50t")) {
				V_RANG = 800;
			}else if (Build.MODEL.equalsIgnoreCase("IM-A870L")){
				V_RANG = 800;
			}else if (Build.MODEL.equalsIgnoreCase("SM-G900F") ||
					Build.MODEL.equalsIgnoreCase("SM-G900I") ||
					Build.MODEL.equalsIgnoreCase("SM-G900K") ||
					Build.MODEL.equalsIgnoreCase("SM-G900L") ||
					Build.MODEL.equalsIgnoreCase("SM-G900S") ||
					Build.MODEL.equalsIgnoreCase("SM-G900M") ||
					Build.MODEL.equalsIgnoreCase("SM-G900A") ||
					Build.MODEL.equalsIgnoreCase("SM-G900T") ||
					Build.MODEL.equalsIgnoreCase("SM-G900W8") ||
					Build.MODEL.equalsIgnoreCase("LG-F240L")) {
				V_RANG = 800;
			}else if (Build.MODEL.equalsIgnoreCase("SM-N916L")) {
				V_RANG = 800;
			}else if (Build.MODEL.equalsIgnoreCase("SM-P605L") ||
					Build.MODEL.equalsIgnoreCase("SHV-E230L") ||
					Build.MODEL.equalsIgnoreCase("SM-P600")) {
				V_RANG = 3000;
			}else if (Build.MODEL.equalsIgnoreCase("Nexus 4")) {
				// Only the tolerance changes for this model, and V_RANG keeps its current value.
				TOLERANCE_TIME = 1;
			}else {
				V_RANG = 1500;
			}
		}else {
			this.V_RANG = audioParam.v_range;
			this.TOLERANCE_TIME = audioParam.tolerance_time;
		}
		
		//Create recorder
		try{
			recorder = new AudioRecord(SOURCE, MainPlayer.SAMPLE_RATE, CHANNEL, FORMAT, BUFFER_SIZE*2);
			rec = new RecClass();
			return true;
		}catch(Exception e){
			e.printStackTrace();
			// If the constructor itself threw, recorder keeps its earlier value, so this release
			// may throw, and the inner catch absorbs that.
			try{
				recorder.release();
			}catch(Exception e1){
				e1.printStackTrace();
			}
			return false;
		}
	}
	
	public void startRecord(){
		if (rec != null) {
			new Thread(rec).start();
		}
	}
	
	/**
	 * Only clears the flag. The thread finishes its current read, then stops and releases the
	 * recorder.
	 */
	public void stopRecord(){
			rec.setRun(false);
	}
	
	/**
	 * Runs on the recording thread inside pushData's lock. If the regex finds nothing, the input
	 * is dropped by the caller anyway and no notification is sent.
	 */
	private void parseData(String string) {
		Pattern pattern = Pattern.compile(DATA_PATTERN);
		Matcher matcher = pattern.matcher(string);
		// The regex consumed the leading start bit and the trailing end bit, so they are
		// re-attached to restore the first and last frames.
		if (matcher.find()) {
			// Extended pattern
			String parseString = COMMAND_TEMPLATE_START_BIT + matcher.group(1) + COMMAND_TEMPLATE_END_BIT;

			// Split into frames of 20 half-bits, the last one may be shorter
			for (int start = 0; start < parseString.length(); start += 20) {
				// For example, a 45-char parseString gives frames at 0, 20 and 40. The third
				// substring throws, so the fallback yields the 5-char tail.
				int end = start + 20;
				String parseCommand;
				try {
					parseCommand = parseString.substring(start, end);
				} catch (IndexOutOfBoundsException e) {
					parseCommand = parseString.substring(start, parseString.length());
				}
				String sBit;
				try {
					sBit = parseCommand.substring(0, 2);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					// A frame shorter than 2 chars ends parsing; the listener is still notified.
					break;
				}
				String eBit = parseCommand.substring(
						parseCommand.length() - 2, parseCommand.length());
				// A frame decodes only if its own first and last two chars match the mode's start
				// and end bits. Others are skipped silently, and the inner 16 chars go through
				// Manchester and binary-to-hex conversion using syncMode.
				if (COMMAND_TEMPLATE_START_BIT.equals(sBit)
						&& COMMAND_TEMPLATE_END_BIT.equals(eBit)
						&& parseCommand.length() >= 4) {
					String com = parseCommand.substring(2,
							parseCommand.length() - 2);
					try {
						com = Util.binaryToHex(Util.manchesterToBin(com, syncMode));
						command.append(com);
					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
			// Sent once per regex match, even when no frame decoded, and delivered on the main
			// thread.
			handDataRecv.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Called from the recording thread with each buffer's half-bits. Empty strings are ignored.
	 */
	public synchronized void pushData(String sample){
		if (!sample.equals("")) {
			data.append(sample);
			if (IS_DEBUG) {
				if (tracking) {
					Log.d("AudioLib", "Data in queue: " + data.toString());
				}
			}
			// In positive mode this looks for "01111", which is "01" + "111".
			if(data.indexOf(COMMAND_TEMPLATE_END_BIT + COMMAND_TEMPLATE_SYNC_END) != -1){
				parseData(data.toString());
				// The whole buffer is cleared after any parse attempt, so half-bits before the
				// marker that did not match are lost.
				data.delete(0, data.length());
			}
		}
	}
	
	public void setBitMode(String mode){
		syncMode = mode;

		if (SYNC_MODE_POSITIVE.equals(mode)) {
			// +- pattern
			COMMAND_TEMPLATE_START_BIT = START_BIT_POSITIVE;
			COMMAND_TEMPLATE_END_BIT = END_BIT_POSITIVE;
			COMMAND_TEMPLATE_SYNC_END = SYNC_END_POSITIVE;
			PATTERN_END = "10(.*?)01111";
			// Only a temporary value, because setSyncCount below rebuilds DATA_PATTERN from the
			// new PATTERN_END. Any mode other than the two constants leaves the templates
			// unchanged.
			DATA_PATTERN = "";
		}
		if (SYNC_MODE_NEGATIVE.equals(mode)) {
			// -+ pattern
			COMMAND_TEMPLATE_START_BIT = START_BIT_NEGATIVE;
			COMMAND_TEMPLATE_END_BIT = END_BIT_NEGATIVE;
			COMMAND_TEMPLATE_SYNC_END = SYNC_END_NEGATIVE;
			PATTERN_END = "01(.*?)10000";
		}
		
		setSyncCount(SYNC_COUNT);

		// DEBUG
		if (IS_DEBUG) {
			Log.i("AudioLib", "TempStert: " + COMMAND_TEMPLATE_START_BIT);
			Log.i("AudioLib", "TempEnd: " + COMMAND_TEMPLATE_END_BIT);
			Log.i("AudioLib", "TempSyncEnd: " + COMMAND_TEMPLATE_SYNC_END);
			Log.i("AudioLib", "PatternEnd: " + PATTERN_END);
			Log.i("AudioLib", "Pattern: " + DATA_PATTERN);
		}
	}
	
	public void setHalfBitTimein(int halfBit){
		HALF_BIT_TIME_IN = halfBit;
	}
	
	/**
	 * Builds count pairs of the mode's sync symbol before PATTERN_END. For example, count 3 in
	 * positive mode gives "010101" + "10(.*?)01111". An unknown syncMode leaves only PATTERN_END.
	 */
	public void setSyncCount(int count){
		String pattern = "";
		
		if (SYNC_MODE_POSITIVE.equals(syncMode)) {
			// +- pattern
			for (int i = 0; i < count; i++) {
				pattern += "01";
			}
		}
		if (SYNC_MODE_NEGATIVE.equals(syncMode)) {
			// -+ pattern
			for (int i = 0; i < count; i++) {
				pattern += "10";
			}
		}

		DATA_PATTERN = pattern + PATTERN_END;
		SYNC_COUNT = count;
	}
	
	public void setTracking(boolean tracking){
		this.tracking = tracking;
	}
	
	public void setVRange(short range){
		V_RANG = range;
	}
	
	public synchronized void clearCommand(){
		command.delete(0, command.length());
	}
	
	/**
	 * Returns the accumulated hex in upper case. It keeps growing until clearCommand.
	 */
	public synchronized String getCommand(){
		return command.toString().toUpperCase();
	}
	
	public String getBitMode(){
		return syncMode;
	}
	
	public int getSyncCount(){
		return SYNC_COUNT;
	}
	
	public short getVRange(){
		return V_RANG;
	}
	
	public boolean isRecording(){
		return rec != null && rec.isOk() && rec.isRun();
	}
	
	private class RecClass implements Runnable{
		
		boolean ok = false;
		volatile boolean run = true;
		
		public boolean isOk(){
			return ok;
		}
		
		public boolean isRun(){
			return run;
		}
		
		@Override
		public void run() {
			
			if (IS_DEBUG)Log.d("AudioLib", "Recorder starting...");
			
			//Try start recording
			try{
				// ok is true only if startRecording returned without throwing, and isRecording
				// reports it.
				SystemClock.sleep(10);
				recorder.startRecording();
				ok = true;
			}catch(Exception e){
				e.printStackTrace();
				ok = false;
				if (IS_DEBUG)Log.d("AudioLib", "Unable to start recorder !");
			}
			
			if (ok) {
				
				if (IS_DEBUG)Log.d("AudioLib", "Recorder started.");
				
				StringBuilder record = new StringBuilder();

				int logicCount = 0;
				int logic = 0;
				
				while(run){
					Arrays.fill(buffers, (short)0);

					record.delete(0, record.length());
					
					// buffers was zero-filled above. A negative error code from read makes both
					// loops below run zero times.
					int read = recorder.read(buffers, 0, BUFFER_SIZE);
					
					if (IS_DEBUG && dos != null) {	
						for (int i = 0; i < read; i++) {
							try {
								dos.writeShort(buffers[i]);
							} catch (IOException e) {
								Log.e("jdoe", "write dos fail!");
								e.printStackTrace();
								break;
							}
						}
					}
					for(int i = 0; i < read; i++){
						// Only samples above the threshold count; runs of equal level
						// are turned into half-bits
						if ((Math.abs(buffers[i]) >= V_RANG)) {
							int rBit = 0;
							short p = 7000;
							if (buffers[i] <= 0) {
								p = (short)-p;
							}
							if (p >= V_ZERO) {
								rBit = 0;
							} else {
								rBit = 1;
							}
							
							if(rBit != logic){
								// A run cut off early still counts if its length is within
								// tolerance. With HALF_BIT_TIME_IN 8 and TOLERANCE_TIME 2, a run
								// of 7 appends its level at the change. A run of 16 appends twice
								// at count 8 and resets to 0, so the change after it appends
								// nothing. Quiet samples neither extend nor break a run.
								if (logicCount >= HALF_BIT_TIME_IN - TOLERANCE_TIME && logicCount <= HALF_BIT_TIME_IN + TOLERANCE_TIME) {
									record.append(logic);
								}

								logicCount = 1;
								logic = rBit;
							}else{
								logicCount ++;
								if(logicCount == HALF_BIT_TIME_IN){
									record.append(rBit);
									logicCount = 0;
								}
								
							}
						}
					}

					if(record.length() > 0){
						pushData(record.toString());
					}
				}
			
				//release recorder
				if(recorder != null){
					// Releasing here means init must run again before another startRecord.
					recorder.stop();
					recorder.release();
					recorder = null;
				}
				
				if (IS_DEBUG && dos != null) {
					try {
						dos.close();
					} catch (IOException e) {
						Log.e("jdoe", "debug file close fail!");
						e.printStackTrace();
					}
				}
			}
		}
		
		public void setRun(boolean run){
			this.run = run;
		}
	}
	
	/**
	 * Holds the recorder only weakly and forwards every message to listener.onDataReceived on the
	 * main looper.
	 */
	static class DataReceiveHandler extends Handler {
		WeakReference<MainRecorder> mainAct;
		DataReceiveHandler(MainRecorder activity){
			super(activity.context.getMainLooper());
			mainAct = new WeakReference<MainRecorder>(activity);
		}
		
		@Override
		public void handleMessage(Message msg){
			mainAct.get().listener.onDataReceived();
		}
	}

}
