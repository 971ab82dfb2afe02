/*
 * Mutable holder for one bitmap, the picture shown on a single page.
 */
package com.welvatra.hx.workring.pic;

import android.graphics.Bitmap;

/**
 * 查看大图时的一页图片
 */
public class Image {
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
