/*
 * ThinkChat 界面库（com.haoqee.thinkchat）的替身（stand-in）：聊天账号接口。
 * getLogin 在进程内的聊天服务（TCChatManager）里登记这个账号（用户 id 即登录名）并答出它；
 * 调用方只交来登录名，名称取本机通讯录（组织机构，tb_person）里这个登录名的人员，没有时为登录名。
 * 不校验密码，只有登录名为空时失败。
 */
package com.haoqee.thinkchat.global;

import android.app.ActivityThread;

import com.haoqee.thinkchat.entity.LoginResult;
import com.welvatra.hx.contact.bean.PersonBean;
import com.welvatra.hx.contact.service.ContactPersonService;
import com.xizue.thinkchatsdk.TCChatManager;
import com.xizue.thinkchatsdk.entity.TCUser;

public class ThinkchatInfo {

	public LoginResult getLogin(String loginName, String password, String partyId) {
		LoginResult result = new LoginResult();
		if (loginName == null || loginName.length() == 0) {
			result.mState = new LoginResult.State(1, "用户名不能为空");
			return result;
		}
		PersonBean person = new ContactPersonService(ActivityThread.currentApplication()).queryPersonByUserLogin(loginName);
		TCUser user = TCChatManager.getInstance().registerUser(loginName, person == null ? null : person.getName());
		result.mState = new LoginResult.State(0, "");
		result.mUser = new LoginResult.User();
		result.mUser.uid = user.getUserID();
		result.mUser.nickName = user.getName();
		result.mUser.mSmallHead = user.getHead();
		return result;
	}
}
