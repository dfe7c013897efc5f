package com.prilalix.common.preview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import cn.net.dacaishen.R;

import com.prilalix.xqd.common.photoupload.activity.PhotoActivityV2Test;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web part's picture preview: the file that the page names is shown until back. */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

	@Test
	public void pictureIsShownUntilBack() throws Exception {
		File picture = File.createTempFile("picture", ".jpg");
		Files.write(picture.toPath(), PhotoActivityV2Test.jpeg(64, 48));
		ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
				new Intent().putExtra("imgPath", "file://" + picture.getPath())).setup().get();

		assertNotNull(((ImageView) preview.findViewById(R.id.iv_photo)).getDrawable());
		assertFalse(preview.isFinishing());
		preview.findViewById(R.id.nav_btn_back).performClick();
		assertTrue(preview.isFinishing());
	}
}
