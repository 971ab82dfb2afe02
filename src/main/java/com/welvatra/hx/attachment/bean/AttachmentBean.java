/*
 * Carries one attachment between the local tb_attachment table, the server's JSON and the UI. It
 * also holds static helpers that turn a type or name into a lowercase extension, then map that
 * extension to a MIME type for opening and to a drawable for display. getIntentType and
 * getFileIcon both run the same extension step, so fileType wins and fileName's suffix is only a
 * fallback. Other classes here call the static helpers directly for their own beans.
 */
package com.welvatra.hx.attachment.bean;

import com.chinamobile.salary.R;

import java.io.Serializable;

/**
 * 业务附件（tb_attachment 一行，或服务端 attachments 数组的一项）。字段初值均为 ""。
 */
public class AttachmentBean implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized beans fail
	 * to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String primaryId = ""; // 本地主键
	private String fileId = ""; // 服务端文件id
	private String fileName = ""; // 文件名
	private String fileType = ""; // 扩展名，如 "jpg"
	private String fileSize = ""; // 文件大小（字节）
	private String fileUrl = ""; // 服务端地址
	private String serverPath = ""; // 上传后服务端路径
	private String appPath = ""; // 应用目录下的副本
	private String localPath = ""; // 原文件路径
	private String createTime = "";

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * 打开文件用的 MIME 类型（按扩展名；无扩展名时取文件名的后缀）
	 */
	public String getIntentType() {
		return intentTypeOf(extension(fileType, fileName));
	}

	/**
	 * 文件类型图标
	 */
	public int getFileIcon() {
		return iconOf(extension(fileType, fileName));
	}

	/**
	 * 扩展名（小写、不带点）：type 为空时取 name 最后一个点之后的部分
	 */
	public static String extension(String type, String name) {
		String ext = type;
		// The name is used only when type is null or empty and the name contains a dot. For
		// example, type "" and name "Report.v2.DOCX" takes "DOCX" after the last dot, which
		// becomes "docx" below. A name without a dot leaves the empty type, giving "".
		if ((ext == null || ext.length() == 0) && name != null && name.lastIndexOf('.') >= 0) {
			ext = name.substring(name.lastIndexOf('.') + 1);
		}
		// Reached only when type was null and the name supplied nothing, for example a null name
		// or one without a dot.
		if (ext == null) {
			return "";
		}
		// One leading dot is dropped, so ".JPG" and "jpg" both become "jpg"; "..jpg" would keep
		// one dot.
		return ext.startsWith(".") ? ext.substring(1).toLowerCase() : ext.toLowerCase();
	}

	/**
	 * Exact, case-sensitive match against each candidate, so callers must pass an already-lowered
	 * extension. equals is called on the candidate, so a null ext simply never matches.
	 */
	private static boolean in(String ext, String... exts) {
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 扩展名对应的 MIME 类型，未知的扩展名为任意类型
	 */
	public static String intentTypeOf(String ext) {
		if (in(ext, "jpg", "jpeg", "png", "bmp", "gif")) {
			return "image/*";
		} else if (in(ext, "amr", "arm", "wav", "ogg", "mp3", "m4a")) {
			return "audio/*";
		} else if (in(ext, "3gp", "mp4")) {
			return "video/*";
		} else if (in(ext, "pdf")) {
			return "application/pdf";
		} else if (in(ext, "doc", "docx")) {
			return "application/msword";
		} else if (in(ext, "xls", "xlsx")) {
			return "application/vnd.ms-excel";
		} else if (in(ext, "ppt", "pptx")) {
			return "application/vnd.ms-powerpoint";
		} else if (in(ext, "txt", "text", "java")) {
			return "text/plain";
		} else if (in(ext, "csv")) {
			return "text/csv";
		} else if (in(ext, "html", "htm")) {
			return "text/html";
		} else if (in(ext, "apk")) {
			return "application/vnd.android.package-archive";
		} else if (in(ext, "rar")) {
			return "application/x-rar-compressed";
		} else if (in(ext, "zip", "7z")) {
			return "application/zip";
		}
		return "*/*";
	}

	/**
	 * 扩展名对应的图标
	 */
	public static int iconOf(String ext) {
		// Uses the same groups as intentTypeOf, plus several extensions that have an icon but no
		// MIME entry (ai, psd, fla, swf, exe). java gets its own icon although it opens as
		// text/plain.
		if (in(ext, "jpg", "jpeg", "png", "bmp", "gif")) {
			return R.drawable.file_picture_icon;
		} else if (in(ext, "amr", "arm", "wav", "ogg", "mp3", "m4a", "3gp", "mp4")) {
			return R.drawable.file_audio_icon;
		} else if (in(ext, "pdf")) {
			return R.drawable.file_pdf_icon;
		} else if (in(ext, "doc", "docx")) {
			return R.drawable.file_word_icon;
		} else if (in(ext, "xls", "xlsx")) {
			return R.drawable.file_xls_icon;
		} else if (in(ext, "ppt", "pptx")) {
			return R.drawable.file_ppt_icon;
		} else if (in(ext, "txt", "text")) {
			return R.drawable.file_txt_icon;
		} else if (in(ext, "csv")) {
			return R.drawable.file_csv_icon;
		} else if (in(ext, "html", "htm")) {
			return R.drawable.file_html_icon;
		} else if (in(ext, "java")) {
			return R.drawable.file_java_icon;
		} else if (in(ext, "apk")) {
			return R.drawable.file_apk_icon;
		} else if (in(ext, "rar")) {
			return R.drawable.file_compressed_icon_rar;
		} else if (in(ext, "zip", "7z")) {
			return R.drawable.file_compressed_icon_7;
		} else if (in(ext, "ai")) {
			return R.drawable.file_ai_icon;
		} else if (in(ext, "psd")) {
			return R.drawable.file_psd_picture_icon;
		} else if (in(ext, "fla")) {
			return R.drawable.file_fla_icon;
		} else if (in(ext, "swf")) {
			return R.drawable.file_swf_icon;
		} else if (in(ext, "exe")) {
			return R.drawable.file_exe_icon;
		}
		// Default for empty, null or unlisted extensions.
		return R.drawable.file_unknown_icon;
	}
}
