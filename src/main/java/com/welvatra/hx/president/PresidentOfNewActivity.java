/*
 * Shows a screen for writing a message with a title and body and posts it to the server's
 * sendGeneralManagerMsg action. onCreate inflates the form into BaseActivity's mainView and
 * prefills the body with a gray signature line. It also wires a back button and a send button. A
 * send tap validates both fields, shows a pending notification and calls getsendpresident. That
 * method builds the request map and hands it to ServerAdaptor. The listener swaps the notification
 * for success or failure and closes the screen only on success. onDestroy closes the database held
 * by PersonService.
 */
package com.welvatra.hx.president;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.contact.service.PersonService;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Depends on BaseActivity for mainView, the title bar buttons and showNotification.
 */
public class PresidentOfNewActivity extends BaseActivity {
	private static final String TAG = "PresidentOfNewActivity";
	private EditText infoTitleEt;
	private EditText infoContentEt;
	/**
	 * Overwritten from the edit boxes on every send tap before getsendpresident reads them.
	 */
	String infoTitleStr = "";
	String infoContentStr = "";

	private PersonService personService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the layout is built so the user lookup below can query it.
		personService = new PersonService(PresidentOfNewActivity.this);
		Log.d(TAG, "in onCreate method");

		View infoDetailView = getLayoutInflater().inflate(R.layout.president_new, null);// 将布局添加到当前Activity上
		// The form fills the width and wraps its height inside mainView.
		RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainView.addView(infoDetailView, flp);
		setTitleText("意见箱");

		infoTitleEt = (EditText) findViewById(R.id.infoTitleEt);
		infoContentEt = (EditText) findViewById(R.id.infoContentEt);
		String loginName2 = personService.queryPerson(Constants.userId);
		SpannableString ss = null;
		if (loginName2 == null) {
			loginName2 = getUserName();
		}
		// The signature becomes part of the body text, so the body is sent with it and is only
		// empty if the user deletes it.
		ss = new SpannableString("\n\n\n\n\n\n\n来自" + Constants.loginName + "的Android客户端");
		// EXCLUSIVE_EXCLUSIVE keeps the gray from spreading to text typed at either end of the
		// signature, so the user's own words keep the default color.
		ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		infoContentEt.setText(ss);

		setTitleLeftButtonBack("", R.drawable.back_selector,
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		setTitleRightButton("发送", R.drawable.title_rightbutton_selector,
				new View.OnClickListener() {
					public void onClick(View v) {
						infoTitleStr = infoTitleEt.getText().toString();
						infoContentStr = infoContentEt.getText().toString();
						// The message is sent only when both the title and the body are non-empty;
						// otherwise a short toast asks the user to complete them.
						if ("".equals(infoTitleStr) || infoTitleStr == null
								|| "".equals(infoContentStr)
								|| infoContentStr == null) {
							Toast.makeText(PresidentOfNewActivity.this,
									"请完整填写信息", Toast.LENGTH_SHORT).show();
						} else {
							// The pending notification is shown before the request starts, and the
							// listener later replaces it.
							showNotification(R.drawable.notificationicon,
									"意见提交中", "意见提交中", "");
							getsendpresident();
						}
					}
				});
	}

	private String getUserName() {
		String name = "";
		SharedPreferences infoSharedPreferences = getSharedPreferences(
				"user_info", MODE_PRIVATE);
		name = infoSharedPreferences.getString("user_name", "");
		return name;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press sets result code 3. This differs from the title back button,
		// which finishes without setting a result.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(3);
			this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	// 通信
	private void getsendpresident() {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("userId", Constants.userId);
		reqMap.put("title", infoTitleStr);
		reqMap.put("content", infoContentStr);
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. No parts are zero-padded, so March 5 at
		// 9:07:03 becomes "<year>-3-5 9:7:3".
		String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1)
				+ "-" + now.get(Calendar.DAY_OF_MONTH) + " "
				+ now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE)
				+ ":" + now.get(Calendar.SECOND);
		reqMap.put("sendTime", today);
		try {
			// The action name is appended to Constants.UrlHead, and the listener's callbacks drive
			// the rest of the flow.
			ServerAdaptor.getInstance(PresidentOfNewActivity.this).doAction(
					1,
					Constants.UrlHead
							+ "client.action.InnerMsgAction$sendGeneralManagerMsg",
					reqMap, new ServiceSyncListener() {

						@Override
						public void onError(ActionResponse returnObject) {
							// The server's message is shown in a dialog. The screen stays open so
							// the user can retry.
							super.onError(returnObject);
							showNotification(
									R.drawable.icon_notification_error, "意见提交失败",
									"意见提交失败", "");
							MAMessage.ShowMessage(PresidentOfNewActivity.this,
									R.string.prompt_message,
									returnObject.getMessage());
						}

						@Override
						public void onSuccess(ActionResponse returnObject) {
							showNotification(
									R.drawable.icon_notification_success_bar,
									"意见提交成功", "意见提交成功", "");
							// The activity closes only after the server confirms the message.
							finish();
						}
					});

		} catch (MAdaptorException e) {
			// If doAction throws here, only the stack trace is printed and the pending
			// notification is not replaced.
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The database handle comes from personService and is closed only if both it and the
		// service exist.
		if (personService != null) {
			SQLiteDatabase database = personService.getDatabase();
			if (database != null) {
				database.close();
			}
		}
	}

}
