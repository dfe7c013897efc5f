package com.prilalix.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.prilalix.xqd.common.db.model.TheifPicRecord;

import backend.Photos;
import backend.Session;
import backend.Store;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The face photo of a payment, posted over HTTPS to the upload stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FaceUploaderTest {

	@Test
	public void facePhotoIsKeptForItsOrder() throws Exception {
		Store.Account account = Session.signIn(RuntimeEnvironment.getApplication());
		File face = File.createTempFile("face", ".jpg");
		Files.write(face.toPath(), new byte[] {1, 2, 3, 4});
		TheifPicRecord record = new TheifPicRecord("1", face.getPath(), "0.9", "ORDER-FACE", "1.0", "phone", "Android",
				"15", "12.00", account.code, "人脸", "刷卡", "上海", account.ticket, "", "");

		assertEquals("success", new JSONObject(FaceUploader.upload(record)).getString("result"));
		assertArrayEquals(new byte[] {1, 2, 3, 4}, Photos.face("ORDER-FACE"));
	}
}
