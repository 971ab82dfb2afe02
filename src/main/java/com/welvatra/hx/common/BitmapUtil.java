/*
 * Loads a downscaled photo and turns it upright by its EXIF orientation tag.
 */
package com.welvatra.hx.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * 图片处理
 */
public class BitmapUtil {

	/**
	 * 读取照片（按高约 800 像素缩小），并按 EXIF 方向转正
	 */
	public static Bitmap rotaingImageView(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		options.inJustDecodeBounds = false;
		// The sample size is height / 800 by integer division, but at least 1. A 3264-high photo
		// gives 4, about 816 high; anything under 1600 high loads at full size.
		options.inSampleSize = Math.max(1, options.outHeight / 800);
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap == null) {
			return null;
		}
		int degree = 0;
		try {
			int orientation = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (IOException e) {
			// An unreadable EXIF block leaves degree at 0, so the bitmap is returned unrotated.
			e.printStackTrace();
		}
		if (degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
