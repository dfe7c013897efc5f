package com.prilalix.userinfo.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.net.dacaishen.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A received picture, tapped in the conversation, opens in the preview, whose save tells what it did. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoRongYunActivityTest {

	@Test
	public void tappedPictureIsShown() throws Exception {
		Activity conversation = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		File picture = new File(conversation.getCacheDir(), "received.png");
		Files.write(picture.toPath(), Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
		Message received = new Message(Conversation.ConversationType.APP_PUBLIC_SERVICE, "YOUR_PUBLIC_SERVICE_ID",
				"YOUR_PUBLIC_SERVICE_ID", ImageMessage.obtain(null, Uri.fromFile(picture)));

		RongIM.getInstance().clickMessage(conversation, null, received);
		PhotoRongYunActivity preview = Robolectric.buildActivity(PhotoRongYunActivity.class,
				shadowOf(conversation).getNextStartedActivity()).setup().get();

		assertEquals(Uri.fromFile(picture), preview.downloadedUri);
	}

	@Test
	public void pictureGoneBeforeSavingIsNotShownAsSaved() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.png");
		PhotoRongYunActivity preview = Robolectric.buildActivity(PhotoRongYunActivity.class,
				new Intent().putExtra("photo", Uri.fromFile(picture))).setup().get();

		shadowOf(preview).clickMenuItem(R.id.icon);

		assertNotEquals("文件保存成功！", ShadowToast.getTextOfLatestToast());
	}
}
