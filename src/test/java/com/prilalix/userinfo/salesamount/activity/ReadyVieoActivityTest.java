package com.prilalix.userinfo.salesamount.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.capture.video.MediaRecorderActivity;
import com.prilalix.xqd.common.photoupload.activity.PhotoActivityV2Test;

import backend.Photos;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The authorisation video: recorded, uploaded whole to the stand-in, its address handed back. */
@RunWith(RobolectricTestRunner.class)
public class ReadyVieoActivityTest {

	@BeforeClass
	public static void startServers() throws Exception {
		backend.PaymentServers.start();
	}

	@Test
	public void recordedVideoIsUploadedAndItsAddressReturned() throws Exception {
		Intent start = new Intent().putExtra("readMsg", "本人同意提升额度").putExtra("legalPerson", "张三")
				.putExtra("agentno", "M100001").putExtra("numberSequence", "9");
		ReadyVieoActivity ready = Robolectric.buildActivity(ReadyVieoActivity.class, start).setup().get();
		assertEquals("本人同意提升额度", ((TextView) ready.findViewById(R.id.tv_readmsg)).getText().toString());

		ready.findViewById(R.id.Button_ready).performClick();
		Intent record = shadowOf(ready).getNextStartedActivityForResult().intent;
		assertEquals(MediaRecorderActivity.class.getName(), record.getComponent().getClassName());
		File video = File.createTempFile("video", ".mp4");
		Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		shadowOf(ready).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("uploadPath", video.getPath()));

		PhotoActivityV2Test.waitFor(ready::isFinishing);
		String url = shadowOf(ready).getResultIntent().getStringExtra("uploadSucURL");
		assertArrayEquals(Files.readAllBytes(video.toPath()), Photos.uploaded(url));
	}
}
