/*
 * Shrinks images in two passes: a decode-time subsample that brings the longer side near the
 * 480x800 bound, then JPEG re-encoding at falling quality until the bytes fit MAX_SIZE_KB.
 * getimage starts from a file path and comp from a bitmap already in memory. Both first read only
 * the dimensions, pick inSampleSize through sampleSize, decode again with it and finish in
 * compressImage.
 */
package com.welvatra.hx.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩：先按 480x800 缩小尺寸，再降低质量直到不超过 100KB
 */
public class ImageCompressUtil {

	private static final float MAX_WIDTH = 480f;
	private static final float MAX_HEIGHT = 800f;
	private static final int MAX_SIZE_KB = 100;

	/**
	 * 读取并压缩图片文件
	 */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// 只读尺寸
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth and
		// outHeight, which is cheap even for large photos.
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		return compressImage(bitmap);
	}

	/**
	 * 压缩内存中的图片
	 */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// 大于 1M 时先降质量，避免解码时内存不足
		if (baos.toByteArray().length / 1024 > 1024) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight);
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, opts);
		return compressImage(bitmap);
	}

	/**
	 * 缩小倍数：宽或高超出 480x800 时按较大的一边计算
	 */
	private static int sampleSize(int width, int height) {
		int be = 1;
		if (width >= height && width > MAX_WIDTH) {
			// Truncating division: a 1000x600 image gives 1000/480 = 2.08, so be is 2 and the
			// decode is 500x300, while 900x500 gives 1 and decodes at full size; the decoder may
			// round other factors down to a power of two.
			be = (int) (width / MAX_WIDTH);
		} else if (width < height && height > MAX_HEIGHT) {
			be = (int) (height / MAX_HEIGHT);
		}
		return be <= 0 ? 1 : be;
	}

	/**
	 * 质量压缩到不超过 100KB
	 */
	private static Bitmap compressImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Steps down by 10 and stops at quality 10 even if the result is still over 100 KB; for
		// example, a 350 KB encoding at 100 is retried at 90, 80 and so on.
		while (baos.toByteArray().length / 1024 > MAX_SIZE_KB && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Returns a fresh decode of the compressed JPEG, so the returned pixels carry the quality
		// loss.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}
}
