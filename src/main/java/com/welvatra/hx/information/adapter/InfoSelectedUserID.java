/*
 * Keeps the chosen people and departments in two static maps keyed by id, with the display name as
 * the value. Every caller in the process shares these maps. Selecting an id again overwrites its
 * name, and unselecting an absent id does nothing. No method here clears the maps, so callers
 * reset them through the public fields.
 */
package com.welvatra.hx.information.adapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 选人界面已选的人员与部门（ID -> 名称）
 */
public class InfoSelectedUserID {
	// 已选人员
	public static Map<String, String> infoSelectMap = new HashMap<String, String>();
	// 已选部门
	public static Map<String, String> deptSelectMap = new HashMap<String, String>();

	public static void selectedUser(String userId, String name) {
		infoSelectMap.put(userId, name);
	}

	public static void unSelectedUser(String userId) {
		infoSelectMap.remove(userId);
	}

	public static void selectedDept(String deptId, String name) {
		deptSelectMap.put(deptId, name);
	}

	public static void unSelectedDept(String deptId) {
		deptSelectMap.remove(deptId);
	}
}
