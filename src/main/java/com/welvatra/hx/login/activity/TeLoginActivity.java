/*
 * Runs the login screen. The form is prefilled from saved preferences, and login() checks the
 * fields and posts the name and password. On success, saveSession fills static Constants fields
 * and preferences before the main screen opens. An intent with AppExit set to "app_exit" closes
 * this screen, whether it arrives at creation or is delivered to a running instance. The progress
 * dialog is dismissed on every path: success, the error callback, and an MAdaptorException thrown
 * by doAction.
 */
package com.welvatra.hx.login.activity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.HaoXinProjectActivity;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAMessage;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.MAdaptorProgressDialog;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.crms.visit.bean.UploadTypeBean;
import com.welvatra.hx.crms.visit.bean.VisitTargetBean;

/**
 * 登录界面（启动界面）：用户名、密码与服务器地址。
 * 登录成功后填写会话（Constants 与 basic_info、user_info、client_preferences），打开主界面。
 * 附加数据 AppExit：退出程序；sessionOverdue：会话过期，重新显示登录表单。
 */
public class TeLoginActivity extends Activity {
	private EditText loginNameEt;
	private EditText passwordEt;
	private EditText ipEt;
	private SharedPreferences sp;
	private SharedPreferences ipSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// For an exiting launch, onCreate returns before any layout or field setup, since the
		// activity is already finishing.
		if (isExit(getIntent())) {
			return;
		}
		setContentView(R.layout.login);
		sp = getSharedPreferences("basic_info", MODE_PRIVATE);
		ipSp = getSharedPreferences("client_preferences", MODE_PRIVATE);
		loginNameEt = (EditText) findViewById(R.id.loginNameEt);
		passwordEt = (EditText) findViewById(R.id.passwordEt);
		ipEt = (EditText) findViewById(R.id.ipEt);
		loginNameEt.setText(sp.getString("loginName", ""));
		passwordEt.setText(sp.getString("password", ""));
		ipEt.setText(ipSp.getString("ip", getString(R.string.default_server_ip)));
		((Button) findViewById(R.id.loginBtn)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A re-delivered intent is checked the same way; the return value is not needed because
		// nothing follows.
		isExit(intent);
	}

	// 两次返回键退出程序时带 AppExit
	private boolean isExit(Intent intent) {
		if ("app_exit".equals(intent.getStringExtra("AppExit"))) {
			finish();
			return true;
		}
		return false;
	}

	private void login() {
		final String loginName = loginNameEt.getText().toString().trim();
		// The password is not trimmed, unlike the name and address, so leading and trailing spaces
		// are kept.
		final String password = passwordEt.getText().toString();
		final String ip = ipEt.getText().toString().trim();
		// All three fields are required; if any is empty, a prompt is shown and no request is
		// sent.
		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(password) || TextUtils.isEmpty(ip)) {
			MAMessage.ShowMessage(this, R.string.prompt_message, getString(R.string.login_empty));
			return;
		}
		// 服务器地址先保存，ServerAdaptor 由此读取
		ipSp.edit().putString("ip", ip).commit();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("loginName", loginName);
		map.put("password", password);
		MAdaptorProgressDialog.show(this, "", getString(R.string.login_ing), true, null);
		try {
			ServerAdaptor.getInstance(this).doAction(1, Constants.UrlHead + "client.action.LoginAction$login", map,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							MAdaptorProgressDialog.dismiss();
							try {
								// If saveSession throws, for example because userId is absent, the
								// message is shown and the main screen is not opened. Constants
								// fields set before the failure keep their new values.
								saveSession((JSONObject) returnObject.getData(), ip, password);
							} catch (Exception e) {
								MAMessage.ShowMessage(TeLoginActivity.this, R.string.prompt_message, e.getMessage());
								return;
							}
							startActivity(new Intent(TeLoginActivity.this, HaoXinProjectActivity.class));
						}

						@Override
						public void onError(ActionResponse returnObject) {
							MAdaptorProgressDialog.dismiss();
							MAMessage.ShowMessage(TeLoginActivity.this, R.string.prompt_message, returnObject.getMessage());
						}
					});
		} catch (MAdaptorException e) {
			MAdaptorProgressDialog.dismiss();
			MAMessage.ShowMessage(this, R.string.prompt_message, e.getMessage());
		}
	}

	// 填写会话：Constants 与各偏好设置
	private void saveSession(JSONObject data, String ip, String password) throws Exception {
		// getString throws when userId is absent, so userId is required. The optString fields
		// below become "" when missing.
		Constants.userId = data.getString("userId");
		Constants.partyId = data.optString("partyId");
		Constants.loginName = data.optString("loginName");
		Constants.userName = data.optString("userName");
		Constants.mobile = data.optString("mobile");
		Constants.openName = data.optString("openName");
		Constants.IP = ip;
		Constants.IP_NOW = "http://" + ip + "/";
		String host = ip.contains(":") ? ip.substring(0, ip.indexOf(':')) : ip;
		Constants.openfireIP = host;
		Constants.openServiceUrl = host;
		// Defaults are used when the keys are absent: "Y" for is4G and "0" for photograph.
		Constants.is4G = data.optString("is4G", "Y");
		Constants.PHOTOGRAPH = data.optString("photograph", "0");
		// These lists are replaced only when the key is present; otherwise the values from an
		// earlier login in the same process remain.
		if (data.has("uploadTypes")) {
			Constants.UPLOAD_TYPE_LIST = JsonUtil.fromJson(data.getJSONArray("uploadTypes").toString(),
					new TypeToken<java.util.List<UploadTypeBean>>() {
					});
		}
		if (data.has("targets")) {
			Constants.targetList = JsonUtil.fromJson(data.getJSONArray("targets").toString(),
					new TypeToken<java.util.List<VisitTargetBean>>() {
					});
		}
		File root = new File(Environment.getExternalStorageDirectory(), "haoxin");
		Constants.SAVE_IMAGE_PATH = root.getPath() + "/";
		Constants.SAVE_PATH = root.getPath() + "/plugin/";
		Constants.SAVE_OPEN_IMG = root.getPath() + "/openfire/";
		// Creating these two folders also creates the "haoxin" root used by SAVE_IMAGE_PATH. The
		// mkdirs results are not checked.
		new File(Constants.SAVE_PATH).mkdirs();
		new File(Constants.SAVE_OPEN_IMG).mkdirs();

		// first is computed before userId is written, so it is true only when no earlier login has
		// stored a userId in basic_info.
		boolean first = !sp.contains("userId");
		// The same id is stored under both "userID" and "userId"; the password is stored too,
		// which is why onCreate can prefill it.
		sp.edit().putString("userID", Constants.userId).putString("userId", Constants.userId)
				.putString("loginName", Constants.loginName).putString("password", password)
				.putString("partyId", Constants.partyId).putBoolean("isFirstLoginApp", first).commit();
		getSharedPreferences("user_info", MODE_PRIVATE).edit().putString("user_name", Constants.userName).commit();
	}
}
