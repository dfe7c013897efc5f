/*
 * Fixed tables and parsing helpers for a hex-string protocol: request frames in the command table
 * begin with 1B or 2B and responses with 1C or 2C, and each helper reads fixed character positions
 * from a response string. getResponseMessage maps the status code at characters 6–7 through
 * RESPONSE, the ICC and battery helpers map characters 8–9 through their own tables, and
 * getDataParameters returns what lies between the first four bytes and the last byte. Each table
 * row is a "code;message" pair that is split on the semicolon at lookup time.
 */
package zng.sdk.lib.util;

import android.util.Log;

/**
 * Command tools
 */
public class Commands {

    public static final String Commands_TAG = "Commands";
    /**
     * Non-final and set to true, so getResponseMessage and getDataParameters log the input length
     * on every call.
     */
    private static boolean IS_DEBUG = true;
    private static final String RECEIVE_ERROR_TEXT = "Receiver length error";
    /**
     * Response codes and their messages
     * */
    public static final String[] RESPONSE = {"00;PASS", "01;Command error", "02;Parameter error", "03;CRC error", "04;Time out", "05;MagCard not swipe", "06;Passwords not pressed", "0A;Next package", "0B;Re-send package", "0C;Entry sleep mode", "10;Magnetic data error", "11;Can't found RSA key", "12;Smart card removed", "13;Smart card power on error", "14;Smart card APDU error", "15;Smart card power off error", "16;Smart card type not support", "17;Card reader lock", "18;Non encrypt", "19;Encrypt mode error", "20;PSAM power on error", "21;PSAM operation error", "22;Cancel the transaction", "23;Data length error", "24;Data error", "A0;Please insert card or swipe", "A1;Swipe error ,please try again", "A2;Please entry pin", "A3;ACK_ShowUseICCard", "A4;ACK_ShowDemoteTransaction", "A5;ACK_ReadICCard"};
    public static final String[] ICC_STATE_RESPONSE = {"00;Card not insert", "01;Card inserted"};
    /**
     * Covers codes 00–03 and 05; any other code read by getBatteryStatusesponseMessage yields an
     * empty string.
     */
    public static final String[] BATTERY_STATE_RESPONSE = {"00;Empty", "01;1/3", "02;2/3", "03;Full", "05;Charging"};
    /**
     * Command definitions: request;response;name;index
     * */
    public static final String[] COPMMANDS = {
        "AA;AA;Initial;00",
        "1B00022521;1C00NNSW;GetTerminalVersion;01",
        "1B00022524;1C00NNSW;GetTerminalSN;02",
        "1BNDNN2525<DATA>;1C0001001D;SetTerminalSN;03",
        "1B00022527;1C000200001E;GiveUpAction;04",
        "1B0002252B;1C00NNSW;DetectBattery;05",
        "1B0003252CTT;1C0001001D;SetSleepTimer;06",
        "1B00022535;1C00NNSW;ICCStatus;07",
        "1B00022536;1C00NNSW;ICCPowerOn;08",
        "1B00022537;1C0001001D;ICCPowerOff;09",
        "1BNDNN2538<DATA>;1CNDNNSW;ICCAccess;10",
        "1B00021011;1CNDNNSW;GetMagCard;11",
        "1BNDNN5023<DATA>;1CNDNNSW;GetTrackData;12",
        "1BNDNN50A2<DATA>;1CNDNNSW;GetEncData;13",
        "2BNDNN33F1<DATA>;2CNDNNSW;SetTransResponse;14",
        "1BNDNN50A3<DATA>;1C00NNSW;UserDeviceBound;15",
        "1B000250A4;1C0001001D;UserDisconnect;16",
        "1BNDNN5021<DATA>;1CNDNNSW;GetMposTradeData;17",
    };


    public static final String COMMAND_PLEASE_SEND_NEXT = "1B0003252600";
    /**
     * Its status byte 0A sits at characters 6–7, so getResponseMessage maps this response to "Next
     * package".
     */
    public static final String RESPONSE_CAN_SEND_NEXT = "1C00010A17";
    public static void LogCommand(byte[] cmdData) {
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < cmdData.length; i++) {
            stringBuffer.append(String.format("%02x",
                    Byte.valueOf(cmdData[i])));

            if ((i + 1) % 4 == 0) {
                stringBuffer.append(",");
            } else {
                stringBuffer.append(" ");
            }
        }


    }
    /**
     * Get the battery status response message
     */
    public static String getBatteryStatusesponseMessage(String responseMessage) {


        try {
            String result = "";
            String string;
            // Characters 8–9 hold the battery code; e.g. "1C00020003" yields "03" and so "Full".
            // Upper-casing lets lower-case hex match the table.
            string = responseMessage.substring(8, 10).toUpperCase().trim();
            String state;
            for (int i = 0; i < BATTERY_STATE_RESPONSE.length; i++) {
                state = BATTERY_STATE_RESPONSE[i];
                String[] responses = state.split(";");
                if (responses[0].equals(string)) {
                    return responses[1];
                }
            }
            // No row matched, so an empty string is returned.
            return result;
        } catch (IndexOutOfBoundsException e) {
            String response01 = BATTERY_STATE_RESPONSE[1];
            String[] responseMess = response01.split(";");
            return responseMess[1];

        }

    }

    /**
     * Get the ICC status response message
     */
    public static String getICCStatusesponseMessage(String responseMessage) {


        try {
            String result = "";
            String string;
            string = responseMessage.substring(8, 10).toUpperCase().trim();
            String state;
            for (int i = 0; i < ICC_STATE_RESPONSE.length; i++) {
                state = ICC_STATE_RESPONSE[i];
                String[] responses = state.split(";");
                if (responses[0].equals(string)) {
                    return responses[1];
                }
            }
            return result;
        } catch (IndexOutOfBoundsException e) {
            String response01 = ICC_STATE_RESPONSE[0];
            String[] responseMess = response01.split(";");
            return responseMess[1];

        }

    }

    /**
     * Get the message for the response code
     */
    public static String getResponseMessage(String responseMessage) {
        // length() is called before the try, so a null response throws NullPointerException here.
        if (IS_DEBUG) {
            Log.d(Commands_TAG, "ResponseMessage length=" + responseMessage.length());
        }

        try {
            String string;
            // The status code follows the marker byte and two more header bytes; e.g. "1C0001001D"
            // gives "00", mapped to "PASS".
            string = responseMessage.substring(6, 8).toUpperCase().trim();
            String state;
            for (int i = 0; i < RESPONSE.length; i++) {
                state = RESPONSE[i];
                String[] responses = state.split(";");
                if (responses[0].equals(string)) {
                    return responses[1];
                }
            }
            return "";
        } catch (IndexOutOfBoundsException e) {
            String response01 = RESPONSE[1];
            String[] responseMess = response01.split(";");
            return responseMess[1];

        }

    }

    /**
     * Get Data
     */
    public static String getDataParameters(String responseMessage) {
        if (IS_DEBUG) {
            Log.d(Commands_TAG, "Get Data  length=" + responseMessage.length());
        }
        // Drops the four leading bytes (eight hex characters) and the final byte (two characters);
        // e.g. "1C0003002A3B4C" returns "2A3B". Input shorter than ten characters makes substring
        // throw, and nothing here catches it.
        return responseMessage.substring(8, (responseMessage.length()) - 2);
    }


    /**
     * Get CRC error response message
     */
    public static String getCRCErrorMessage() {
        Log.e(Commands_TAG, "jdoe CRC!!!!");
        // Logs at error level unconditionally, then returns the message of RESPONSE[3], "CRC
        // error".
        String responseMessage = RESPONSE[3];
        String[] response = responseMessage.split(";");
        return response[1];
    }

    /**
     * Get receive length error messgae if command is not been correctly received
     */
    public static String getReceiveLengthErrorMessage() {
        return RECEIVE_ERROR_TEXT;
    }


}
