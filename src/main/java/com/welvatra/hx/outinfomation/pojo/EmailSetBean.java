/*
 * Holds one outside mail account as plain text fields, with its name, address, password and the
 * host and port pairs for sending and receiving. It is set field by field and is Serializable, so
 * it can travel in Intent or Bundle extras. Every field starts as "". EmailListBean.setId refers
 * back to setId, and EmailSetAdapter shows accountName and mailAddress.
 */
package com.welvatra.hx.outinfomation.pojo;

import java.io.Serializable;

/**
 * 外部邮箱设置（服务器 getOutMailSettingList 的一行，键同字段名；本地存 tb_email_set）
 */
public class EmailSetBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String primaryId = "";// 本地主键
	private String setId = "";// 邮箱设置id
	private String accountName = "";// 账户名称
	private String mailAddress = "";// 邮箱地址
	private String mailPass = "";// 密码
	private String smtpHost = "";// 发信服务器
	/**
	 * Ports are stored as text. A caller that needs a number must parse them, and "" fails
	 * Integer.parseInt.
	 */
	private String smtpPort = "";// 发信端口
	private String popHost = "";// 收信服务器
	private String popPort = "";// 收信端口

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

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getMailPass() {
		return mailPass;
	}

	public void setMailPass(String mailPass) {
		this.mailPass = mailPass;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public String getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(String smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getPopHost() {
		return popHost;
	}

	public void setPopHost(String popHost) {
		this.popHost = popHost;
	}

	public String getPopPort() {
		return popPort;
	}

	public void setPopPort(String popPort) {
		this.popPort = popPort;
	}
}
