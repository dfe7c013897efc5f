package com.prilalix.common.capture.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;

import cn.net.dacaishen.R;

import backend.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The video screen: recorded until the time allowed runs out, then handed back by its path. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecorderActivityTest {

	@Test
	public void recordingStopsWhenTheTimeRunsOutAndItsFileIsHandedBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class,
				new Intent().putExtra("timemx", 1)).setup().get();
		SurfaceHolder holder = ((SurfaceView) recorder.findViewById(R.id.surfaceView1)).getHolder();
		recorder.surfaceCreated(holder);
		recorder.surfaceChanged(holder, 0, 640, 480);
		PopupWindow controls = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(controls.isShowing());

		controls.getContentView().findViewById(R.id.media_btn_ok).performClick();
		Session.await(() -> recorder.btnFinish.getVisibility() == View.VISIBLE);
		assertTrue(!recorder.recording);
		recorder.btnFinish.performClick();

		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		String path = shadowOf(recorder).getResultIntent().getStringExtra("uploadPath");
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/Android/data/")
				&& path.endsWith(".mp4"));
	}
}
