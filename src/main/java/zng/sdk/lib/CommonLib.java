/*
 * Interprets replies from a card-reader board and reports each one to a CommandListener; the cmd*
 * request methods, the raw reply buffer and its clearing are left to subclasses. When data
 * arrives, onDataReceived reads the buffered reply through getCommand and picks a branch by
 * comparing currentAction with the third ';'-separated field of a Commands.COPMMANDS entry. Most
 * branches check the length and CRC before calling the listener. Replies split over several
 * packages collect their data in sb across calls, and NextListener is told when the next package
 * can flow. Set the listeners and the current action before replies arrive.
 */
package zng.sdk.lib;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import zng.sdk.lib.interfaces.CommandListener;
import zng.sdk.lib.interfaces.DataListener;
import zng.sdk.lib.interfaces.NextListener;
import zng.sdk.lib.util.Commands;
import zng.sdk.lib.util.Util;

public abstract class CommonLib implements DataListener {

	/* constants ************************************************************ */
	public final static String CommonLib_TAG = "CommonLib";
	/**
	 * Only gates the Log.d calls; parsing behaves the same either way.
	 */
	private static boolean IS_DEBUG = true;

	/* fields *************************************************************** */
	public Context context = null;
	private StringBuilder command = null;

	/* the action that the board is working on now */
	private String currentAction = "";

	/* StringBuilder to accept the next package */
	private StringBuilder sb = new StringBuilder();
	/**
	 * While this is null, onDataReceived does nothing at all, so the reply buffer is neither read
	 * nor cleared.
	 */
	public CommandListener cmdCall = null;

	/* the listener that tell the board to send next package */
	private NextListener nextCall = null;

	public CommonLib() {
		super();
		command = new StringBuilder();
	}

	@Override
	public void onDataReceived() {
		if (cmdCall != null) {
			String rcv = getCommand();
			if (IS_DEBUG)
				Log.d(CommonLib_TAG, "Command received");
			int dataLength = 0;
			// Each branch splits a COPMMANDS entry on ';' and compares its third field with
			// currentAction. If no entry matches, the reply is left in place and nothing is
			// cleared.
			if (Commands.COPMMANDS[1].split(";")[2].equals(currentAction)) {
				// Get Firmware version
				if (rcv.length() >= 6) {
					// Characters 2 to 5 of the reply are four hex digits giving the data length,
					// and the reply counts as complete at 8 + 2 * length characters. For example,
					// "0003" gives 3, so 14 characters are needed. With fewer than 6 characters
					// nothing happens, and the next call sees the grown buffer.
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						// Whether or not the CRC passes, clearAll runs so the next reply is parsed
						// from an empty buffer.
						if (Util.isCRCCorrect(rcv)) {
							// The version data is turned from hex into ASCII, while the serial
							// number branch below passes its data on as the raw hex string.
							cmdCall.onTerminalVersion(
									Commands.getResponseMessage(rcv),
									Util.hexToASCII(Commands
											.getDataParameters(rcv)));
							clearAll();

						} else {
							cmdCall.onTerminalVersion(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						// In stream mode a short reply is kept so later data can complete it;
						// otherwise it is reported as a length error and dropped.
						if (!isStreamMode()) {
							cmdCall.onTerminalVersion(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[2].split(";")[2]
					.equals(currentAction)) {
				// Get Terminal SN
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							cmdCall.onGetTerminalSN(
									Commands.getResponseMessage(rcv),
									Commands.getDataParameters(rcv));
							clearAll();
						} else {
							cmdCall.onGetTerminalSN(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onGetTerminalSN(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[3].split(";")[2]
					.equals(currentAction)) {
				// Set Terminal SN
				cmdCall.onSetTerminalSN(Commands.getResponseMessage(rcv));
				// Set SN and give up have no length or CRC check; the response message is taken
				// from whatever has been received so far.
				clearAll();
			} else if (Commands.COPMMANDS[4].split(";")[2]
					.equals(currentAction)) {
				// Give up current action
				cmdCall.onGiveUpAction(Commands.getResponseMessage(rcv));
				clearAll();
			} else if (Commands.COPMMANDS[5].split(";")[2]
					.equals(currentAction)) {
				// Detect board battery
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {
						if (Util.isCRCCorrect(rcv)) {
							// The second argument is built by the battery-specific helper instead
							// of the raw data parameters.
							cmdCall.onDetectBattery(
									Commands.getResponseMessage(rcv),
									Commands.getBatteryStatusesponseMessage(rcv));
							clearAll();

						} else {
							cmdCall.onDetectBattery(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}
					} else {
						if (!isStreamMode()) {
							cmdCall.onDetectBattery(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}

				}
			} else if (Commands.COPMMANDS[6].split(";")[2]
					.equals(currentAction)) {
				// Set board sleep timer
				cmdCall.onSetSleepTimer(Commands.getResponseMessage(rcv));
				clearAll();
			} else if (Commands.COPMMANDS[7].split(";")[2]
					.equals(currentAction)) {
				// Get IC card(Contact) Status
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							cmdCall.onICCStatus(
									Commands.getResponseMessage(rcv),
									Commands.getICCStatusesponseMessage(rcv));
							clearAll();

						} else {
							cmdCall.onICCStatus(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onICCStatus(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[8].split(";")[2]
					.equals(currentAction)) {
				// Power on the IC card(Contact)
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							cmdCall.onICCPowerOn(
									Commands.getResponseMessage(rcv),
									Commands.getDataParameters(rcv));
							clearAll();
						} else {
							cmdCall.onICCPowerOn(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onICCPowerOn(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[9].split(";")[2]
					.equals(currentAction)) {
				// Power off the IC card
				cmdCall.onICCPowerOff(Commands.getResponseMessage(rcv));
				clearAll();
			} else if (Commands.COPMMANDS[10].split(";")[2]
					.equals(currentAction)) {
				// ICC access
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							/* check if board have next package to send */
							if (Util.haveNextPackageToSend(rcv)) {
								// This blocks the calling thread for 500 ms before the board is
								// told to send the next package. Only the ICC access branch waits
								// like this.
								SystemClock.sleep(500);
								// nextCall is used here without a null check, so setNextListener
								// must have been called before an ICC access reply arrives.
								nextCall.onBoardReadyReceiveNext();
								clearAll();
							} else {
								if (Util.isPackageFinished(rcv)) {
									// On the last package its data is added to what earlier
									// packages left in sb, and the listener gets the joined
									// string.
									sb.append(Commands.getDataParameters(rcv));
									cmdCall.onICCAccess(
											Commands.getResponseMessage(rcv),
											sb.toString());
									clearAll();
								} else {
									// Data from this package is kept in sb and only the command is
									// cleared. The listener gets the whole data with the last package.
									sb.append(Commands.getDataParameters(rcv));
									nextCall.onSDKReadyReceiveNext();
									cmdCall.onGetNextPackage();
									clearCommand();
								}
							}
						} else {
							cmdCall.onICCAccess(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onICCAccess(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[11].split(";")[2]
					.equals(currentAction)) {
				// Get Mag card data
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							/* check if board have next package to send */
							if (Util.haveNextPackageToSend(rcv)) {
								nextCall.onBoardReadyReceiveNext();
								clearAll();
							} else {
								if (Util.isPackageFinished(rcv)) {
									sb.append(Commands.getDataParameters(rcv));
									cmdCall.onMagCardData(
											Commands.getResponseMessage(rcv),
											sb.toString());
									clearAll();
								} else {
									// This works like ICC access: the data is kept, both listeners
									// are told, and only the command buffer is cleared so the
									// action and sb survive until the next package.
									sb.append(Commands.getDataParameters(rcv));
									nextCall.onSDKReadyReceiveNext();
									cmdCall.onGetNextPackage();
									clearCommand();
								}
							}
						} else {
							cmdCall.onMagCardData(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onMagCardData(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[12].split(";")[2]
					.equals(currentAction)) {
				// Get Track Data
				if (IS_DEBUG)
					Log.d("CardReader", "TrackData received");
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							/* check if board have next package to send */
							if (Util.haveNextPackageToSend(rcv)) {
								nextCall.onBoardReadyReceiveNext();
								clearAll();
							} else {
								if (IS_DEBUG)
									Log.d("CardReader", "TrackData is finiash?????");

								if (Util.isPackageFinished(rcv)) {
									if (IS_DEBUG)
										Log.d("CardReader", "TrackData is finiash!!");
									sb.append(Commands.getDataParameters(rcv));
									cmdCall.onGetTrackData(
											Commands.getResponseMessage(rcv),
											sb.toString());
									clearAll();
								} else {
									if (IS_DEBUG)
										Log.d("CardReader", "TrackData is not finiash....");
									// Unlike ICC access and mag card, no listener is told here.
									// The data is kept and clearCommand alone runs, so the reply
									// is handled when the board's next package arrives.
									sb.append(Commands.getDataParameters(rcv));
									clearCommand();
								}
							}
						} else {
							cmdCall.onGetTrackData(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onGetTrackData(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[13].split(";")[2]
					.equals(currentAction)) {
				// Get encrypted data
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							/* check if board have next package to send */
							if (Util.haveNextPackageToSend(rcv)) {
								nextCall.onBoardReadyReceiveNext();
								clearAll();
							} else {
								if (Util.isPackageFinished(rcv)) {
									sb.append(Commands.getDataParameters(rcv));
									cmdCall.onGetEncData(
											Commands.getResponseMessage(rcv),
											sb.toString());
									clearAll();
								} else {
									// As with track data, a package that is not the last only adds
									// its data to sb and waits, without telling either listener.
									sb.append(Commands.getDataParameters(rcv));
									clearCommand();
								}
							}
						} else {
							cmdCall.onGetEncData(
									Commands.getCRCErrorMessage(), "");
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onGetEncData(
									Commands.getReceiveLengthErrorMessage(), "");
							clearAll();
						}
					}
				}
			} else if (Commands.COPMMANDS[14].split(";")[2]
					.equals(currentAction)) {
				// Set online response message
				if (rcv.length() >= 6) {
					dataLength = Util.hexToInt(rcv.substring(2, 6));
					if (rcv.length() >= 8 + 2 * dataLength) {

						if (Util.isCRCCorrect(rcv)) {
							/* check if board have next package to send */
							if (Util.haveNextPackageToSend(rcv)) {
								nextCall.onBoardReadyReceiveNext();
								clearAll();
							} else {
								if (Util.isPackageFinished(rcv)) {
									// The collected data is appended but never passed on; the
									// listener gets only the response message, and clearAll then
									// discards sb.
									sb.append(Commands.getDataParameters(rcv));
									cmdCall.onSetTransResponse(Commands
											.getResponseMessage(rcv));
									clearAll();
								} else {
									sb.append(Commands.getDataParameters(rcv));
									nextCall.onSDKReadyReceiveNext();
									cmdCall.onGetNextPackage();
									clearCommand();
								}
							}
						} else {
							// This listener takes a single argument, so CRC and length errors are
							// passed as the message with no empty data string.
							cmdCall.onSetTransResponse(Commands.getCRCErrorMessage());
							clearAll();
						}

					} else {
						if (!isStreamMode()) {
							cmdCall.onSetTransResponse(Commands.getReceiveLengthErrorMessage());
							clearAll();
						}
					}
				}
			}
		}
	}

	/* whether a short package may still be followed by more data */
	public abstract boolean isStreamMode();

	/*
	 * clear all temporary variables without clearing current action,which is
	 * needed for next handle process
	 */
	public abstract void clearCommand();

	/* return the command return received from the board */
	public abstract String getCommand();

	/**
	 * Empties the package accumulator and then the subclass's buffers. currentAction is left as
	 * is, so the next reply is still matched against the same action.
	 */
	public void clearAll() {
		sb.delete(0, sb.length());
		clearCommand();
	}

	/**
	 * These requests are implemented by subclasses. Their replies are interpreted only while
	 * currentAction holds the matching COPMMANDS action field.
	 */
	public abstract void cmdGetTerminalVersion();

	public abstract void cmdGetTerminalSN();

	public abstract void cmdSetTerminalSN(String terminalSN);

	public abstract void cmdGiveUpAction();

	public abstract void cmdDetectBattery();

	public abstract void cmdSetSleepTimer(String sleepTime);

	public abstract void cmdICCStatus();

	public abstract void cmdICCPowerOn();

	public abstract void cmdICCPowerOff();

	public abstract void cmdICCAccess(String apdu);

	public abstract void cmdGetMagCard();

	public abstract void cmdGetTrackData(String direction);

	public abstract void cmdGetEncData(String order);

	public abstract void cmdSetTransResponse(String dataLength, String data);

	/**
	 * Replacing the listener affects the next onDataReceived call. Passing null makes incoming
	 * replies go unread.
	 */
	public void setCommandListener(CommandListener cmdCall) {
		this.cmdCall = cmdCall;
	}

	/**
	 * The value must equal the third ';' field of a COPMMANDS entry; any other value makes
	 * onDataReceived ignore replies. It is not reset by clearAll or clearCommand.
	 */
	public void setCurrentAction(String currentAction) {
		this.currentAction = currentAction;
	}

	/**
	 * Needed before multi-package replies arrive: the ICC access, mag card, track data, encrypted
	 * data and online response branches call nextCall directly.
	 */
	public void setNextListener(NextListener nextCall) {
		this.nextCall = nextCall;
	}
}
