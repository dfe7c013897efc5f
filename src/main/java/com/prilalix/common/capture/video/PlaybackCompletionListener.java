/*
 * When the media player reports completion, sets the activity's play state to STOP and puts the
 * play image back on playButton2, replacing the stop image that RecordHandler shows during
 * playback.
 */
package com.prilalix.common.capture.video;

import android.media.MediaPlayer;

import cn.net.dacaishen.R;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final MediaRecorderActivity activity;

    PlaybackCompletionListener(MediaRecorderActivity mediaRecorderActivity) {
        activity = mediaRecorderActivity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        activity.playState = com.prilalix.common.capture.video.MediaRecorderActivity.PlayState.STOP;
        activity.playButton2.setBackgroundResource(R.drawable.btnplay);
    }
}
