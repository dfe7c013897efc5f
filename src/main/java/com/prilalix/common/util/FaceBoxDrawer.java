package com.prilalix.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBoxDrawer {
	/**
	 * Draws onto a same-size copy and leaves src unchanged. Returns null if any expected JSON key
	 * is missing, discarding boxes already drawn.
	 */
	public static Bitmap drawFaceBoxes(Bitmap src, JSONObject jsonObject) {
		Bitmap result = null;
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// Stroke is 1% of the longer side, e.g. 4000x3000 gives 40 px.
		paint.setStrokeWidth(
					Math.max(src.getWidth(), src.getHeight()) / 100f
				);
		
		result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(src, new Matrix(), null);
		
		try {
			int faceCount = jsonObject.getJSONArray("face").length();
			
			for(int i=0; i<faceCount; ++i) {
				float centerX = (float) jsonObject.getJSONArray("face").getJSONObject(i).getJSONObject("position").getJSONObject("center").getDouble("x");
				float centerY = (float) jsonObject.getJSONArray("face").getJSONObject(i).getJSONObject("position").getJSONObject("center").getDouble("y");

				float width = (float) jsonObject.getJSONArray("face").getJSONObject(i).getJSONObject("position").getDouble("width");
				float height = (float) jsonObject.getJSONArray("face").getJSONObject(i).getJSONObject("position").getDouble("height");
				
				// Positions are percentages of the image size, e.g. center (50, 40) on 1000x800
				// maps to (500, 320).
				float centerXPixel = src.getWidth() * (centerX/100);
				// This is a half-extent of 0.7 × width, so the box spans 1.4× the reported width.
				// For example, 20% of 1000 px gives ±140 px, 280 px across.
				float widthPixel = (width/100) * src.getWidth() * 0.7f;
				float centerYPixel = (centerY/100) * src.getHeight();
				float heightPixel = (height/100) * src.getHeight() * 0.7f;

				canvas.drawLine(centerXPixel - widthPixel, centerYPixel - heightPixel, centerXPixel - widthPixel, centerYPixel + heightPixel, paint);
				canvas.drawLine(centerXPixel - widthPixel, centerYPixel - heightPixel, centerXPixel + widthPixel, centerYPixel - heightPixel, paint);
				canvas.drawLine(centerXPixel + widthPixel, centerYPixel + heightPixel, centerXPixel - widthPixel, centerYPixel + heightPixel, paint);
				canvas.drawLine(centerXPixel + widthPixel, centerYPixel + heightPixel, centerXPixel + widthPixel, centerYPixel - heightPixel, paint);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException on any face discards the whole result.
			result = null;
		}
		
		return result;
	}
}
