package com.ralrotix.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩：缩到边长不超过 MAX_SIDE，存为 JPEG
 */
public class Compress {

	private static final int MAX_SIDE = 480;
	private static final int QUALITY = 80;

	public static void compressImage(String srcPath, String destPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			O.e("Compress", "no image at " + srcPath);
			return;
		}
		try (FileOutputStream out = new FileOutputStream(destPath)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} catch (IOException e) {
			O.e("Compress", "write " + destPath, e);
		}
	}
}
