/*
 * Holds one mail folder as plain text fields. It is filled one setter at a time and stays
 * Serializable, so it can be placed in an Intent or Bundle. Every field starts as "", so a getter
 * returns "" rather than null unless a setter was given null. setId ties the folder to an
 * EmailSetBean, and folderId is the key that EmailListListBean.folderId points back to.
 */
package com.welvatra.hx.outinfomation.pojo;

import java.io.Serializable;

/**
 * 邮箱文件夹（服务器 getOutMailFolderList 的一行，键同字段名；本地存 tb_email_list）
 */
public class EmailListBean implements Serializable {
	/**
	 * The stream id is fixed, so a serialized instance stays readable after a recompile.
	 */
	private static final long serialVersionUID = 1L;

	private String primaryId = "";// 本地主键
	private String setId = "";// 所属邮箱设置id
	private String folderId = "";// 文件夹id
	private String folderName = "";// 文件夹名称
	private String parentId = "";// 上级文件夹id
	private String depLevel = "";// 层级
	private String path = "";// 路径
	/**
	 * The type is kept as text, so it must be compared as a string such as "1", not as a number.
	 */
	private String folderType = "";// 类型：1收信箱 2发信箱 3草稿箱 4删除箱 10其他

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getSetId() {
		return setId;
	}

	public void setSetId(String setId) {
		this.setId = setId;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDepLevel() {
		return depLevel;
	}

	public void setDepLevel(String depLevel) {
		this.depLevel = depLevel;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}
}
