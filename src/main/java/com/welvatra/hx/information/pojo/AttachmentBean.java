/*
 * Describes one attachment for the reply, forward and draft screens and writes itself in the
 * "ext,name,url;" form. setFileExt hands the extension to InfoAttachmentBean, so the extension,
 * icon and MIME type always come from one lookup. uri and file are transient: after Java
 * serialization, such as passing the bean as an Intent extra, they come back null, while the
 * strings and flags survive.
 */
package com.welvatra.hx.information.pojo;

import android.net.Uri;

import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;

import java.io.File;
import java.io.Serializable;

/**
 * 回复、转发、草稿界面的附件（扩展名、文件名、地址）
 */
public class AttachmentBean implements Serializable {
	private static final long serialVersionUID = 1L;

	// 扩展名（不带点）
	private String fileExt = "";
	private String fileName = "";
	// 服务器地址或本地路径
	private String fileUrl = "";
	// 类型图标
	private int fileIcon;
	// 打开文件的 MIME 类型
	private String intentType = "";
	// 是否为服务器上已有的附件（转发的原附件）
	private boolean exFile;
	// true 选自相册/文件，false 拍照
	private boolean attachType;
	// 选取的文件地址（不序列化）
	private transient Uri uri;
	// 拍照得到的文件（不序列化）
	private transient File file;

	public String getFileExt() {
		return fileExt;
	}

	/**
	 * 设置扩展名（带点或不带点），同时定下图标与 MIME 类型
	 */
	public void setFileExt(String fileExt) {
		// 图标与 MIME 类型沿用 InfoAttachmentBean 的对照表
		InfoAttachmentBean type = new InfoAttachmentBean();
		type.setFileExt(fileExt);
		this.fileExt = type.getFileExt();
		this.fileIcon = type.getFileIcon();
		this.intentType = type.getIntentType();
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getFileIcon() {
		return fileIcon;
	}

	public String getIntentType() {
		return intentType;
	}

	public boolean isExFile() {
		return exFile;
	}

	public void setExFile(boolean exFile) {
		this.exFile = exFile;
	}

	public boolean isAttachType() {
		return attachType;
	}

	public void setAttachType(boolean attachType) {
		this.attachType = attachType;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * "ext,name,url;"，即信息 attachment 字段中的一项（各项以分号结尾，可直接拼接）
	 */
	@Override
	public String toString() {
		// For example, ext "doc", name "a.doc" and url "/f/a.doc" give "doc,a.doc,/f/a.doc;".
		return fileExt + "," + fileName + "," + fileUrl + ";";
	}
}
