/*
 * Runs on the supplied looper and maps message codes to activity steps: 1 refreshes the countdown
 * text, 2 ends recording and shows the play and finish buttons, 3 hides finish and starts
 * recording, 4 starts playback, 5 pauses it, and 6 and 7 resume the media player, with 6 also
 * showing the stop image. RecordTimer posts codes 1 and 2.
 */
package com.prilalix.common.capture.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.net.dacaishen.R;

class RecordHandler extends Handler {
    final MediaRecorderActivity activity;

    RecordHandler(MediaRecorderActivity mediaRecorderActivity, Looper looper) {
        super(looper);
        activity = mediaRecorderActivity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            default:
                return;
            case 2:
                activity.stopRecording();
                activity.playButton1.setVisibility(View.VISIBLE);
                activity.btnFinish.setVisibility(View.VISIBLE);
                return;
            case 3:
                if (activity.btnFinish != null) {
                    activity.btnFinish.setVisibility(View.GONE);
                }
                activity.startRecording();
                return;
            case 4:
                activity.playButton1.setVisibility(View.GONE);
                activity.playButton2.setBackgroundResource(R.drawable.btnstopplay);
                activity.startPlayback();
                return;
            case 5:
                // Case 5 breaks out of the switch to the pause code after it; every other case
                // returns.
                break;
            case 6:
                activity.playButton2.setBackgroundResource(R.drawable.btnstopplay);
                activity.mediaPlayer.start();
                return;
            case 7:
                activity.mediaPlayer.start();
                return;
            case 1:
                activity.timerText = (TextView) activity.recordPopup.getContentView().findViewById(R.id.media_tmp_chronometer2);
                // Pads one-digit counts, so 7 shows as 00:00:07 and 12 as 00:00:12.
                if (activity.recordSeconds < 10) {
                    activity.timerText.setText("00:00:0" + activity.recordSeconds);
                } else {
                    activity.timerText.setText("00:00:" + activity.recordSeconds);
                }
                return;
        }
        activity.playButton2.setBackgroundResource(R.drawable.btnplay);
        activity.pausePlayback();
    }
}
