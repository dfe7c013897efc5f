/*
 * Converts between the text, hex, binary, byte and number forms used to build and check command
 * strings, and turns bit strings into Manchester pairs and 16-bit square-wave sample buffers. Hex
 * strings are handled as two characters per byte throughout, so the checksum, split and conversion
 * helpers expect even-length input. Commands are checked by adding a byte sum or a byte XOR, and
 * long payloads are split into numbered packets. Bits become Manchester pairs, get sync framing,
 * and are stretched into fixed-length runs of samples. All methods are static and share only the
 * constants and the logging switch.
 */
package zng.sdk.lib.util;

import android.util.Log;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {


	/**
	 * Log tag shared by every debug message in this class.
	 */
	public static final String Util_TAG = "Util";
	/**
	 * Manchester pair for a 0 bit; binToManchester and manchesterEncodeToString use it, and
	 * manchesterToBin reads it back when start is "01".
	 */
	public static final String MANCHESTER_0 = "01";
	public static final String MANCHESTER_1 = "10";

	/**
	 * Marker written before each 16-bit block in addManchesterSyncCode; MANCHESTER_BIT_END closes
	 * the block.
	 */
	public static final String MANCHESTER_BIT_START = "10";
	public static final String MANCHESTER_BIT_END = "01";
	
	/**
	 * Alternating preamble placed ahead of all framed data by addManchesterSyncCode.
	 */
	public static final String MANCHESTER_SYNC = "01010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101010101";
	public static final byte MANCHESTER_HIGH = 0x7f;
	public static final byte MANCHESTER_LOW = (byte) 0x80;
	/**
	 * Gates most Log calls in this class; it is private and set nowhere else in this file, so
	 * logging stays on.
	 */
	private static boolean IS_DEBUG = true;
	/**
	 * Sample written for a '0' character by the square-wave builders: 0x7FFF, the largest positive
	 * short.
	 */
	private static final short LO=(short) 0X7FFF;
	/**
	 * Sample written for any other character: 0x8001, which is -32767 as a signed short.
	 */
	private static final short HI=(short) 0X8001;
	
	/**
	 *
	 * @note EVEN LENGTH PLEASE
	 * @param data
	 * @return manchester bit map in binary format
	 */
	public static String addManchesterSyncCode(String data) {
	
		// The sync preamble goes first, then each full 16-character block wrapped in start and end
		// markers. Any remainder becomes one shorter wrapped block, for example 20 input
		// characters give a 16-character block and a 4-character block. A fixed alternating
		// trailer ends the result.
		StringBuilder sb = new StringBuilder();
		sb.append(MANCHESTER_SYNC);
		for (int i = 0; i < data.length()/16; i++) {
			sb.append(MANCHESTER_BIT_START);
			sb.append(data.substring(i*16, i*16 + 16));
			sb.append(MANCHESTER_BIT_END);
		}
		int left = data.length() % 16;
		
		if (left != 0) {
			sb.append(MANCHESTER_BIT_START);
			sb.append(data.substring(data.length() - left, data.length()));
			sb.append(MANCHESTER_BIT_END);

		}
		sb.append("0101010101010101");
		return sb.toString();
	}

	/**
	 * @perform little-endian byte array to int array
	 * @param buf
	 * @return int array
	 */
	public static int[] array2ByteToInt(byte buf[]) {	
		// Wraps the bytes in little-endian order, so 01 00 00 00 reads as 1. Trailing bytes that
		// do not fill a whole int are dropped, because the IntBuffer holds only length/4 elements.
		IntBuffer intBuf = 
		   ByteBuffer.wrap(buf)
		     .order(ByteOrder.LITTLE_ENDIAN)
		     .asIntBuffer();
		int[] array = new int[intBuf.remaining()];
		intBuf.get(array);
		if(IS_DEBUG){Log.d(Util_TAG, "Byew array into "+array.length+" length int array");}
		return array;
	}

	/**
	 * @perform convert ASCCI to hex
	 * @param ascii
	 * @return hex format string
	 */
	public static String asciiToHex(String ascii) {
		// Each char becomes its hex code point with no zero padding. "A" gives "41", but a char
		// below 0x10 gives one digit and a char above 0xFF gives three or four.
		StringBuilder hex = new StringBuilder();
		
		for (int i=0; i < ascii.length(); i++) {
			String hexStr = Integer.toHexString(ascii.charAt(i));
			hex.append(hexStr);
		}
		
		return hex.toString();		
	}

	/**
	 * <p>Converts a binary string to Manchester code; other characters are skipped.</p>
	 * @param data
	 * @return
	 */
	public static String binToManchester(String data){
	
		// Each '0' adds "01" and each '1' adds "10", so "10" becomes "1001"; any other character
		// adds nothing.
		StringBuilder sb= new StringBuilder();
		
		for (int j = 0; j < data.length(); j++) {
		
			char c = data.charAt(j);
			
			if ('0' == c)
				sb.append(MANCHESTER_0);//manchester bit "0"
			if ('1' == c)
				sb.append(MANCHESTER_1);//manchester bit "1"
		}
		
		if(IS_DEBUG){Log.d(Util_TAG, "Bin: "+data+", Manchester: "+sb.toString());}
		return sb.toString();
			
	}

	/**
	 * Empty input returns "" before parseLong, which would throw on it.
	 */
	public static String binaryToHex(String digits) {
		if (digits.equals("")) {
			return "";
		}
		
		// parseLong base 2 accepts up to 63 significant bits and throws NumberFormatException
		// beyond that. Output is lowercase and padded only to two digits, for example "1010" gives
		// "a" and then "0a".
		String hex = Long.toHexString(Long.parseLong(digits, 2));
		if (hex.length() == 1) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * @param b the byte array
	 * @return the hex string
	 */
	public static String byte2hex(byte[] b) {
		// Masking with 0xFF keeps negative bytes positive, so (byte)0xAB gives "ab" rather than a
		// sign-extended value. Single digits are zero-padded and the result is uppercased at the
		// end.
		String hs = "";
		String stmp = "";
		for (int n = 0; n < b.length; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs = hs + "0" + stmp;
			else
				hs = hs + stmp;		
		}
		return hs.toUpperCase();
	}

	/**
	 * @param b
	 * @param iLen
	 * @return
	 */
	public static String bytes2HexString(byte[] b, int iLen) {
		// Converts only the first iLen bytes, so iLen must not exceed b.length; each byte gives
		// two uppercase digits.
		String ret = "";
		String tmp;
		for (int i = 0; i < iLen; i++) {
			tmp = Integer.toHexString(0xFF & b[i]);
			if (tmp.length() == 1) {
				tmp = '0' + tmp;
			}
			ret += tmp.toUpperCase();
		}
		return ret;
	}


	public static String bytesToHexString(byte[] src) {

		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			String hv = Integer.toHexString(src[i] & 0xff);
			if (hv.length() == 1)
				hv = '0' + hv;
			stringBuffer.append(hv.toUpperCase());
		}
		return stringBuffer.toString();
	}

	
	/**
	 * Reads exactly the first 8 bytes, most significant first, and is the inverse of longToBytes.
	 * Shorter arrays throw ArrayIndexOutOfBoundsException and extra bytes are ignored.
	 */
	public static long bytesToLong(byte[] bytes) {
		long result = 0;
		for(int i = 0; i < Long.SIZE / Byte.SIZE; i++) {
			result <<= Byte.SIZE;
			result |= (bytes[i] & 0xFF);
		}
		return result;
	}

	
	public static String changeHexString2CharString(String str) {
		// Each two hex digits become one char, so "4142" gives "AB". An odd-length string throws
		// on its last substring.
		String charStr = "";
		for (int i = 0; i < str.length(); i = i + 2) {
			String s = str.substring(i, i + 2);
			char ss = (char) Integer.parseInt(s, 16);
			charStr = charStr + ss;
		}
		return charStr;
	}

	public static int convertHexStringToInt(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Same per-char conversion as asciiToHex: unpadded hex code points, joined together.
	 */
	public static String convertStringToHex(String str) {

		char[] chars = str.toCharArray();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			hex.append(Integer.toHexString((int) chars[i]));
		}
		return hex.toString();
	}

	public static String getCommandBCC(String commandWithoutBCC) {

		// Skips the first 6 characters, adds the remaining bytes, and keeps only the low byte as
		// two uppercase digits. For example, with the six skipped characters followed by "FF02",
		// the sum is 0x101, which becomes "01". The checksum is appended to the unchanged input.
		long bcc = 0;

		String m_cCommand = commandWithoutBCC.substring(6);

		for (int i = 0; i < m_cCommand.length(); i = i + 2) {
			long tmp = Long.parseLong(m_cCommand.substring(i, i + 2), 16);
			bcc = bcc + tmp;
		}

		String result = Long.toHexString(bcc).toUpperCase();
		if (result.length() == 1)
			result = "0" + result;
		else if (result.length() > 2)
			result = result.substring(result.length() - 2, result.length());
		
		if(IS_DEBUG){Log.d(Util_TAG, "Command: "+commandWithoutBCC+", BCC: "+result);}

		return commandWithoutBCC + result;
	}

	public static String getCommandCRC(String command) {
		// XOR of every byte pair across the whole string, for example "0102" gives 03 and returns
		// "010203". XOR of bytes never exceeds 0xFF, so only padding to two digits is needed.
		long crc = 0;
		for (int i = 0; i < command.length(); i = i + 2) {
			long tmp = Long.parseLong(command.substring(i, i + 2), 16);
			crc = crc ^ tmp;
		}
		String result = Long.toHexString(crc).toUpperCase();
		if (result.length() == 1)
			result = "0" + result;
		if(IS_DEBUG){Log.d(Util_TAG, "Command: "+command+", CRC: "+result);}
		return command + result;

	}

	/**
	 * Fixed version string returned as is.
	 */
	public static String getLibraryVersion() {
		return "DT506-02-AU_Lib_V1.0";
	}

	public static byte[] getRoger(String cmdRoger_ID)
			throws NumberFormatException, NullPointerException {
		// Parses the binary string as a BigInteger and keeps its low two bytes, least significant
		// first. "100000001" (257) gives [0x01, 0x01]. "11111111" gives toByteArray [0x00, 0xFF]
		// because of the sign byte, so the result is [0xFF, 0x00]. Higher bytes are dropped, and a
		// value of zero leaves the array all zero.
		byte Roger_ID[] = new byte[2];
		byte temp[] = new BigInteger(cmdRoger_ID, 2).toByteArray();
		if (temp.length == 1) {
			Roger_ID[0] = temp[0];
		} else if (temp.length > 1) {
			Roger_ID[1] = temp[temp.length - 2];
			Roger_ID[0] = temp[temp.length - 1];
		}

		return Roger_ID;
	}

	/**
	 * Returns the last iLen characters. Null, empty, or strings no longer than iLen come back
	 * unchanged.
	 */
	public static String getStringRightPart(String str, int iLen) {
		if (str == null || "".equals(str) || str.length() <= iLen)
			return str;
		return str.substring(str.length() - iLen, str.length());
	}


	public static boolean haveNextPackageToSend(String strContent) {
		// True only when characters 6 and 7 are "0A", ignoring case. A null or too-short string
		// hits the catch and yields false.
		boolean bMore = false;
		String strSign = "";
		try {
			strSign = strContent.substring(6, 8).toUpperCase().trim();
			if ("0A".equals(strSign)) {
				bMore = true;
				
			}
		} catch (Exception ex) {
		}

		return bMore;
	}

	public static String hexStringToBinary(String hex) {
		// Left-pads to at least 8 bits, so "5" gives "00000101". Longer values keep all their
		// digits, and input above 0x7FFFFFFF throws in parseInt.
		int i = Integer.parseInt(hex, 16);
		String bin = Integer.toBinaryString(i);
		while(bin.length() < 8) {
			bin = "0" + bin;
		}
		return bin;
	}

	//turn hex to bytes to be written
	public static byte[] hexStringToByteArray(String s) {
		// Builds one byte from each pair of hex digits, high nibble first. For odd lengths,
		// charAt(i + 1) throws on the last digit. The bytes are passed to Commands.LogCommand
		// before being returned.
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		Commands.LogCommand(data);
		return data;
	}

	public static String hexToASCII(String hexValue) {
		// Odd-length input returns "" with a warning rather than throwing; even input is decoded
		// two digits per char.
		if ((hexValue.length() % 2) == 0) {
			StringBuilder output = new StringBuilder();
			for (int i = 0; i < hexValue.length() - 1; i += 2) {
				String str = hexValue.substring(i, i + 2);
				output.append((char) Integer.parseInt(str, 16));
			}
			return output.toString();
		} else {
			if(IS_DEBUG){Log.w(Util_TAG, "hexToASCII comes with ODD characters......!");}
			return "";
		}
	}

	public static String hexToBinary(String hex) {
		// Result is not padded, so "05" gives "101". Input above 63 bits throws
		// NumberFormatException.
		String bin = Long.toBinaryString(Long.parseLong(hex, 16));
		if(IS_DEBUG){Log.d(Util_TAG, "Hex: "+hex+", Bin: "+bin);}
		return bin;
	}

	public static int hexToInt(String sTemp) {
		// Returns -1 when the string is not valid hex or exceeds the int range, as "FFFFFFFF"
		// does. A valid "-1" also returns -1, so callers cannot tell the two apart.
		int iRet = -1;
		try {
			iRet = Integer.parseInt(sTemp, 16);
		} catch (NumberFormatException e) {
			return iRet;
		}
		return iRet;
	}

	public static String intToHex(int iTemp) {
		String sRet = "";
		try {
			// Uppercase hex padded to an even digit count: 5 gives "05", 0x123 gives "0123", and
			// -1 gives "FFFFFFFF".
			sRet = Integer.toHexString(iTemp).toUpperCase();
		} catch (Exception e) {
			sRet = "";
		}
		if ((sRet.length() % 2) != 0)
			sRet = "0" + sRet;
		return sRet;
	}

	public static String intToHexForLen(String strData) {

		// Length field equal to half the data length plus 2, padded to at least four digits and an
		// even count. 16 characters give 10, which is "A", then "00A", then "000A". A value of
		// 0x100 gives "100", then "0100".
		int iTemp = strData.length() / 2 + 2;
		String sRet = "";
		try {
			sRet = Integer.toHexString(iTemp).toUpperCase();
		} catch (Exception e) {
			sRet = "";
		}
		if (sRet.length() < 3) {
			sRet = "00" + sRet;
			if ((sRet.length() % 2) != 0)
				sRet = "0" + sRet;
		} else if ((sRet.length() % 2) != 0)
			sRet = "0" + sRet;
		return sRet;
	}

	/**
	 * Uppercase hex with no padding; splitCommandInLength builds the ND field from these digits.
	 */
	public static String intToHexNoFormat(int iTemp) {
		String sRet = "";
		try {
			sRet = Integer.toHexString(iTemp).toUpperCase();
		} catch (Exception e) {
			sRet = "";
		}
		return sRet;
	}

	/**
	 * @perform check whether the trailing BCC is correct
	 * @param data
	 * @return
	 */
	public static boolean isBCCCorrect(String data) {

		// Treats the last two characters as the received checksum and adds the bytes from index 8
		// up to it. The sum is reduced to its low two uppercase digits, as in getCommandBCC, but
		// the region starts at 8, not 6.
		long bcc = 0;

		String m_CBcc = data.substring(data.length() - 2, data.length());
		String m_cCommand = data.substring(8, data.length() - 2);

		for (int i = 0; i < m_cCommand.length(); i = i + 2) {
			long tmp = Long.parseLong(m_cCommand.substring(i, i + 2), 16);
			bcc = bcc + tmp;
		}
		String result = Long.toHexString(bcc).toUpperCase();
		if (result.length() == 1)
			result = "0" + result;
		if (result.length() > 2)
			result = result.substring(result.length() - 2, result.length());
		if(IS_DEBUG){Log.d(Util_TAG, "Data & BCC: "+data+", BCC: "+result);}
		return m_CBcc.equals(result);
	}

	public static boolean isCRCCorrect(String data) {
		// XORs every byte except the last pair and compares the result with that pair. The
		// computed value is uppercase, so a lowercase received checksum does not match.
		long crc = 0;

		String mCRC = data.substring(data.length() - 2, data.length());
		String mCData = data.substring(0, data.length() - 2);

		for (int i = 0; i < mCData.length(); i = i + 2) {
			long tmp = Long.parseLong(mCData.substring(i, i + 2), 16);
			crc = crc ^ tmp;
		}
		String result = Long.toHexString(crc).toUpperCase();
		if (result.length() == 1)
			result = "0" + result;
		return mCRC.equals(result);

	}

	/**
	 * if packet is finished
	 * @param strContent
	 * @return
	 */
	public static boolean isPackageFinished(String strContent) {
		// Compares characters 2 and 3, ignoring case, and reports unfinished only when they
		// differ. Short or null input falls into the catch and counts as finished.
		boolean bFinished = true;
		try {
			if (!strContent.substring(2, 3).toUpperCase().trim()
					.equals(strContent.substring(3, 4).toUpperCase().trim())) {
				bFinished = false;
			}
		} catch (Exception ex) {
			bFinished = true;
		}
		return bFinished;
	}

	public static boolean isStringEmpty(String input) {
		// Null, whitespace-only, and the literal text "null" all count as empty.
		if (input != null && !"".equals(input.trim()) && !"null".equals(input.trim())) {
			return false;
		} else {
			return true;
		}
	}

	public static byte[] longToBytes(long x) {
		// Writes the low byte into the last slot and shifts right, giving big-endian order;
		// bytesToLong reads it back.
		byte[] buffer = new byte[8];

		for (int i = 0; i < 8; i++) {
			buffer[7 - i] = (byte) (x & 0xFF);
			x >>= 8;
		}

		return buffer;
	}

	public static String longToHex(long lTemp, int iLength) {
		String sRet = "";
		try {
			// Left-pads with zeros up to iLength. An iLength of -1 or a value already longer
			// leaves the digits as they are, with no truncation.
			sRet = Long.toHexString(lTemp).toUpperCase();
		} catch (Exception e) {
			sRet = "";
		}
		if (iLength != -1) {
			String sPrefix = "";
			int iTempLen = iLength - sRet.length();
			if (iTempLen > 0) {
				for (int kkk = 0; kkk < iTempLen; kkk++) {
					sPrefix = sPrefix + "0";
				}
			}
			sRet = sPrefix + sRet;
		}

		return sRet;
	}
	/**
	 * @perform manchester linear encode
	 * Manchester linear encoding
	 * 0 -> 01
	 * 1 -> 10
	 */

	public static String manchesterEncodeToString(byte[] body) {
	
	// Expands the bytes into bits, most significant first, then maps each bit to a pair, so one
	// byte yields 16 characters.
	StringBuffer sb=new StringBuffer();
	String bodyb=toBinary(body);
	
		for(int i=0;i<bodyb.length();i++){
			if(bodyb.charAt(i)=='0')
				sb.append(MANCHESTER_0);
			else
				sb.append(MANCHESTER_1);
				
		}

		return sb.toString();
	}



	public static String manchesterToBin(String manchester,String start) throws StringIndexOutOfBoundsException {
	// Input that is blank after trimming returns "" without reading start.
	if ("".equals(manchester.trim()))
		return "";
	else {
		
		StringBuilder sb = new StringBuilder();

		// With start "01", the pair "01" reads as 0 and "10" as 1; start "10" swaps the meaning.
		// Any other start value returns "". Pairs "00" and "11" are skipped, and an odd length
		// throws on the final substring.
		if ("01".equals(start)) {
			for (int i = 0; i < manchester.length(); i += 2) {
				String tmp = manchester.substring(i, i + 2);
	
				if ("01".equals(tmp))
					sb.append("0");
	
				if ("10".equals(tmp))
					sb.append("1");
			}
		}
		if ("10".equals(start)) {
			for (int i = 0; i < manchester.length(); i += 2) {
				String tmp = manchester.substring(i, i + 2);

				if ("10".equals(tmp))
					sb.append("0");

				if ("01".equals(tmp))
					sb.append("1");
			}
		}

		return sb.toString();
	}
	}
	public static String[] splitCommandInLength(String baseCommand, String fullData, int iItemLen){
		// Cuts fullData into chunks of at most iItemLen characters, and each chunk replaces
		// "<DATA>" in its own copy of baseCommand. m counts the chunks. Line terminators are not
		// matched by the regex dot, so they split chunks.
		int m = 0;
		Matcher matcher = Pattern.compile(".{1," + iItemLen + "}").matcher(fullData);
		LinkedList<String> stringList = new LinkedList<String>();

		while (matcher.find()) {
			stringList.add(baseCommand.replaceAll("<DATA>", fullData.substring(matcher.start(), matcher.end())));
			m++;
		}
		if(IS_DEBUG){Log.d(Util_TAG,"str: "+fullData);}
		String[] result = stringList.toArray(new String[stringList.size()]);
		
//		For ND part
		String sGrade = intToHexNoFormat(m);
		// A single packet gets "00" for ND before the loop, so the loop finds no ND left to fill
		// there.
		if (result.length == 1)
			result[0] = result[0].replaceAll("ND","00");
		// ND becomes the packet's 1-based number followed by the total count, so packet 2 of 3
		// gets "23". NN becomes the byte length of the finished command after its first 6
		// characters, from intToHex.
		for(int i = 0; i < result.length; i++){
			result[i] = result[i].replaceAll("ND",intToHexNoFormat(i+1) + sGrade);
			result[i] = result[i].replaceAll("NN", Util.intToHex((result[i].length() - 6) / 2) );
		}
		return result;

	}
	/*
	 * Split a string into pieces of at most iItemLen characters.
	 */
	public static LinkedList<String> splitStringInLength(String str, int iItemLen) {
		// An exact-length string is kept whole. Otherwise the same chunking regex as
		// splitCommandInLength is used, so the last piece may be shorter, and an empty string
		// gives an empty list.
		LinkedList<String> stringList = new LinkedList<String>();

		if (str.length() == iItemLen) {
			stringList.add(str);
		} else {
			Matcher matcher = Pattern.compile(".{1," + iItemLen + "}").matcher(str);

			while (matcher.find()) {
				stringList.add(str.substring(matcher.start(), matcher.end()));
			}
		}

		return stringList;
	}
	public static String toBinary( byte[] bytes )
	{
	    // Bit i is taken from byte i/8 by shifting left i%8 and testing 0x80, so bits come out
	    // most significant first: 0x05 gives "00000101".
	    StringBuilder sb = new StringBuilder(bytes.length * Byte.SIZE);
	    for( int i = 0; i < Byte.SIZE * bytes.length; i++ )
	        sb.append((bytes[i / Byte.SIZE] << i % Byte.SIZE & 0x80) == 0 ? '0' : '1');
	    return sb.toString();
	}

	public static short[] wrapToShortSquareWave10(String data,int bufferSize){
		if(IS_DEBUG){
			Log.d(Util_TAG,"Data: "+data);
			Log.d(Util_TAG,"bufferSize: "+bufferSize);
			Log.d(Util_TAG,"Data binary length: "+data.length());
			Log.d(Util_TAG,"Short required: "+data.length()*10);
		}
		// bufferSize must be at least data.length()*10, or the loop throws
		// ArrayIndexOutOfBoundsException. Samples past the data stay 0.
		short[]s=new short[bufferSize];
		 
		if(IS_DEBUG){Log.d(Util_TAG,"squareWave: "+s.length);}
		// Each character fills 10 consecutive samples: '0' gives LO and any other character gives
		// HI.
		for( int i = 0; i < data.length(); i++ ){
			if(data.charAt(i)=='0'){
					s[i*10+0]=LO;
					s[i*10+1]=LO;
					s[i*10+2]=LO;
					s[i*10+3]=LO;
					s[i*10+4]=LO;
					s[i*10+5]=LO;
					s[i*10+6]=LO;
					s[i*10+7]=LO;
					s[i*10+8]=LO;
					s[i*10+9]=LO;
			}else{
					s[i*10+0]=HI;
					s[i*10+1]=HI;
					s[i*10+2]=HI;
					s[i*10+3]=HI;	
					s[i*10+4]=HI;
					s[i*10+5]=HI;
					s[i*10+6]=HI;
					s[i*10+7]=HI;	
					s[i*10+8]=HI;
					s[i*10+9]=HI;
			}
		}
		return s;
	}

	public static short[] wrapToShortSquareWave20(String data,int bufferSize){
		if(IS_DEBUG){
			Log.d(Util_TAG,"Data: "+data);
			Log.d(Util_TAG,"bufferSize: "+bufferSize);
			Log.d(Util_TAG,"Data binary length: "+data.length());
			Log.d(Util_TAG,"Short required: "+data.length()*20);
		}
		// Needs at least data.length()*20 samples. This size line is logged even when IS_DEBUG is
		// false.
		short[]s=new short[bufferSize];

		Log.d(Util_TAG,"squareWave: "+s.length);
		// Each character fills 20 consecutive samples, LO for '0' and HI otherwise.
		for( int i = 0; i < data.length(); i++ ){
			if(data.charAt(i)=='0'){
					s[i*20+0]=LO;
					s[i*20+1]=LO;
					s[i*20+2]=LO;
					s[i*20+3]=LO;
					s[i*20+4]=LO;
					s[i*20+5]=LO;
					s[i*20+6]=LO;
					s[i*20+7]=LO;
					s[i*20+8]=LO;
					s[i*20+9]=LO;
					s[i*20+10]=LO;
					s[i*20+11]=LO;
					s[i*20+12]=LO;
					s[i*20+13]=LO;
					s[i*20+14]=LO;
					s[i*20+15]=LO;
					s[i*20+16]=LO;
					s[i*20+17]=LO;
					s[i*20+18]=LO;
					s[i*20+19]=LO;
			}else{
					s[i*20+0]=HI;
					s[i*20+1]=HI;
					s[i*20+2]=HI;
					s[i*20+3]=HI;
					s[i*20+4]=HI;
					s[i*20+5]=HI;
					s[i*20+6]=HI;
					s[i*20+7]=HI;
					s[i*20+8]=HI;
					s[i*20+9]=HI;
					s[i*20+10]=HI;
					s[i*20+11]=HI;
					s[i*20+12]=HI;
					s[i*20+13]=HI;
					s[i*20+14]=HI;
					s[i*20+15]=HI;
					s[i*20+16]=HI;
					s[i*20+17]=HI;
					s[i*20+18]=HI;
					s[i*20+19]=HI;
			}
		}
		return s;
	}

	public static short[] wrapToShortSquareWave40(String data,int bufferSize){
		if(IS_DEBUG){
			Log.d(Util_TAG,"Data: "+data);
			Log.d(Util_TAG,"bufferSize: "+bufferSize);
			Log.d(Util_TAG,"Data binary length: "+data.length());
			Log.d(Util_TAG,"Short required: "+data.length()*40);
		}
		// Needs at least data.length()*40 samples. Unused tail samples stay 0, and the size line
		// below is logged unconditionally.
		short[]s=new short[bufferSize];

		Log.d(Util_TAG,"squareWave: "+s.length);
		// Each character fills 40 consecutive samples, LO for '0' and HI otherwise.
		for( int i = 0; i < data.length(); i++ ){
			if(data.charAt(i)=='0'){
					s[i*40+0]=LO;
					s[i*40+1]=LO;
					s[i*40+2]=LO;
					s[i*40+3]=LO;
					s[i*40+4]=LO;
					s[i*40+5]=LO;
					s[i*40+6]=LO;
					s[i*40+7]=LO;
					s[i*40+8]=LO;
					s[i*40+9]=LO;
					s[i*40+10]=LO;
					s[i*40+11]=LO;
					s[i*40+12]=LO;
					s[i*40+13]=LO;
					s[i*40+14]=LO;
					s[i*40+15]=LO;
					s[i*40+16]=LO;
					s[i*40+17]=LO;
					s[i*40+18]=LO;
					s[i*40+19]=LO;
					s[i*40+20]=LO;
					s[i*40+21]=LO;
					s[i*40+22]=LO;
					s[i*40+23]=LO;
					s[i*40+24]=LO;
					s[i*40+25]=LO;
					s[i*40+26]=LO;
					s[i*40+27]=LO;
					s[i*40+28]=LO;
					s[i*40+29]=LO;
					s[i*40+30]=LO;
					s[i*40+31]=LO;
					s[i*40+32]=LO;
					s[i*40+33]=LO;
					s[i*40+34]=LO;
					s[i*40+35]=LO;
					s[i*40+36]=LO;
					s[i*40+37]=LO;
					s[i*40+38]=LO;
					s[i*40+39]=LO;
			}else{
					s[i*40+0]=HI;
					s[i*40+1]=HI;
					s[i*40+2]=HI;
					s[i*40+3]=HI;
					s[i*40+4]=HI;
					s[i*40+5]=HI;
					s[i*40+6]=HI;
					s[i*40+7]=HI;
					s[i*40+8]=HI;
					s[i*40+9]=HI;
					s[i*40+10]=HI;
					s[i*40+11]=HI;
					s[i*40+12]=HI;
					s[i*40+13]=HI;
					s[i*40+14]=HI;
					s[i*40+15]=HI;
					s[i*40+16]=HI;
					s[i*40+17]=HI;
					s[i*40+18]=HI;
					s[i*40+19]=HI;
					s[i*40+20]=HI;
					s[i*40+21]=HI;
					s[i*40+22]=HI;
					s[i*40+23]=HI;
					s[i*40+24]=HI;
					s[i*40+25]=HI;
					s[i*40+26]=HI;
					s[i*40+27]=HI;
					s[i*40+28]=HI;
					s[i*40+29]=HI;
					s[i*40+30]=HI;
					s[i*40+31]=HI;
					s[i*40+32]=HI;
					s[i*40+33]=HI;
					s[i*40+34]=HI;
					s[i*40+35]=HI;
					s[i*40+36]=HI;
					s[i*40+37]=HI;
					s[i*40+38]=HI;
					s[i*40+39]=HI;
			}
		}
		return s;
	}

}
