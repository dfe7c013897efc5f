package com.prilalix.xqd.common.photoupload.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.prilalix.xqd.common.photoupload.state.UploadPackage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local tables of photos and of photo-task results. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTablesTest {

	@Test
	public void photoRowsFollowTheirFilesAndUploadState() throws Exception {
		ImgInfoDao dao = new ImgInfoDao(RuntimeEnvironment.getApplication());
		String kept = File.createTempFile("kept", ".jpg").getPath();
		dao.insertImgInfo("", 2, kept, kept, kept, "G1", "门头照", "a", 10, "jpg");
		dao.insertImgInfo("", 2, "/gone.jpg", "/gone.jpg", "/gone.jpg", "G1", "门头照", "b", 10, "jpg");

		// A row whose preview file is gone leaves the list and the table.
		assertEquals(1, dao.listByPicNameAndGroup("门头照", "G1").size());
		assertNull(dao.findByFileSign("b"));

		UploadPackage row = dao.findByFileSign("a");
		assertEquals(kept, row.getUploadImgPath());
		assertEquals(2, row.getPackageNumber());
		assertEquals("a", dao.findPendingByGroupGid("G1").getTaskSign());
		dao.updateUploadSuccess("a", 3, 2);
		assertNull(dao.findPendingByGroupGid("G1"));
		assertEquals(3, dao.findById(row.getIndex()).getFailCount());
		assertFalse(dao.updateUploadStatus("unknown", 1));

		dao.deleteByGroupGid("G1");
		assertEquals(0, dao.queryByGroupGid("G1").size());
	}

	@Test
	public void oneResultIsKeptPerPhotoTask() {
		ImgResultDao dao = new ImgResultDao(RuntimeEnvironment.getApplication());
		assertEquals("", dao.getResultByGroupGid("G2"));
		dao.saveResult("M1", "G2", "", "{\"拍照请求GID\":\"old\"}");
		dao.saveResult("M1", "G2", "", "{\"拍照请求GID\":\"G2\",\"结果列表\":[]}");

		assertEquals("{\"拍照请求GID\":\"G2\",\"结果列表\":[]}", dao.getResultByGroupGid("G2"));
		assertEquals("G2", dao.queryGroupGid("G2"));
		assertEquals("", dao.queryGroupGid("none"));
	}
}
