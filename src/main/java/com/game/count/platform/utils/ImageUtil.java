package com.game.count.platform.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image helpers for uploads.
 */
public class ImageUtil {

	/**
	 * Decodes the file and scales it down, keeping its aspect ratio, to fit within maxWidth by
	 * maxHeight; a smaller image is returned as it is, and an unreadable file gives null.
	 */
	public static Bitmap getSizedBitmap(int maxWidth, int maxHeight, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, without decoding any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample halves the size for as long as both sides stay at or above the limits;
		// 4000x3000 into 1000x750 gives 4, which decodes at 1000x750.
		while (options.outWidth / (sample * 2) >= maxWidth
				&& options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= maxWidth && height <= maxHeight) {
			return bitmap;
		}
		// The tighter of the two ratios is used, so both sides fit; Math.max keeps each side at
		// least 1 px.
		float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
		Bitmap sized = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
		// The decoded bitmap is freed, since only the scaled copy is returned.
		bitmap.recycle();
		return sized;
	}
}
