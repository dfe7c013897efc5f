/*
 * Static helpers for the capture screens: they turn camera preview frames into Bitmaps, scale and
 * rotate Bitmaps, pick a preview size, encode JPEG, resolve cache and capture folders, and measure
 * free storage. decodePreview falls back on yuv420spToArgb below SDK 8, and the folder and
 * free-space helpers share the same external-storage-mounted check. No state is kept, so each
 * method stands alone.
 */
package com.prilalix.common.capture.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * 用于图片处理的类
 * 
 */
public class CaptureStorage {

	/**
	 * 旋转并缩放Bitmap
	 */
	public static final Bitmap rotateAndScale(float rotateDegree,
			Bitmap originBitmap, int maxWidth, int maxHeight) {
		// Both axes use the width-derived factor, so the aspect ratio is kept: a 1280x720 bitmap
		// with maxWidth 640 gives scaleW 0.5, newHeight 360 and scaleH 0.5. The two factors differ
		// only by the integer truncation of newHeight.
		float w = originBitmap.getWidth();
		float h = originBitmap.getHeight();
		float scaleW = (float) maxWidth / w;

		int newHeight = (int) (((float) maxWidth / w) * h);
		float scaleH = (float) newHeight / h;
		Matrix m = new Matrix();
		// Rotation is about the bitmap centre and runs before the scale (postScale), and
		// createBitmap with filter true smooths the result.
		if (rotateDegree != 0)
			m.setRotate(rotateDegree, w / 2.0f, h / 2.0f);
		m.postScale(scaleW, scaleH);
		return Bitmap.createBitmap(originBitmap, 0, 0, (int) w, (int) h, m,
				true);
	}

	/**
	 * Returns null when the format matches no branch, when YUY2 data arrives on SDK 8 or later, or
	 * when JPEG compression fails. The camera's current parameters decide how data is read, so
	 * they must describe this frame.
	 */
	public static final Bitmap decodePreview(byte[] data, Camera camera)
			throws Exception {
		Bitmap bitmap = null;
		Parameters params = camera.getParameters();
		int format = params.getPreviewFormat();
		int width = params.getPreviewSize().width;
		int height = params.getPreviewSize().height;
		if (format == ImageFormat.YUY2 || format == ImageFormat.NV21) {
			// Below SDK 8 the manual converter reads both YUY2 and NV21 with the NV21 layout.
			// colors is sized data.length, which exceeds the width*height pixels filled.
			if (android.os.Build.VERSION.SDK_INT < 8) {
				int[] colors = new int[data.length];
				yuv420spToArgb(colors, data, width, height);
				bitmap = Bitmap.createBitmap(colors, width, height,
						Bitmap.Config.RGB_565);
			} else if (format == ImageFormat.NV21) {
				// NV21 passes through an in-memory JPEG at quality 50 and is decoded back.
				Rect rc = new Rect(0, 0, width, height);
				YuvImage yuvImg = new YuvImage(data, ImageFormat.NV21, width,
						height, null);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				if (yuvImg.compressToJpeg(rc, 50, out)) {
					byte[] arr = out.toByteArray();
					bitmap = BitmapFactory.decodeByteArray(arr, 0, arr.length);
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else if (format == ImageFormat.RGB_565) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			// data must hold width*height packed 16-bit pixels, or copyPixelsFromBuffer throws.
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
		} else if (format == ImageFormat.JPEG) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		return bitmap;
	}

	/**
	 * Priority order: 352x288 and 320x240 only when Build.MODEL contains the checked marker, then
	 * 640x480 if supported, else the first listed size that fits. If nothing fits, a 0x0 Size
	 * comes back. camera only serves to build the inner Size objects.
	 */
	public static Size getOptimalPreviewSize(Camera camera, int w, int h,
			Parameters parameters) {

		List<Size> localSizes = parameters.getSupportedPreviewSizes();

		boolean isSet = true;

		boolean is640_480 = false;

		boolean is352_288 = false;
		boolean is320_240 = false;

		int temph = 0;
		int tempw = 0;
		int temp640h = 0;
		int temp640w = 0;
		int temp320h = 0;
		int temp320w = 0;
		int temp352h = 0;
		int temp352w = 0;

		for (int i = 0; i < localSizes.size(); i++) {
			if (isSet) {
				// From SDK 8 each size is compared rotated, its height against w and its width
				// against h. With w 720 and h 1280, 1280x720 fits (both differences are 0) but
				// 1920x1080 does not.
				if (android.os.Build.VERSION.SDK_INT>=8) {
					if ((w - (localSizes.get(i)).height >= 0)
							&& (h - (localSizes.get(i)).width >= 0)) {
						tempw = (localSizes.get(i)).width;
						temph = (localSizes.get(i)).height;
						// Only the first fitting size is kept, so the fallback depends on the
						// order of getSupportedPreviewSizes.
						isSet = false;
					}
				} else {
					if ((h - (localSizes.get(i)).height >= 0)
							&& (w - (localSizes.get(i)).width >= 0)) {
						tempw = (localSizes.get(i)).width;
						temph = (localSizes.get(i)).height;
						isSet = false;
					}
				}

			}

			if ((localSizes.get(i)).height == 480
					&& (localSizes.get(i)).width == 640) {
				is640_480 = true;
				temp640w = 640;
				temp640h = 480;
			}

			if ((localSizes.get(i)).height == 240
					&& (localSizes.get(i)).width == 320) {
				if (android.os.Build.MODEL.indexOf("CoolPad") != -1) {
					is320_240 = true;
					temp320w = 320;
					temp320h = 240;
				}
			}
			if ((localSizes.get(i)).height == 288
					&& (localSizes.get(i)).width == 352) {
				if (android.os.Build.MODEL.indexOf("CoolPad") != -1) {
					is352_288 = true;
					temp352w = 352;
					temp352h = 288;
				}
			}
		}

		// These checks run after the full scan, so a special size wins wherever it sits in the
		// list.
		if (is352_288) {
			return camera.new Size(temp352w, temp352h);
		}
		if (is320_240) {
			return camera.new Size(temp320w, temp320h);
		}
		if (is640_480) {
			return camera.new Size(temp640w, temp640h);
		} else {
			return camera.new Size(tempw, temph); // 否则使用第一个能放下的尺寸
		}
	}

	// 把Bitmap图片转换成JPEG的byte数组
	public static byte[] bitmapToJpegBytes(Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * 获取缓存目录
	 */
	public static String getCacheImageDir(Context cx) {
		File out = null;
		// Both branches yield the internal cache folder. Only that folder is created; the returned
		// img subfolder is not.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			out = cx.getCacheDir();
		} else {
			out = cx.getCacheDir();
		}

		if (!out.exists()) {
			out.mkdirs(); // 如果文件夹不存在，则建立新文件夹
		}
		return out.getAbsolutePath() + "/img";
	}

	public static String getCaptureDir(Context cx) {
		File dir;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// When storage is mounted, this is the app's external cache img folder; otherwise the
			// bare internal cache folder.
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/" + cx.getPackageName() + "/cache/img");
		} else {
			dir = cx.getCacheDir();
		}

		if (!dir.exists()) {
			dir.mkdirs(); // 如果文件夹不存在，则建立新文件夹
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Sorts the list in place and returns the same instance, so [3,1,2] becomes [3,2,1] in the
	 * caller's list. A null element makes the sort throw.
	 */
	public static final List<Integer> sortDescending(List<Integer> integer) {
		Collections.sort(integer);
		Collections.reverse(integer);
		return integer;
	}

	/**
	 * 把YUV420SP数据转换成ARGB像素
	 * 
	 */
	public static final void yuv420spToArgb(int[] _argb, byte[] _yuv,
			final int _width, final int _height) {
		// Expects a width*height Y plane followed by interleaved V,U bytes, one pair per 2x2
		// block. _yuv needs width*height*3/2 bytes and _argb width*height entries.
		final int frameSize = _width * _height;

		for (int j = 0, yp = 0; j < _height; j++) {
			int uvp = frameSize + (j >> 1) * _width;
			int u = 0, v = 0;
			for (int i = 0; i < _width; i++, yp++) {
				int y = (0xff & ((int) _yuv[yp])) - 16;
				if (y < 0)
					y = 0;
				// Each V,U pair is read on even columns and reused on the next odd column. j>>1
				// makes two rows share one chroma row.
				if ((i & 1) == 0) {
					v = (0xff & _yuv[uvp++]) - 128;
					u = (0xff & _yuv[uvp++]) - 128;
				}

				// Fixed point with 10 fractional bits, clamped to 18 bits (262143). With Y 235 and
				// U, V 128, y is 219, every sum is 261048, and every channel becomes 261048>>10 =
				// 254, so the pixel is 0xFFFEFEFE.
				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				if (r < 0)
					r = 0;
				else if (r > 262143)
					r = 262143;
				if (g < 0)
					g = 0;
				else if (g > 262143)
					g = 262143;
				if (b < 0)
					b = 0;
				else if (b > 262143)
					b = 262143;

				// r<<6 and g>>2 move the top 8 of the 18 bits into the red and green bytes, as
				// b>>10 does for blue. Alpha is forced opaque.
				_argb[yp] = 0xff000000 | ((r << 6) & 0xff0000)
						| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	/**
	 * Returns {left, top, width, height}, centred in the target. On FROYO or later, flip 640x480,
	 * target 1280x960, r 320 and w 240 give 640x480 at left 320, top 240. Before FROYO the flip
	 * axes swap. Zero flip sizes throw ArithmeticException, and a rectangle larger than the target
	 * gets negative offsets.
	 */
	public static int[] calculateCenteredRect(int flipWidth, int flipHeight,
			int targetWidth, int targetHeight, int r, int w) {
		int[] outintArray = { 0, 0, 0, 0 };
		int newHeight = 0;
		int newWidth = 0;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {

			newWidth = r * targetWidth / flipWidth;
			newHeight = w * targetHeight / flipHeight;
		} else {
			newHeight = r * targetHeight / flipWidth;
			newWidth = w * targetWidth / flipHeight;
		}
		outintArray[0] = (targetWidth - newWidth) >> 1;
		outintArray[1] = (targetHeight - newHeight) >> 1;
		outintArray[2] = newWidth;
		outintArray[3] = newHeight;
		return outintArray;
	}

	/**
	 * Returns 0 when storage is not mounted, the same as a full card.
	 */
	public static long getExternalFreeBytes() {
		long ret = 0;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			ret = getFreeBytes(Environment.getExternalStorageDirectory()
					.toString());
		}
		return ret;

	}

	public static long getDataFreeBytes() {
		return getFreeBytes("/data");
	}

	/**
	 * restat refreshes the figures, and the product is taken in long, so large volumes do not
	 * overflow.
	 */
	private static long getFreeBytes(String root) {
		StatFs sf = new StatFs(root);
		sf.restat(root);
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}
}
