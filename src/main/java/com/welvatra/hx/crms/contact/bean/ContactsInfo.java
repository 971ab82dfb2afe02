/*
 * Serializable holder for one customer contact. It keeps a local primary key, a server ID, the
 * owning customer's ID, and audit fields for who created or changed the contact and when. Every
 * field is a String with no initial value, so unset fields are null, unlike CustomerBean, which
 * starts each field as "". Getters and setters only read and write their field, with no validation
 * or conversion.
 */
package com.welvatra.hx.crms.contact.bean;

import java.io.Serializable;

/**
 * 客户联系人（tb_contacts）
 */
public class ContactsInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already serialized instances readable after compatible
	 * changes such as added fields. Changing it makes earlier serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String primaryId; // 主键
	private String id; // 服务器ID
	private String user_name; // 姓名
	/**
	 * Held as the text "0" or "1", not as a number or enum.
	 */
	private String sex; // 性别：0 男，1 女
	/**
	 * Age is text, and nothing here checks that it is numeric.
	 */
	private String age; // 年龄
	private String mobile; // 手机
	private String telephone; // 电话
	private String qq; // QQ
	private String off_position; // 职位
	private String email; // 邮箱
	private String address; // 地址
	private String content; // 备注
	private String create_user_id; // 创建人
	/**
	 * Timestamps are plain text, and nothing here enforces a format.
	 */
	private String create_time; // 创建时间
	private String update_user_id; // 修改人
	private String update_time; // 修改时间
	private String operate_type; // 操作类型
	private String fax; // 传真
	private String birthday; // 生日
	/**
	 * Refers to a customer by ID as text; nothing here checks that the customer exists.
	 */
	private String custom_id; // 所属客户ID

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getOff_position() {
		return off_position;
	}

	public void setOff_position(String off_position) {
		this.off_position = off_position;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_user_id() {
		return create_user_id;
	}

	public void setCreate_user_id(String create_user_id) {
		this.create_user_id = create_user_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_user_id() {
		return update_user_id;
	}

	public void setUpdate_user_id(String update_user_id) {
		this.update_user_id = update_user_id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getOperate_type() {
		return operate_type;
	}

	public void setOperate_type(String operate_type) {
		this.operate_type = operate_type;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCustom_id() {
		return custom_id;
	}

	public void setCustom_id(String custom_id) {
		this.custom_id = custom_id;
	}
}
