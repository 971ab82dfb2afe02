/*
 * Adds nothing to AsyncDownloadFile1, so a relative save path is used as given rather than placed
 * under Constants.SAVE_IMAGE_PATH as AsyncDownloadFile does.
 */
package com.welvatra.hx.attachment.download;

import android.content.Context;

import com.welvatra.hx.common.AsyncDownloadFile1;

/**
 * 附件下载：setFileUrl（无协议头时加服务器地址）、setFilePath（保存路径）、setListener，
 * 然后 execute(目录, MIME 类型)。成功时 getData() 为下载的 File。
 */
public class AttachmentDownload extends AsyncDownloadFile1 {

	public AttachmentDownload(Context context) {
		super(context);
	}
}
