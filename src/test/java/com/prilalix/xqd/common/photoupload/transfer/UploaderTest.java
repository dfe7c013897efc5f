package com.prilalix.xqd.common.photoupload.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.dao.ImgInfoDao;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

import backend.Photos;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The resumable upload in parts, against the upload stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UploaderTest {

	private Activity activity;
	private ImgInfoDao dao;

	@BeforeClass
	public static void startServers() throws Exception {
		backend.PaymentServers.start();
	}

	@Before
	public void setUp() {
		cn.net.dacaishen.Start.onWifi();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dao = DaoProvider.getInstance(activity).getImgInfoDao();
	}

	@Test
	public void brokenUploadResumesFromThePartsTheServerKept() throws Exception {
		byte[] bytes = photo("resume", 20000);
		UploadPackage row = dao.findByFileSign("resume");
		// A first run sent part 0 and broke off: the row keeps the gid, one part and status -1.
		JSONObject grant = request(row);
		send(grant, 0, bytes);
		dao.updateUploadInfo("resume", grant.getString("gid"), grant.getInt("package_size"), grant.getInt("package_count"), 1);
		dao.updateStatusByFileSign("resume", -1);

		new Uploader(activity).startUpload(row);

		assertArrayEquals(bytes, Photos.file("resume"));
		UploadPackage done = dao.findByFileSign("resume");
		assertEquals(2, done.getUploadStatus());
		assertEquals(3, done.getFailCount());
		List<Intent> sent = uploadBroadcasts();
		assertEquals(1, sent.get(0).getIntExtra("chunkIndex", -1));
		assertEquals("cn.net.xcs.intent.action.upload_process_complete", sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void partTheServerDidNotCountFailsTheUpload() throws Exception {
		byte[] bytes = photo("gap", 20000);
		UploadPackage row = dao.findByFileSign("gap");
		JSONObject grant = request(row);
		// The row claims two parts, but the server kept none: part 2 would leave a gap.
		dao.updateUploadInfo("gap", grant.getString("gid"), grant.getInt("package_size"), grant.getInt("package_count"), 2);
		dao.updateStatusByFileSign("gap", -1);

		new Uploader(activity).startUpload(row);

		assertNull(Photos.file("gap"));
		assertEquals(-1, dao.findByFileSign("gap").getUploadStatus());
		List<Intent> sent = uploadBroadcasts();
		assertEquals("cn.net.xcs.intent.action.upload_process_fail", sent.get(sent.size() - 1).getAction());
		assertEquals(bytes.length, row.getSentSize());
	}

	@Test
	public void retryAfterAnUncountedPartSendsTheWholeFile() throws Exception {
		byte[] bytes = photo("retry", 20000);
		// A part the server did not count left the row failed, without gid and at part -1: the retry asks for a new gid.
		dao.updateUploadInfo("retry", "", 0, 0, -1);
		dao.updateStatusByFileSign("retry", -1);

		new Uploader(activity).startUpload(dao.findByFileSign("retry"));

		assertArrayEquals(bytes, Photos.file("retry"));
		assertEquals(2, dao.findByFileSign("retry").getUploadStatus());
	}

	private List<Intent> uploadBroadcasts() {
		List<Intent> sent = new ArrayList<Intent>();
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if (intent.getAction() != null && intent.getAction().startsWith("cn.net.xcs.intent.action.upload_process")) {
				sent.add(intent);
			}
		}
		return sent;
	}

	private byte[] photo(String filesign, int size) throws Exception {
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		File file = File.createTempFile(filesign, ".qdimg");
		Files.write(file.toPath(), bytes);
		dao.insertImgInfo("", 0, file.getPath(), file.getPath(), file.getPath(), "group", "name", filesign, size, "qdimg");
		return bytes;
	}

	/** Asks for the file's gid and part size as Uploader does. */
	private static JSONObject request(UploadPackage row) throws Exception {
		byte[] reply = HttpSender.getInstance().post(("filesign=" + row.getTaskSign() + "&filesize=" + row.getSentSize()).getBytes(),
				"https://upload.example/upload_server_2/resume_upload.php?action=request", 0);
		return new UploadResponse(reply).getJson();
	}

	/** Sends one part as Uploader does. */
	private static void send(JSONObject grant, int part, byte[] bytes) throws Exception {
		int size = grant.getInt("package_size");
		byte[] chunk = Arrays.copyOfRange(bytes, part * size, Math.min(bytes.length, (part + 1) * size));
		HttpSender.getInstance().post(new UploadRequest(grant.getString("gid"), part, chunk).buildMultipart().encode(),
				"https://upload.example/upload_server_2/resume_upload.php?action=upload", 0);
	}
}
