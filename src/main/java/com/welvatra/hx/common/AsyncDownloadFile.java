/*
 * A download task that places relative save paths under Constants.SAVE_IMAGE_PATH: "a.jpg" becomes
 * SAVE_IMAGE_PATH + "a.jpg", while an absolute "/x/a.jpg" is kept as is.
 */
package com.welvatra.hx.common;

import java.io.File;

import android.content.Context;

/**
 * 异步下载文件，与 AsyncDownloadFile1 相同；只给文件名时保存到 Constants.SAVE_IMAGE_PATH 下
 */
public class AsyncDownloadFile extends AsyncDownloadFile1 {

	public AsyncDownloadFile(Context context) {
		super(context);
	}

	@Override
	public void setFilePath(String filePath) {
		super.setFilePath(new File(filePath).isAbsolute() ? filePath : Constants.SAVE_IMAGE_PATH + filePath);
	}
}
