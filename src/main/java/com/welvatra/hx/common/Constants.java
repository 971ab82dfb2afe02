/*
 * Process-wide mutable state: server addresses, storage folders, feature switches and the
 * signed-in user's session. All are public static fields with no synchronization, and they return
 * to these defaults whenever the process restarts. IP_NOW is built from IP once, when the class
 * loads, so assigning IP later leaves IP_NOW unchanged unless it is set too. The storage paths end
 * in "/" because callers such as AudioRecorder and AsyncDownloadFile append file names directly.
 */
package com.welvatra.hx.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

import android.view.View;

import com.welvatra.hx.FGOperating.bean.IntegralBean;
import com.welvatra.hx.crms.contact.bean.GroupBean;
import com.welvatra.hx.crms.visit.bean.UploadTypeBean;
import com.welvatra.hx.crms.visit.bean.VisitTargetBean;
import com.welvatra.hx.onlinetest.bean.OnlineTestDetailBean;
import com.welvatra.hx.outinfomation.pojo.InfoAttachmentBean;

/**
 * 全局常量与会话状态。设置项与会话字段由登录（TeLoginActivity）填写。
 */
public class Constants {
	/** 服务端 action 名前缀：com.welvatra.[medical.|maintain.]client.action.X$m */
	public static String UrlHead = "com.welvatra.";

	// 服务器地址（host:port），默认值为设置 client_preferences/ip 的缺省
	public static String IP = "127.0.0.1:8080";
	// 图片地址前缀 "http://host:port/"
	public static String IP_NOW = "http://" + IP + "/";
	// XMPP 域名与主机
	public static String openServiceUrl = "127.0.0.1";
	public static String openfireIP = "127.0.0.1";

	// 本地存储目录（均以 "/" 结尾），登录时在存储卡上建立
	public static String SAVE_IMAGE_PATH = "/sdcard/haoxin/";
	public static String SAVE_PATH = "/sdcard/haoxin/plugin/";
	public static String SAVE_OPEN_IMG = "/sdcard/haoxin/openfire/";

	// 是否显示应用平台 "Y"/"N"
	public static String is4G = "Y";
	// 考勤是否必须拍照 "1"/"0"
	public static String PHOTOGRAPH = "0";
	/**
	 * Lists start empty, never null, and every screen that reads them shares the same instance.
	 */
	public static List<UploadTypeBean> UPLOAD_TYPE_LIST = new ArrayList<UploadTypeBean>();
	public static List<VisitTargetBean> targetList = new ArrayList<VisitTargetBean>();

	// 会话
	public static String userId = "";
	public static String partyId = "";
	public static String loginName = "";
	public static String userName = "";
	public static String mobile = "";
	public static String openName = "";
	public static String openRelName = "";

	// 上传前写入的原文件名
	public static String fileName = "";
	public static List<InfoAttachmentBean> InfoBean = new ArrayList<InfoAttachmentBean>();

	// 通讯录界面栈
	public static Stack<View> contactOrgazineTitleStack = new Stack<View>();
	/**
	 * Plain Stack objects holding View references, so pushed views stay reachable until they are
	 * popped or the stack is cleared.
	 */
	public static Stack<View> contactListStack = new Stack<View>();
	public static Stack<View> contactListStack1 = new Stack<View>();
	public static Stack<View> contactOrgazineStack = new Stack<View>();
	public static Stack<View> contactOrgazineStack1 = new Stack<View>();
	public static Stack<View> contactOrgazineStack2 = new Stack<View>();
	public static Stack<View> groupManaStack = new Stack<View>();
	public static Stack<View> groupPersonStack = new Stack<View>();
	/**
	 * Null until assigned.
	 */
	public static GroupBean CurrentGroup;

	public static List<OnlineTestDetailBean> onlineTestDetailBeans = new ArrayList<OnlineTestDetailBean>();
	public static String examId = "";
	public static List<IntegralBean> integralBeans = new ArrayList<IntegralBean>();

	// 文件助手
	public static List<FileTransferRequest> requests = new ArrayList<FileTransferRequest>();
	/**
	 * Null until assigned.
	 */
	public static FileTransfer.Status status;

	public static String userLastTime = "";
	public static boolean payRollRefresh = false;
	public static String SharelastReceivedTime = "";
	public static String updateTime = "";
}
