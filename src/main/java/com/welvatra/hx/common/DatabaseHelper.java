/*
 * Creates and opens the app's single SQLite file through SQLiteOpenHelper. getInstance gives every
 * caller the same helper for the current Application. Callers get a writable or readable database,
 * do their work and close it; the next get call opens it again. When a new file is first opened,
 * onCreate runs every statement in CREATE_TABLES; after that the tables stay as they are. Every
 * column is TEXT, so keys such as AttachmentBeanService's dashless UUIDs compare and sort as
 * strings.
 */
package com.welvatra.hx.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库。全应用共用一个实例；各 Db 类用完即 close()，下次 getWritableDatabase/getReadableDatabase 重新打开。
 * 所有列均为 TEXT（主键为 UUID 或时间字符串）。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * File name inside the app's private database folder; changing it starts a new, empty database
	 * and leaves the old file behind.
	 */
	private static final String DB_NAME = "haoxin.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. While it stays 1, onUpgrade is never called;
	 * raising it makes existing files call onUpgrade instead of onCreate.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * The shared helper, assigned only inside the synchronized getInstance.
	 */
	private static DatabaseHelper instance;
	/**
	 * The Application the helper was made for; getInstance compares it by identity to decide
	 * whether to reuse this helper.
	 */
	private final Context appContext;

	// 建表语句
	private static final String[] CREATE_TABLES = {
			// 审批模板（approval/db/TemplateDb）
			"create table templateType(primaryKey TEXT primary key, templateTypeId TEXT, templateTypeName TEXT, updateDate TEXT)",
			"create table template(primaryKey TEXT primary key, templateId TEXT, templateTypeId TEXT, templateName TEXT,"
					+ " templateExplain TEXT, templateFieldLayouType TEXT, updateDate TEXT)",
			"create table templateField(primaryKey TEXT primary key, templateFieldId TEXT, templateId TEXT, templateFieldName TEXT,"
					+ " templateFieldNameIsShow TEXT, templateFieldIsDetailed TEXT, fieldType TEXT, templateFieldSortNum TEXT,"
					+ " updateDate TEXT, fieldSelectData TEXT)",
			// 上报模板（report/db/ReportTemplateDb，列同审批模板）
			"create table reportTemplateType(primaryKey TEXT primary key, templateTypeId TEXT, templateTypeName TEXT, updateDate TEXT)",
			"create table reportTemplate(primaryKey TEXT primary key, templateId TEXT, templateTypeId TEXT, templateName TEXT,"
					+ " templateExplain TEXT, templateFieldLayouType TEXT, updateDate TEXT)",
			"create table reportTemplateField(primaryKey TEXT primary key, templateFieldId TEXT, templateId TEXT, templateFieldName TEXT,"
					+ " templateFieldNameIsShow TEXT, templateFieldIsDetailed TEXT, fieldType TEXT, templateFieldSortNum TEXT,"
					+ " updateDate TEXT, fieldSelectData TEXT)",
			// 导入的插件（plugin/db/PlugFormsDb）
			"create table tb_plug_forms(primary_id TEXT primary key, id TEXT, template_name TEXT, client_menu_name TEXT)",
			// 聊天记录、文件助手（contact/openfire/service）
			"create table talk_msg(tb_name TEXT, tb_date TEXT, tb_message TEXT, tb_iscome TEXT, tb_sendUser TEXT, tb_isFile TEXT, tb_url TEXT)",
			"create table file_ass(tb_name TEXT, tb_date TEXT, tb_filesize TEXT, tb_filepath TEXT, tb_type TEXT, tb_sendUser TEXT,"
					+ " tb_fileIcon TEXT, tb_intentType TEXT)",
			// 好信会话：每个对方一行最近消息（haoxin/db/HaoXinGroupDb）
			"create table tb_haoxin_group(obj_name TEXT, title TEXT, app_type TEXT, create_time TEXT)",
			// 客户联系人、群组、客户、拜访（crms）
			"create table tb_contacts(primary_id TEXT primary key, id TEXT, user_name TEXT, sex TEXT, age TEXT, mobile TEXT, telephone TEXT,"
					+ " qq TEXT, off_position TEXT, email TEXT, address TEXT, content TEXT, create_user_id TEXT, create_time TEXT,"
					+ " update_user_id TEXT, update_time TEXT, operate_type TEXT, fax TEXT, birthday TEXT, custom_id TEXT)",
			"create table tb_group(primary_id TEXT primary key, group_name TEXT)",
			"create table tb_group_person(primary_id TEXT primary key, group_id TEXT, person_id TEXT)",
			"create table tb_customer(primary_id TEXT primary key, id TEXT, user_name TEXT, type TEXT, mobile TEXT, telephone TEXT,"
					+ " create_user_id TEXT, create_time TEXT, update_time TEXT, operate_type TEXT, belong_user_id TEXT, longitude TEXT,"
					+ " latitude TEXT, attachment TEXT, attachmentId TEXT, address TEXT)",
			"create table tb_visit(primary_id TEXT primary key, id TEXT, custom_id TEXT, visit_custom TEXT, telephone TEXT, visit_target_id TEXT,"
					+ " visit_target TEXT, start_date TEXT, end_date TEXT, content TEXT, theme TEXT, partakes TEXT, detail_content TEXT,"
					+ " visit_state TEXT, visit_status TEXT, visit_content TEXT, sign_in_time TEXT, sign_in_address TEXT, sign_out_time TEXT,"
					+ " sign_out_address TEXT, create_user TEXT, create_user_id TEXT, create_time TEXT, update_user_id TEXT, update_time TEXT,"
					+ " operate_type TEXT)",
			// 附件
			"create table tb_attachment(primary_id TEXT primary key, at_localpath TEXT, at_serverpath TEXT, at_appath TEXT,"
					+ " at_filetype TEXT, at_filesize TEXT, at_filename TEXT, at_createtime TEXT)",
			// 资料上传（DataUploadDb 与 DatareportService 两套列共用一表）
			"create table tb_dataupload(primary_id TEXT primary key, da_title TEXT, da_address TEXT, da_content TEXT, user_id TEXT,"
					+ " send_time TEXT, da_send_state TEXT, da_attachmentid TEXT, da_process_type TEXT, da_id TEXT, da_suggestion TEXT,"
					+ " loc_send_state TEXT, title TEXT, address TEXT, content TEXT, original_name TEXT, attachment_url TEXT,"
					+ " attachment_path TEXT)",
			// 工作日志
			"create table tb_diary(primary_id TEXT primary key, id TEXT, title TEXT, time TEXT, content TEXT, type TEXT, iscancel TEXT,"
					+ " userid TEXT, addr TEXT, di_send_state TEXT, attachment_ids TEXT, user_name TEXT, dayTime TEXT, updateTime TEXT,"
					+ " operateType TEXT, rzordpType TEXT)",
			// 考勤
			"create table tb_work_norm(primary_id TEXT primary key, attendanceStandardId TEXT, attendanceAddress TEXT, onWorkTime TEXT,"
					+ " offWorkTime TEXT, repeats TEXT, delay TEXT, createTime TEXT, locationPeriod TEXT)",
			"create table tb_duty(primary_id TEXT primary key, registerId TEXT, registerDate TEXT, sectionName TEXT, regFlag TEXT,"
					+ " fullname TEXT, dayOfWeek TEXT, regMins TEXT, inOffFlag TEXT, user_id TEXT)",
			"create table tb_gps_location(primary_id TEXT primary key, loc_longitude TEXT, loc_latitude TEXT, loc_time TEXT,"
					+ " loc_send_state TEXT, user_id TEXT, flag TEXT, work_image_path TEXT)",
			// 未发送数据（application/service/UnSendDb）
			"create table tb_unsend(primary_id TEXT primary key, msg_id TEXT, msg_title TEXT, msg_send_time TEXT, table_name TEXT,"
					+ " user_id TEXT, image_path TEXT, complain_type_id TEXT)",
			// 会议通知
			"create table tb_contact_noticemeet(primary_id TEXT primary key, userId TEXT, id TEXT, top TEXT, topDate TEXT, title TEXT,"
					+ " startTime TEXT, releaseName TEXT, details TEXT, briefIntroduction TEXT, bool TEXT)",
			"create table tb_contact_noticemeet_detail(primary_id TEXT primary key, id TEXT, title TEXT, startDate TEXT, details TEXT,"
					+ " releaseName TEXT, attachment TEXT)",
			// 任务、日程
			"create table tb_contact_task(primary_id TEXT primary key, userId TEXT, id TEXT, content TEXT, assignUserName TEXT,"
					+ " arrangementTime TEXT, taskTitle TEXT, longitude TEXT, latitude TEXT, estimateArriveTime TEXT, createTime TEXT,"
					+ " bool TEXT)",
			"create table tb_contact_taskdetail(primary_id TEXT primary key, taskContent TEXT, id TEXT, phoneNum TEXT, longitude TEXT,"
					+ " completeUserName TEXT, place TEXT, refuseUserName TEXT, customerName TEXT, assignUserName TEXT, taskTitle TEXT,"
					+ " refuseReason TEXT, tasksState TEXT, latitude TEXT, arrangementTime TEXT, estimateArriveTime TEXT, attachment TEXT)",
			"create table tb_schedule(primary_id TEXT primary key, id TEXT, tb_content TEXT, tb_trans_type TEXT, tb_begin_time TEXT,"
					+ " tb_end_time TEXT, tb_remind_type TEXT, tb_remind_time TEXT, tb_color TEXT, tb_cycles TEXT, tb_index TEXT,"
					+ " tb_operate_type TEXT, tb_update_time TEXT, tb_assignerName TEXT, tb_assignerId TEXT, tb_task_feedback TEXT,"
					+ " tb_fullname TEXT, status TEXT)",
			// 工作计划
			"create table tb_workplanlist(primary_id TEXT primary key, userId TEXT, id TEXT, endTime TEXT, planName TEXT, startTime TEXT,"
					+ " status TEXT, typeName TEXT, isFlag TEXT)",
			// 信息
			"create table tb_information(primary_id TEXT primary key, id TEXT, title TEXT, received_time TEXT, send_user TEXT,"
					+ " attachment TEXT, isread TEXT, ismark TEXT, group_name TEXT, content TEXT, received_user TEXT, received_userid TEXT,"
					+ " group_id TEXT, flag TEXT, userid TEXT, localfilename TEXT, in_attachment TEXT, in_attachmentid TEXT)",
			// 邮件（tb_email_set 用 insert or replace，set_id 唯一）
			"create table tb_email_set(primary_id TEXT primary key, set_id TEXT unique, account_name TEXT, mail_address TEXT,"
					+ " mail_pass TEXT, smtp_host TEXT, smtp_port TEXT, pop_host TEXT, pop_port TEXT)",
			"create table tb_email_list(primary_id TEXT primary key, set_id TEXT, folder_id TEXT, folder_name TEXT, parent_id TEXT,"
					+ " dep_level TEXT, _path TEXT, folder_type TEXT, user_id TEXT)",
			"create table tb_email_list_list(primary_id TEXT primary key, mail_id TEXT, _title TEXT, sender_name TEXT, mail_date TEXT,"
					+ " read_flag TEXT, reply_flag TEXT, user_id TEXT, folder_id TEXT)",
			"create table tb_email_list_list_info(primary_id TEXT primary key, mail_id TEXT, _title TEXT, sender_name TEXT,"
					+ " sender_addresses TEXT, receiver_addresses TEXT, receiver_names TEXT, cc_addresses TEXT, cc_names TEXT,"
					+ " bcc_addresses TEXT, bcc_anames TEXT, mail_date TEXT, set_id TEXT, folder_id TEXT, in_attachmentid TEXT)",
			// 通讯录：组织机构（ContactPersonService、PersonService、ContactPersonTreeService），个人、公共通讯录（contact/service），同步时间戳
			"create table tb_person(pe_primary_id TEXT primary key, pe_user_id TEXT, pe_login_name TEXT, pe_name TEXT, pe_text TEXT, pe_post TEXT,"
					+ " pe_mobile TEXT, pe_work_phone TEXT, pe_email TEXT, pe_qq TEXT, pe_skype TEXT, pe_enable TEXT, pe_avatar TEXT, pe_group_id TEXT,"
					+ " pe_parent_id TEXT, pe_sort_index TEXT, pe_home_address TEXT, pe_home_phone TEXT, pe_person_type TEXT)",
			"create table tb_person_self(pe_primary_id TEXT primary key, pe_user_id TEXT, pe_login_name TEXT, pe_name TEXT, pe_text TEXT, pe_post TEXT,"
					+ " pe_mobile TEXT, pe_work_phone TEXT, pe_email TEXT, pe_qq TEXT, pe_skype TEXT, pe_enable TEXT, pe_avatar TEXT, pe_group_id TEXT,"
					+ " pe_parent_id TEXT, pe_sort_index TEXT, pe_home_address TEXT, pe_home_phone TEXT, pe_person_type TEXT)",
			"create table tb_person_all(pe_primary_id TEXT primary key, pe_user_id TEXT, pe_login_name TEXT, pe_name TEXT, pe_text TEXT, pe_post TEXT,"
					+ " pe_mobile TEXT, pe_work_phone TEXT, pe_email TEXT, pe_qq TEXT, pe_skype TEXT, pe_enable TEXT, pe_avatar TEXT, pe_group_id TEXT,"
					+ " pe_parent_id TEXT, pe_sort_index TEXT, pe_home_address TEXT, pe_home_phone TEXT, pe_person_type TEXT)",
			"create table tb_timestamp(primary_id TEXT primary key, ts_person TEXT, ts_department TEXT)",
			// 工资单（payroll/db/PayRollDb）
			"create table tb_payroll(primary_id TEXT primary key, payroll_id TEXT, payroll_time TEXT, update_time TEXT, wages TEXT, isread TEXT)" };

	/**
	 * Private so that every helper comes from getInstance. A null cursor factory means the default
	 * cursors are used.
	 */
	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// getInstance always passes the application context here, never an Activity.
		this.appContext = context;
	}

	/**
	 * Synchronized, so two threads calling at once cannot each build a helper. Any Context works,
	 * even an Activity, because only its application context is kept and compared.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		// 每个 Application 一个实例（测试中每次新建 Application）
		Context app = context.getApplicationContext();
		// Identity comparison: every Activity and Service of one running app shares one
		// Application object and so gets the same helper. A different Application object replaces
		// the stored helper.
		if (instance == null || instance.appContext != app) {
			instance = new DatabaseHelper(app);
		}
		return instance;
	}

	/**
	 * Runs only when the database file does not exist yet, inside the transaction SQLiteOpenHelper
	 * opens for that first open. If any statement throws, the exception propagates and the
	 * creation is rolled back, so the next open starts again from an empty file. No statement
	 * refers to another table, so the array order is not significant.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables cover templates, plugins, chat and file records, conversations, customers and
		// visits, attachments, uploads, diaries, attendance, unsent items, notices, tasks,
		// schedules, plans, information, mail, the contact directory and payroll. tb_email_set
		// alone has a unique column besides its key, set_id, which lets insert-or-replace
		// overwrite a row by set id. talk_msg, file_ass and tb_haoxin_group have no primary key,
		// so they can hold identical rows.
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	/**
	 * Does nothing: after a version change, existing files keep their old tables, and statements
	 * added to CREATE_TABLES reach only newly created files.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
