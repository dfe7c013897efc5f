package reader;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Joins the audio jack to the reader stand-in: what an AudioTrack plays goes to
 * AudioJackReader.played, and what an AudioRecord reads comes from AudioJackReader.record. Named in
 * a test's or the start's @Config(shadows = ...); connect() sets the record side.
 */
@Implements(AudioTrack.class)
public class ShadowAudioJack extends ShadowAudioTrack {

	public static void connect() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				return AudioJackReader.record(audioData, offsetInShorts, sizeInShorts);
			}
		});
	}

	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) {
		AudioJackReader.played(audioData, offsetInShorts, sizeInShorts);
		return sizeInShorts;
	}
}
