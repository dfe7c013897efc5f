package com.prilalix.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.List;

import backend.PaymentServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log lines are recorded, written to the live log, then uploaded to the log server and cleared. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

	/**
	 * As InitThread does: reads what an earlier run left, writes the given lines (context, user,
	 * device) as they come, then uploads; gives what the log server got in that upload.
	 */
	private static String recordAndUpload(Context context, String[]... lines) throws Exception {
		PaymentServers.start();
		File live = new File(LogUploader.getLogDir(context) + "qdlog.txt");
		LogUploader.running = true;
		LogUploader.loadLogEntries(context);
		Thread writer = new Thread(() -> LogUploader.writeLogLoop(context));
		writer.setDaemon(true);
		writer.start();
		for (String[] line : lines) {
			LogUploader.recordLog(line[0], line[1], line[2]);
		}
		for (int i = 0; i < 250 && live.length() == 0; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		List<String> logs = PaymentServers.store().logs;
		int before = logs.size();

		LogUploader.loadLogEntries(context);

		return String.join("\n", logs.subList(before, logs.size()));
	}

	@Test
	public void recordedEntriesAreUploadedAndCleared() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File live = new File(LogUploader.getLogDir(context) + "qdlog.txt");
		File upload = new File(LogUploader.getLogDir(context) + "qdlog_upload.txt");
		String sent = recordAndUpload(context, new String[] {"开始扫描", "M100001", "dev-1"},
				new String[] {"a:b,\"c\"\nd", null, "dev-1"});

		assertTrue(sent.contains("context=\"开始扫描\" user_id=\"M100001\" device_id=\"dev-1\""));
		assertTrue(sent.contains("context=\"abc|d\" user_id=\"\" device_id=\"dev-1\""));
		assertFalse(upload.exists());
		assertEquals(0, LogUploader.getPrefInt(context, "lastSize", -1).intValue());
		assertEquals(0, live.length());
	}

	@Test
	public void aLineThatDoesNotParseIsSkippedAndTheRestUploaded() throws Exception {
		// As MposBindingActivity logs a scan: the spaces end the unquoted context, so the second line does not parse.
		String sent = recordAndUpload(RuntimeEnvironment.getApplication(), new String[] {"开始扫描", "M100001", "dev-1"},
				new String[] {"附近有 3 个设备", "M100001", "dev-1"});

		assertTrue(sent.contains("context=\"开始扫描\""));
	}
}
