/*
 * Stand-in for the audio-jack card reader and for the codec library that comes with it
 * (libQDLink_T26, also loaded as libQDLink_O13 and libQDLink_O14): the natives of
 * com.prilalix.adx.t26.QDLink. The driver frames each command (makeData), has it turned into
 * sound (encode) and played; the reader behind the jack answers it, and decode hands the driver
 * that answer as the frame its receive() reads. Only the t26 natives are here.
 *
 * Frames, both ways: '$' (0x24), sequence byte, two length bytes, data, check byte (0x24 XOR
 * every byte from the sequence byte to the data's end), '*' (0x2A). The reader echoes the
 * sequence byte of the command it answers; getSerialNumber returns the one last sent.
 *
 * The reader answers: status (90 A1) with 01; battery (90 A2) with 03; version (90 A3) with 02 06;
 * serial (00 AA) with the BCD digits of the system property reader.sn (default 2126000001, padded
 * with F); PIN encryption (70 A6) with the ISO 9564 format 0 PIN block of the PIN sent and the card
 * last swiped. Each ends with 90 00. While the driver listens with no command pending, a card is
 * swiped when the system property reader.track holds a track 2 ("PAN=expiry..."); the property
 * is then cleared, so each card given is swiped once. The swipe's data: 90 A5 00 00, the length
 * and BCD digits of the card number (padded with F), then the length and BCD digits of the track
 * (with D for '=').
 */
#include <jni.h>
#include <string.h>

#define START 0x24
#define END 0x2A

static unsigned char sequence;
static unsigned char answer[300];
static int answerLength;
static char lastCard[32];

/* The system property name, or NULL; cleared afterwards when clear is set. */
static int property(JNIEnv *env, const char *name, char *out, int size, int clear) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jstring key = (*env)->NewStringUTF(env, name);
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key);
	if (value == NULL) {
		return 0;
	}
	const char *text = (*env)->GetStringUTFChars(env, value, NULL);
	strncpy(out, text, size - 1);
	out[size - 1] = 0;
	(*env)->ReleaseStringUTFChars(env, value, text);
	if (clear) {
		jmethodID remove = (*env)->GetStaticMethodID(env, system, "clearProperty", "(Ljava/lang/String;)Ljava/lang/String;");
		(*env)->CallStaticObjectMethod(env, system, remove, key);
	}
	return 1;
}

/* Packs digits two to a byte ('=' as D, an odd end padded with F); returns the byte count. */
static int bcd(const char *digits, unsigned char *out) {
	int n = 0;
	for (int i = 0; digits[i]; i += 2) {
		int high = digits[i] == '=' ? 0xD : digits[i] - '0';
		int low = !digits[i + 1] ? 0xF : digits[i + 1] == '=' ? 0xD : digits[i + 1] - '0';
		out[n++] = (unsigned char) (high << 4 | low);
		if (!digits[i + 1]) {
			break;
		}
	}
	return n;
}

/* Frames data as the reader's answer with the given sequence byte. */
static void reply(unsigned char seq, const unsigned char *data, int length) {
	unsigned char check = START ^ seq ^ (unsigned char) (length >> 8) ^ (unsigned char) length;
	answer[0] = START;
	answer[1] = seq;
	answer[2] = (unsigned char) (length >> 8);
	answer[3] = (unsigned char) length;
	for (int i = 0; i < length; i++) {
		answer[4 + i] = data[i];
		check ^= data[i];
	}
	answer[4 + length] = check;
	answer[5 + length] = END;
	answerLength = length + 6;
}

/* ISO 9564 format 0: the PIN field XOR the 12 card digits before the check digit. */
static int pinBlock(const unsigned char *pin, int length, unsigned char *out) {
	char field[17];
	char pan[17] = "0000";
	int card = (int) strlen(lastCard);
	memset(field, 'F', 16);
	field[16] = 0;
	field[0] = '0';
	field[1] = (char) ('0' + length);
	memcpy(field + 2, pin, length);
	for (int i = 0; i < 12; i++) {
		int at = card - 13 + i;
		pan[4 + i] = at >= 0 ? lastCard[at] : '0';
	}
	pan[16] = 0;
	for (int i = 0; i < 8; i++) {
		int f = (field[2 * i] == 'F' ? 15 : field[2 * i] - '0') << 4 | (field[2 * i + 1] == 'F' ? 15 : field[2 * i + 1] - '0');
		int p = (pan[2 * i] - '0') << 4 | (pan[2 * i + 1] - '0');
		out[i] = (unsigned char) (f ^ p);
	}
	return 8;
}

/* The reader answers one command: data after the two length bytes. */
static void answerCommand(JNIEnv *env, unsigned char seq, const unsigned char *cmd, int length) {
	unsigned char data[64];
	int n = 0;
	if (length >= 2 && cmd[0] == 0x90 && cmd[1] == 0xA1) {
		data[n++] = 0x01;
	} else if (length >= 2 && cmd[0] == 0x90 && cmd[1] == 0xA2) {
		data[n++] = 0x03;
	} else if (length >= 2 && cmd[0] == 0x90 && cmd[1] == 0xA3) {
		data[n++] = 0x02;
		data[n++] = 0x06;
	} else if (length >= 2 && cmd[0] == 0x00 && cmd[1] == 0xAA) {
		char serial[32] = "2126000001";
		property(env, "reader.sn", serial, sizeof serial, 0);
		n = bcd(serial, data);
	} else if (length >= 5 && cmd[0] == 0x70 && cmd[1] == 0xA6 && cmd[4] <= length - 5 && cmd[4] <= 12) {
		n = pinBlock(cmd + 5, cmd[4], data);
	} else {
		data[n++] = 0x6D;
		data[n++] = 0x00;
		reply(seq, data, n);
		return;
	}
	data[n++] = 0x90;
	data[n++] = 0x00;
	reply(seq, data, n);
}

/* A card swipe: the card number in clear, then the track. */
static int swipe(JNIEnv *env) {
	char track[64];
	unsigned char data[80] = {0x90, 0xA5, 0x00, 0x00};
	int n = 4;
	if (!property(env, "reader.track", track, sizeof track, 1)) {
		return 0;
	}
	char *separator = strchr(track, '=');
	int cardLength = separator ? (int) (separator - track) : (int) strlen(track);
	memcpy(lastCard, track, cardLength);
	lastCard[cardLength] = 0;
	data[n] = (unsigned char) bcd(lastCard, data + n + 1);
	n += 1 + data[n];
	data[n] = (unsigned char) bcd(track, data + n + 1);
	n += 1 + data[n];
	reply(0, data, n);
	return 1;
}

JNIEXPORT jint JNICALL Java_com_prilalix_adx_t26_QDLink_eInit(JNIEnv *env, jclass type) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prilalix_adx_t26_QDLink_dInit(JNIEnv *env, jclass type, jint rate) {
	return 0;
}

JNIEXPORT jint JNICALL Java_com_prilalix_adx_t26_QDLink_getSerialNumber(JNIEnv *env, jclass type) {
	return sequence;
}

/* Frames the command (its two length bytes and data) into buff; with no command, the overhead. */
JNIEXPORT jint JNICALL Java_com_prilalix_adx_t26_QDLink_makeData(JNIEnv *env, jclass type, jbyteArray apdu,
		jint apduLength, jbyteArray buff, jint size, jint tail) {
	if (apdu == NULL || buff == NULL) {
		return 4;
	}
	if (apduLength + 4 > size) {
		return -1;
	}
	jbyte *cmd = (*env)->GetByteArrayElements(env, apdu, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, buff, NULL);
	unsigned char check = START;
	out[0] = START;
	out[1] = (jbyte) ++sequence;
	check ^= sequence;
	for (int i = 0; i < apduLength; i++) {
		out[2 + i] = cmd[i];
		check ^= (unsigned char) cmd[i];
	}
	out[2 + apduLength] = (jbyte) check;
	out[3 + apduLength] = END;
	(*env)->ReleaseByteArrayElements(env, buff, out, 0);
	(*env)->ReleaseByteArrayElements(env, apdu, cmd, JNI_ABORT);
	return apduLength + 4;
}

/*
 * Plays the frame as sound: preamble bits of 1, then each byte as a 0 start bit, eight data bits
 * (lowest first) and 1 stop bits to uartBits, each bit samplesPerBit 16-bit samples whose sign
 * follows trend. The reader hears the frame and prepares its answer.
 */
JNIEXPORT jint JNICALL Java_com_prilalix_adx_t26_QDLink_encode(JNIEnv *env, jclass type, jbyteArray data,
		jint length, jbyteArray wav, jint offset, jint size, jint preBits, jint uartBits, jint trend) {
	jbyte *frame = (*env)->GetByteArrayElements(env, data, NULL);
	jbyte *out = (*env)->GetByteArrayElements(env, wav, NULL);
	int at = offset;
	int bits = preBits + length * uartBits;
	for (int bit = 0; bit < bits && at + 32 <= offset + size; bit++) {
		int value = 1;
		if (bit >= preBits) {
			int index = (bit - preBits) % uartBits;
			unsigned char byte = (unsigned char) frame[(bit - preBits) / uartBits];
			value = index == 0 ? 0 : index <= 8 ? (byte >> (index - 1)) & 1 : 1;
		}
		short sample = (short) ((value ? 12000 : -12000) * (trend < 0 ? -1 : 1));
		for (int s = 0; s < 16; s++, at += 2) {
			out[at] = (jbyte) (sample & 0xFF);
			out[at + 1] = (jbyte) (sample >> 8);
		}
	}
	int commandLength = length >= 6 ? ((unsigned char) frame[2] << 8 | (unsigned char) frame[3]) : 0;
	if (length >= 6 && commandLength + 6 <= length && frame[0] == START) {
		answerCommand(env, (unsigned char) frame[1], (unsigned char *) frame + 4, commandLength);
	}
	(*env)->ReleaseByteArrayElements(env, wav, out, 0);
	(*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);
	return at - offset;
}

/*
 * What the reader sent, from one buffer of recorded sound: 1 with the whole answer in out (two
 * length bytes, then the frame), or -1 with length 0 while it has nothing to say.
 */
JNIEXPORT jint JNICALL Java_com_prilalix_adx_t26_QDLink_decode(JNIEnv *env, jclass type, jbyteArray in,
		jint inLength, jbyteArray outArray, jint size) {
	jbyte out[2 + sizeof answer];
	if (answerLength == 0 && !swipe(env)) {
		out[0] = 0;
		out[1] = 0;
		(*env)->SetByteArrayRegion(env, outArray, 0, 2, out);
		return -1;
	}
	if (answerLength + 2 > size) {
		answerLength = 0;
		return 0;
	}
	out[0] = (jbyte) (answerLength >> 8);
	out[1] = (jbyte) answerLength;
	memcpy(out + 2, answer, answerLength);
	(*env)->SetByteArrayRegion(env, outArray, 0, answerLength + 2, out);
	answerLength = 0;
	return 1;
}
