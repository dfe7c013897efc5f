/*
 * Counts activity.recordSeconds down once a second while activity.recording is set. It posts
 * message 1 after each step so the handler redraws the timer, and message 2 once the count reaches
 * zero so the handler stops recording.
 */
package com.prilalix.common.capture.video;

class RecordTimer implements Runnable {
    final MediaRecorderActivity activity;

    RecordTimer(MediaRecorderActivity mediaRecorderActivity) {
        activity = mediaRecorderActivity;
    }

    @Override
    public void run() {
        do {
            if (!activity.recording) {
                return;
            }
            activity.recordSeconds--;//秒数减一
            activity.handler.sendEmptyMessage(1);
            if (activity.recordSeconds > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interruptedexception) {
                    interruptedexception.printStackTrace();
                }
                continue;
            }
            // Clamps to zero in case the count started at zero or below.
            activity.recordSeconds = 0;//秒数重置
            activity.recording = false;
            activity.handler.sendEmptyMessage(2);
            return;
        } while (true);
    }
}
