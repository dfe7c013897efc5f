/*
 * Plays a camera click through one shared MediaPlayer on the music stream. The first getInstance
 * call builds it with that activity. It tries the system sound file first and, if any step of that
 * throws, falls back to a bundled asset. Later calls return the same object whatever activity they
 * pass. play only starts the player prepared during construction.
 */
package com.prilalix.common.capture;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

/**
* 快门控制
*/
public class ShutterSound {

  private MediaPlayer player;//播放器
  private static ShutterSound instance;
  /**
   * Holds the requested stream volume; after setVolume it holds the level read back from the
   * device.
   */
  private int volume = 10;
  private final String soundUri = "file:///system/media/audio/ui/camera_click.ogg";
  private final String fallbackAsset = "camera_click.ogg";
  private AudioManager audioManager;
  int maxVolume;

  private ShutterSound(Activity activity) {
    Uri ringtoneUri = Uri.parse(soundUri);
      loadFromUri(activity,ringtoneUri);
  }

  public static ShutterSound getInstance(Activity activity){
    if (instance == null)
      instance = new ShutterSound(activity);
    return instance;
  }

  private void loadFromUri(final Activity activity, final Uri soundUri) {
    audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    try {
      player = new MediaPlayer();
      // setVolume uses audioManager, so audioManager must be assigned before this call.
      setVolume(volume);
      player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      player.setDataSource(activity,soundUri);
      player.prepare();
    } catch (Exception e) {
      e.printStackTrace();
      // 系统音效不可用时改用assets中的音效
      loadFromAsset(activity,fallbackAsset);
    }
  }

  private void loadFromAsset(final Activity activity, final String assetName) {
    AssetManager assetManager = activity.getAssets();
    audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    AssetFileDescriptor afd = null;
    try {
      afd = assetManager.openFd(assetName);
      // Only IOException is caught below; the IllegalArgumentException thrown for a missing or
      // invalid descriptor leaves this method after afd is closed.
      if (null == afd)
        throw new IllegalArgumentException();

      FileDescriptor fileDescriptor = afd.getFileDescriptor();
      // A player left over from the failed URI attempt is released before a new one is made.
      if (player != null)
        player.release();
      player = new MediaPlayer();
      setVolume(volume);
      if (fileDescriptor.valid()) {
        player.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.prepare();
      } else
        throw new IllegalArgumentException();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (afd != null) {
        try {
          afd.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public void play() {
    player.start();
  }

  public void setVolume(int volume) {
    this.volume = volume;
    // Changes the system music-stream volume, not just this player's, and plays the feedback
    // sound; the read-back below stores the level actually set.
    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.volume,
        AudioManager.FLAG_PLAY_SOUND);
    int min = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    this.volume = min;

  }

}
