package com.prilalix.adx;

/**
 * One audio-jack reader driver (t26, o13, o14), which QDDrveSo loads by class name through the
 * driver's static getInstance(Context) and then uses only through this type.
 */
public abstract class QDLinkBase {

	/** Lets the driver talk to the reader; stop() makes every command return at once. */
	public abstract void start();

	public abstract void stop();

	public abstract boolean isRuning();

	/** Frees the audio input and output; the next command opens them again. */
	public abstract void release();

	public abstract void setOnRecvDataListener(OnRecvDataListener listener);

	/** The reader's status byte; a negative value means it did not answer. */
	public abstract byte getStatus();

	public abstract int getElectric();

	/** The reader's serial number, as hex text, or null when it did not answer. */
	public abstract String getSID(String param);

	/** Waits for a card swipe and returns its data as hex text, "" when none came. */
	public abstract String getTrackData(long timeout);

	/** The card number inside the track data that getTrackData returned. */
	public abstract String getCardNumber(String trackData, String publicKey, String privateKey);

	/** Has the reader encrypt data (the PIN) and returns the result as hex text. */
	public abstract String getEncData(String data, String money, String serviceCode, String transType);

	public abstract byte[] apduCommand(byte[] cmd, long timeout);

	public abstract int adxApduCommand(byte[] cmd, long timeout, byte[] out);

	public abstract int getApduType();

	public abstract void setApduType(int type);

	public abstract int getRateType();

	public abstract void setRateType(int type);

	/** The jack's state as HeadsetReceiver reports it: 1 a reader, 2 an earphone, 0 or less out. */
	public abstract void setHandsetPlug(int state);

	/** The phone's call state (TelephonyManager.CALL_STATE_*). */
	public abstract void callHandler(int state);

	public abstract void play(String path, int mode);

	public abstract void setBstd(double bstd);

	/** Stops waiting for a card. */
	public boolean endReadCard() {
		return false;
	}
}
