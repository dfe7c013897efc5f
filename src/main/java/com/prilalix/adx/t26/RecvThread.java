package com.prilalix.adx.t26;

import android.util.Log;

/**
 * The recording side of QDLink: started by init() once audioRecord records, it reads the audio
 * input one minimum buffer at a time and, while m_recvFlag is set, queues each buffer in
 * m_list_recvdata for receive() (m_recvState is 1 meanwhile). Buffers come back through
 * m_list_buffer. It announces itself with m_recvThreadstate 1, and when release() sets
 * m_resetFlag it stops and frees the audio input and output, clears both and ends with
 * m_recvThreadstate 0.
 */
class RecvThread extends Thread {

	final QDLink link;

	RecvThread(QDLink link) {
		this.link = link;
	}

	@Override
	public void run() {
		QDLink.m_recvThreadstate = 1;
		try {
			while (QDLink.m_resetFlag == 0 && QDLink.audioRecord != null) {
				byte[] buffer = QDLink.m_list_buffer.isEmpty() ? new byte[QDLink.m_audioRecordMinBufferSize]
						: QDLink.m_list_buffer.remove(0);
				int read = QDLink.audioRecord.read(buffer, 0, buffer.length);
				if (QDLink.m_recvFlag > 0 && read > 0) {
					QDLink.m_recvState = 1;
					QDLink.m_list_recvdata.add(buffer);
				} else {
					QDLink.m_recvState = 0;
					QDLink.m_list_buffer.add(buffer);
				}
				Thread.sleep(1);
			}
		} catch (Throwable e) {
			Log.d("ADX", "Exception in RecvThread: " + e.getMessage());
		}
		QDLink.m_recvState = 0;
		try {
			if (QDLink.audioTrack != null) {
				QDLink.audioTrack.stop();
				QDLink.audioTrack.release();
			}
			if (QDLink.audioRecord != null) {
				QDLink.audioRecord.stop();
				QDLink.audioRecord.release();
			}
		} catch (Throwable e) {
			Log.d("ADX", "Exception in RecvThread: " + e.getMessage());
		}
		QDLink.audioTrack = null;
		QDLink.audioRecord = null;
		QDLink.m_resetFlag = 0;
		QDLink.m_recvThreadstate = 0;
	}
}
