/*
 * Builds a view Intent for a local file, taking the MIME type from the file's extension through
 * AttachmentBean.
 */
package com.welvatra.hx.contact.openfire.util;

import android.content.Intent;
import android.net.Uri;

import com.welvatra.hx.attachment.bean.AttachmentBean;

import java.io.File;

/**
 * 用系统中的应用打开本地文件
 */
public class AndroidFileUtil {

	/**
	 * 打开文件的 Intent，MIME 类型按扩展名
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the Intent be started from a context that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				AttachmentBean.intentTypeOf(AttachmentBean.extension(null, file.getName())));
		return intent;
	}
}
