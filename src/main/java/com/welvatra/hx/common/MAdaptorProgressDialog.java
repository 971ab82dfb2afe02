/*
 * Keeps at most one progress dialog in a static field. show always dismisses the previous one
 * first, and dismiss clears the field, so later dismiss calls do nothing until the next show.
 */
package com.welvatra.hx.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 全局唯一的进度框，网络请求期间显示
 */
public class MAdaptorProgressDialog {

	private static ProgressDialog progressDialog;

	public static void show(Context context, String title, String message, boolean indeterminate,
			DialogInterface.OnCancelListener cancelListener) {
		dismiss();
		Context dialogContext = context;
		// 嵌在 ActivityGroup 中的页面借用父页面的窗口显示对话框
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			dialogContext = ((Activity) context).getParent();
		}
		// The fifth argument makes the dialog cancelable, so pressing back closes it and calls
		// cancelListener.
		progressDialog = ProgressDialog.show(dialogContext, title, message, indeterminate, true, cancelListener);
	}

	public static void dismiss() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属页面已关闭
			}
			// The field is cleared even when dismiss threw, so a dialog whose page is gone is not
			// touched again.
			progressDialog = null;
		}
	}
}
