/*
 * Shows a one-button alert whose OK button only closes it, because its listener is null; the int
 * overloads resolve string resources through the given context and end in the String version.
 */
package com.welvatra.hx.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.chinamobile.salary.R;

/**
 * 提示框：标题、内容和一个确定按钮
 */
public class MAMessage {

	public static void ShowMessage(Context context, String title, String message) {
		Context dialogContext = context;
		// 嵌在 ActivityGroup 中的页面借用父页面的窗口显示对话框
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			dialogContext = ((Activity) context).getParent();
		}
		new AlertDialog.Builder(dialogContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.base_ok, null)
				.show();
	}

	public static void ShowMessage(Context context, int titleRes, String message) {
		// titleRes must be a valid resource id for this context, or getString throws before any
		// dialog is built.
		ShowMessage(context, context.getString(titleRes), message);
	}

	public static void ShowMessage(Context context, int titleRes, int messageRes) {
		ShowMessage(context, context.getString(titleRes), context.getString(messageRes));
	}
}
