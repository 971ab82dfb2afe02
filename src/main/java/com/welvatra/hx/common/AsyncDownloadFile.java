package com.welvatra.hx.common;

import android.content.Context;

/**
 * 异步下载文件，与 AsyncDownloadFile1 相同
 */
public class AsyncDownloadFile extends AsyncDownloadFile1 {

	public AsyncDownloadFile(Context context) {
		super(context);
	}
}
