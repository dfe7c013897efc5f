package com.prilalix.xqd.common.photoupload.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.dacaishen.R;

import com.prilalix.common.capture.CaptureActivity;
import com.prilalix.common.capture.TakePictureActivity;
import com.prilalix.xqd.common.photoupload.dao.DaoProvider;
import com.prilalix.xqd.common.photoupload.state.UploadPackage;

import backend.Photos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The photo task screen against the backend stand-in: its groups, a photo taken and uploaded, the minimum. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityV2Test {

	@BeforeClass
	public static void startServers() throws Exception {
		backend.PaymentServers.start();
	}

	@Test
	public void photoTakenIsUploadedWholeShownAsUploadedAndSubmitted() throws Exception {
		PhotoActivityV2 activity = openTask("小财神提额二次审核");
		TextView title = (TextView) group(activity, 0).findViewById(R.id.title);
		assertEquals("1、经营场所照（1-3张）", title.getText().toString());

		// The placeholder opens the camera screen; the camera hands it a frame.
		grid(activity, 0).performItemClick(null, 0, 0);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TakePictureActivity.class.getName(), camera.getComponent().getClassName());
		ShadowStatFs.registerStats("/data", 100000, 100000, 100000);
		TakePictureActivity take = Robolectric.buildActivity(TakePictureActivity.class, camera).setup().get();
		take.onPictureTaken(jpeg(640, 480), null);
		take.findViewById(R.id.tv_use).performClick();
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, shadowOf(take).getResultIntent());

		List<UploadPackage> rows = DaoProvider.getInstance(activity).getImgInfoDao().queryByGroupGid(activity.groupGid);
		assertEquals(1, rows.size());
		String filesign = rows.get(0).getTaskSign();
		waitFor(() -> Photos.file(filesign) != null
				&& DaoProvider.getInstance(activity).getImgInfoDao().findByFileSign(filesign).getUploadStatus() == 2);
		assertArrayEquals(Files.readAllBytes(Paths.get(rows.get(0).getUploadImgPath())), Photos.file(filesign));
		assertEquals(2, grid(activity, 0).getAdapter().getCount());


		// The grid shows the photo as uploaded, beside the placeholder for the next one.
		waitFor(() -> ((UploadPackage) grid(activity, 0).getAdapter().getItem(0)).getUploadStatus() == 2);
		View cell = grid(activity, 0).getAdapter().getView(0, null, grid(activity, 0));
		assertEquals(View.VISIBLE, cell.findViewById(R.id.upload_status).getVisibility());

		// Submitted, the task reports each group's uploaded files and the screen closes.
		activity.findViewById(R.id.btnPhotoComplete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(activity::isFinishing);
		assertArrayEquals(new String[] {filesign}, Photos.task(activity.groupGid).reported.get("经营场所"));
		assertEquals(0, Photos.task(activity.groupGid).reported.get("租赁合同").length);
	}

	@Test
	public void photoCapturedFromThePreviewIsStoredAndUploaded() throws Exception {
		PhotoActivityV2 activity = openTask("小财神提额二次审核");
		captureFromThePreview(activity);

		UploadPackage row = DaoProvider.getInstance(activity).getImgInfoDao().listByPicNameAndGroup("经营场所", activity.groupGid).get(0);
		waitFor(() -> Photos.file(row.getTaskSign()) != null);
		assertArrayEquals(Files.readAllBytes(Paths.get(row.getUploadImgPath())), Photos.file(row.getTaskSign()));
	}

	@Test
	public void capturedPhotoComesBackWithItsSize() throws Exception {
		Intent result = captureFromThePreview(openTask("小财神提额二次审核"));

		byte[] photo = result.getByteArrayExtra("uploadImgdata");
		Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		assertEquals(bitmap.getWidth(), result.getIntExtra("process_pic_w", 0));
		assertEquals(bitmap.getHeight(), result.getIntExtra("process_pic_h", 0));
	}

	/** Takes a photo on the capture screen that the first group's placeholder opens; returns the result the task screen gets. */
	static Intent captureFromThePreview(PhotoActivityV2 activity) throws Exception {
		ShadowBuild.setVersionRelease("2.2");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse("file:///system/media/audio/ui/camera_click.ogg")), new ShadowMediaPlayer.MediaInfo(200, 0));
		grid(activity, 0).performItemClick(null, 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.surfaceView1)).getHolder();
		capture.surfaceCreated(holder);
		capture.surfaceChanged(holder, 0, 480, 800);
		View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.imageView1).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));

		// The camera's preview frames: the tap focuses, and a frame after it is the photo.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// Robolectric has no YUV encoder: the camera hands its frames as JPEG, which the code also reads.
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewFormat(ImageFormat.JPEG);
		camera.setParameters(parameters);
		byte[] frame = jpeg(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
		shadowOf(camera).invokePreviewCallback(frame);
		shadowOf(camera).invokePreviewCallback(frame);
		popup.findViewById(R.id.btn_ok).performClick();
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Thread.sleep(2100);
		shadowOf(camera).invokePreviewCallback(frame);
		popup.findViewById(R.id.btn_finish).performClick();
		waitFor(capture::isFinishing);
		Intent result = shadowOf(capture).getResultIntent();
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, result);
		return result;
	}

	@Test
	public void closedCaptureScreenNoLongerListensToTheAccelerometer() {
		ActivityController<CaptureActivity> capture = Robolectric.buildActivity(CaptureActivity.class,
				new Intent().putExtra("capture_mode", "normal")).setup();
		capture.get().surfaceCreated(((SurfaceView) capture.get().findViewById(R.id.surfaceView1)).getHolder());

		// Leaving the screen cancels the capture and closes it.
		capture.pause().stop().destroy();

		assertTrue(shadowOf((SensorManager) capture.get().getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}

	@Test
	public void photoIsPreviewedAndDeleted() throws Exception {
		PhotoActivityV2 activity = openTask("小财神提额");
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), jpeg(64, 48));
		DaoProvider.getInstance(activity).getImgInfoDao().insertImgInfo("", 1, photo.getPath(), photo.getPath(),
				photo.getPath(), activity.groupGid, "门头照", "sign-preview", (int) photo.length(), "jpg");
		activity.refreshGroup(1);
		assertEquals(2, grid(activity, 1).getAdapter().getCount());

		grid(activity, 1).performItemClick(null, 0, 0);
		Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(photo.getPath(), open.getStringExtra("imgPath"));
		PhotoUploadPrieviewActivity preview = Robolectric.buildActivity(PhotoUploadPrieviewActivity.class, open)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(((ImageView) preview.findViewById(R.id.iv_photo)).getDrawable());
		assertEquals("sign-preview", preview.currentItem.getTaskSign());

		ReflectionHelpers.callInstanceMethod(preview.clearMenuItem, "invoke");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(preview.isFinishing());
		shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
		assertEquals(null, DaoProvider.getInstance(activity).getImgInfoDao().findByFileSign("sign-preview"));
		assertEquals(1, grid(activity, 1).getAdapter().getCount());
	}

	@Test
	public void photosAreDeletedByLongPressAndClearedAll() throws Exception {
		PhotoActivityV2 activity = openTask("小财神提额");
		File photo = File.createTempFile("photo", ".jpg");
		for (String sign : new String[] {"sign-a", "sign-b"}) {
			DaoProvider.getInstance(activity).getImgInfoDao().insertImgInfo("", 1, photo.getPath(), photo.getPath(),
					photo.getPath(), activity.groupGid, "门头照", sign, 10, "jpg");
		}
		activity.refreshGroup(1);

		grid(activity, 1).getOnItemLongClickListener().onItemLongClick(grid(activity, 1), null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, DaoProvider.getInstance(activity).getImgInfoDao().queryByGroupGid(activity.groupGid).size());
		assertEquals(2, grid(activity, 1).getAdapter().getCount());

		// Clearing removes the rows and their files, and shows the groups again.
		ReflectionHelpers.callInstanceMethod(activity.clearMenuItem, "invoke");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid(activity, 1).getAdapter().getCount() == 1);
		assertEquals(0, DaoProvider.getInstance(activity).getImgInfoDao().queryByGroupGid(activity.groupGid).size());
		assertFalse(photo.exists());
	}

	@Test
	public void groupBelowItsMinimumIsNotSubmitted() throws Exception {
		PhotoActivityV2 activity = openTask("小财神提额");
		activity.findViewById(R.id.btnPhotoComplete).performClick();
		assertEquals("请拍摄照片以后再提交", message());

		String photo = File.createTempFile("photo", ".jpg").getPath();
		DaoProvider.getInstance(activity).getImgInfoDao().insertImgInfo("", 0, photo, photo, photo,
				activity.groupGid, "营业执照", "sign-1", 10, "jpg");
		activity.findViewById(R.id.btnPhotoComplete).performClick();
		assertEquals("【门头照】缺少照片", message());
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static PhotoActivityV2 openTask(String callType) throws InterruptedException {
		// On WiFi, as the uploader reports the network type.
		cn.net.dacaishen.Start.onWifi();
		Intent intent = new Intent().putExtra("agentno", "M100001").putExtra("callType", callType)
				.putExtra("numberSequence", String.valueOf(System.nanoTime()));
		ActivityController<PhotoActivityV2> controller = Robolectric.buildActivity(PhotoActivityV2.class, intent).setup();
		PhotoActivityV2 activity = controller.get();
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.LinearLayout_1)).getChildCount() > 0);
		return activity;
	}

	static ViewGroup group(Activity activity, int index) {
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.LinearLayout_1)).getChildAt(index);
	}

	static GridView grid(Activity activity, int index) {
		return (GridView) group(activity, index).findViewById(R.id.gridView_photo);
	}

	public static byte[] jpeg(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Lets the main looper and the stand-in's answers run until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
