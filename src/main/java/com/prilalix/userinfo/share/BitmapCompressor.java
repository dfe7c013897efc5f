/*
 * Turns a bitmap into the JPEG bytes of a square crop, used as share thumbnails.
 */
package com.prilalix.userinfo.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {
    // Crops the bitmap to a square from its top-left corner and encodes it as JPEG.
    public static byte[] compressBitmap(Bitmap bitmap, boolean recycleSource) {
        int width;
        int height;
        // The side of the square is the shorter dimension; for example, a 300x500 bitmap yields a
        // 300x300 square taken from the top-left corner.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            width = bitmap.getWidth();
            height = bitmap.getWidth();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getHeight();
        }

        // RGB_565 has no alpha channel, so the output carries no transparency.
        Bitmap square = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(square);

        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
            // The source is recycled only after it has been drawn, and callers that pass true must
            // not use it afterwards.
            if (recycleSource) {
                bitmap.recycle();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            square.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            square.recycle();
            byte[] bytes = stream.toByteArray();

            try {
                // Closing a ByteArrayOutputStream has no effect, so the bytes are returned on the
                // first pass.
                stream.close();
                return bytes;
            } catch (Exception e) {
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }
        }
    }
}
