/*
 * Shows one task's details fetched from the server and lets the user refuse or complete it with a
 * typed reason. initView sends the detail request using the taskId extra. Server callbacks post
 * Messages to handler, which dismisses the progress dialog and then either fills the four text
 * views from the parsed Task or shows an upload toast. The shared requestCode field chooses the
 * branch: 0 routes a success to the detail display, and either bottom button sets it to 1 before
 * sending, so later successes only show a toast.
 */
package com.welvatra.hx.task.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MOAOnClickListener;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.common.activity.BaseActivity;
import com.welvatra.hx.task.bean.Task;

import java.util.HashMap;

public class TaskDetailResponseActivity extends BaseActivity {

	private static final String TAG = "TaskDetailResponseActivity";

	private Intent intent;
	/**
	 * Parsed detail response; it stays null until a non-empty response parses, and while it is
	 * null both bottom buttons return without doing anything.
	 */
	private Task bean;
	/**
	 * One text box holds the reason for both refusing and completing.
	 */
	private EditText reasonEt;
	/**
	 * 标题
	 */
	private TextView taskTitleTv;
	/**
	 * 地点
	 */
	private TextView taskPlaceTv;
	/**
	 * 时间
	 */
	private TextView taskTimeTv;
	/**
	 * 内容
	 */
	private TextView taskContentTv;

	/**
	 * 进度栏
	 */
	private ProgressDialog pd;
	/**
	 * 网络连接参数
	 */
	private HashMap<String, Object> requestMap;
	/**
	 * 网络连接刷新标识
	 */
	private int requestCode = 0;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "in onCreate method");

		// 获取主显示区，并将要显示的内容添加到主显示区
		View taskDetailView = this.getLayoutInflater().inflate(
				R.layout.task_detail, null);
		this.mainView.addView(taskDetailView);

		// 设置标题的显示值
		this.setTitleText("任务详情");
		this.setBottomView();

		this.initView();

		// The handler is bound to the main thread's looper, so server callbacks hand results over
		// as Messages instead of touching views themselves. Returning false also lets
		// Handler.handleMessage run, which does nothing here.
		this.handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				Bundle bundle = msg.getData();
				switch (msg.what) {
				case 0:
					// 数据显示
					String jsonData = bundle.getString("respData");
					// An empty or missing payload leaves bean unchanged, so the null check below
					// skips the view update when nothing has loaded yet.
					if (jsonData != null && !jsonData.equals("")) {
						TypeToken<Task> targetType = new TypeToken<Task>() {
						};
						// The anonymous TypeToken subclass keeps Task's type at runtime for
						// JsonUtil.fromJson.
						bean = JsonUtil.fromJson(jsonData, targetType);
					}
					if (bean == null) {
						break;
					}

					taskTitleTv.setText(bean.getTaskTitle());
					taskPlaceTv.setText(bean.getPlace());
					taskTimeTv.setText(bean.getArrangementTime());
					taskContentTv.setText(bean.getTaskContent());

					break;
				case 1:
					Toast.makeText(TaskDetailResponseActivity.this, "数据上传成功",
							Toast.LENGTH_SHORT).show();
					break;
				// what 2 comes from onError for every request, including the detail fetch, so any
				// failure shows this same toast.
				case 2:
					Toast.makeText(TaskDetailResponseActivity.this, "数据上传失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
				return false;
			}
		});

	}

	private void initView() {
		intent = this.getIntent();

		taskTitleTv = (TextView) findViewById(R.id.taskTitleTv);
		taskPlaceTv = (TextView) findViewById(R.id.taskPlaceTv);
		taskTimeTv = (TextView) findViewById(R.id.taskTimeTv);
		taskContentTv = (TextView) findViewById(R.id.taskContentTv);

		reasonEt = (EditText) findViewById(R.id.reasonContentTt);

		// 调用后台action查询任务详情信息
		String method = "com.welvatra.medical.client.action.TaskAction$getTaskDetail";
		requestMap = new HashMap<String, Object>();
		requestMap.put("userId", Constants.userId);
		// Reads the taskId extra placed on the launching Intent.
		requestMap.put("taskId", intent.getStringExtra("taskId"));

		this.doBackGroundAction(method, requestMap);
	}

	private void setBottomView() {
		this.setBottomBackButton("", null);
		this.setBottomButton1("拒绝", new MOAOnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				String reasonContent = reasonEt.getText().toString();
				if (reasonContent.equals("")) {
					Toast.makeText(TaskDetailResponseActivity.this, "请输入拒绝原因",
							Toast.LENGTH_SHORT).show();
				} else {
					// Switches onSuccess to the what=1 branch. Nothing sets the flag back to 0, so
					// no later reply is parsed as detail data.
					requestCode = 1;
					String action = "com.welvatra.medical.client.action.TaskAction$refuseTask";
					requestMap = new HashMap<String, Object>();
					requestMap.put("refuseUserId", Constants.userId);
					requestMap.put("taskId", bean.getId());
					requestMap.put("refuseReason", reasonContent);
					// The reason text is sent under both refuseReason and content.
					requestMap.put("content", reasonContent);
					doBackGroundAction(action, requestMap);
				}
			}
		});
		this.setBottomButton2("完成", new MOAOnClickListener() {
			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				String reasonContent = reasonEt.getText().toString();
				if (reasonContent.equals("")) {
					Toast.makeText(TaskDetailResponseActivity.this, "请输入完成原因",
							Toast.LENGTH_SHORT).show();
				} else {
					// Completion, unlike refusal, sends the text only as content.
					requestCode = 1;
					String action = "com.welvatra.medical.client.action.TaskAction$completeTask";
					requestMap = new HashMap<String, Object>();
					requestMap.put("completeUserId", Constants.userId);
					requestMap.put("taskId", bean.getId());
					requestMap.put("content", reasonContent);
					doBackGroundAction(action, requestMap);
				}
			}
		});
	}

	/**
	 * 数据的处理：请求服务器并返回给当前显示层
	 */
	private void doBackGroundAction(String method,
			HashMap<String, Object> requestMap) {
		// Indeterminate and cancelable. Each call replaces pd, and handler dismisses whichever
		// dialog is current when a reply arrives.
		pd = ProgressDialog.show(this, "", "数据获取中", true, true);

		try {
			ServerAdaptor.getInstance(this).doAction(
					1, method, requestMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							Bundle bundle = new Bundle();
							// Only the detail request carries its payload forward as respData.
							// Update replies send an empty bundle.
							if (requestCode == 0) {
								msg.what = 0;
								bundle.putString("respData", returnObject
										.getData().toString());
							} else {
								msg.what = 1;
							}
							msg.setData(bundle);
							handler.sendMessage(msg);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
