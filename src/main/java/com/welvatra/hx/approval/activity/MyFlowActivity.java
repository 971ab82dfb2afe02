/*
 * Lists the current user's flows: on creation it requests the flow list for Constants.userId and
 * shows it through MyFlowLvAdapter. Server callbacks parse the response into myFlowPathRspJsonBean
 * and post message 0 or 1 to a Handler, which dismisses the progress dialog and then either
 * refreshes the adapter or shows a failure toast. The title button starts ApprovalTemplateActivity
 * with request code 2, and any return from it reloads the list; tapping an item opens
 * MyFlowDetailActivity with that form as the formFieldBean extra.
 */
package com.welvatra.hx.approval.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.approval.adapter.MyFlowLvAdapter;
import com.welvatra.hx.approval.bean.rsp.MyFlowPathRspJsonBean;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.io.Serializable;
import java.util.HashMap;

/*** 我的流程页面 ***/
public class MyFlowActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {
	private final static String TAG = "MyFlowActivity";
	private Button titleLeftBtn; // 标题左部按钮
	private TextView titleTextView;// 标题名称
	private Intent intent;
	private Button titleRightBtn;// 标题右部按钮
	private ListView approvalDataLv;// 审批数据列表
	private ProgressDialog pd;
	private Handler handler;// 消息队列消息处理
	/**
	 * Built once in initView and reused to parse every response into the flow bean.
	 */
	private TypeToken<MyFlowPathRspJsonBean> targetType;
	/**
	 * Reused for each request; only the userId key is ever set.
	 */
	private HashMap<String, String> requestMap;
	private MyFlowPathRspJsonBean myFlowPathRspJsonBean;
	private MyFlowLvAdapter myFlowLvAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		setContentView(R.layout.activity_approval_list);
		// Must run first: the handler and reqMyFlowPathData below use the adapter and request map
		// it creates, and the handler must exist before reqMyFlowPathData posts to it.
		initView();
		// 初始化处理消息
		handler = new Handler(new Handler.Callback() {
			// Runs on the main thread because the Handler was created there in onCreate, so it may
			// touch views; it dismisses the dialog first whatever the outcome.
			public boolean handleMessage(Message msg) {
				// 销毁数据加载中提示符
				if (pd != null && pd.isShowing())
					pd.dismiss();
				switch (msg.what) {
				case 0:
					// Reads the bean that onSuccess stored just before sending message 0.
					myFlowLvAdapter.setDataChanged(myFlowPathRspJsonBean
							.getApprovedFrom());
					break;
				case 1:
					Toast.makeText(MyFlowActivity.this, "数据请求失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
				// Returning false lets Handler.handleMessage run as well, which does nothing for a
				// plain Handler.
				return false;
			}
		});
		// 请求我的流程路线
		reqMyFlowPathData();
	}

	private void initView() {
		intent = getIntent();
		titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
		titleRightBtn.setText("发起");
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setOnClickListener(this);
		titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		titleLeftBtn.setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.titleText);
		titleTextView.setText("我的流程");
		targetType = new TypeToken<MyFlowPathRspJsonBean>() {
		};
		approvalDataLv = (ListView) findViewById(R.id.approvalDataLv);
		approvalDataLv.setOnItemClickListener(this);
		myFlowLvAdapter = new MyFlowLvAdapter(this);
		approvalDataLv.setAdapter(myFlowLvAdapter);
		requestMap = new HashMap<String, String>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleRightBtn:// 标题页面，添加按钮
			// Retargets the launching intent itself, so any extras it carried travel along to
			// ApprovalTemplateActivity.
			intent.setClass(MyFlowActivity.this, ApprovalTemplateActivity.class);
			startActivityForResult(intent, 2);
			break;
		case R.id.titleLeftBtn:// 返回上一个界面
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			Log.i(TAG, "返回得到了请求");
			// Reloads on any return from request 2, whatever the result code.
			reqMyFlowPathData();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 我的流程路线 **/
	private void reqMyFlowPathData() {
		// Each call shows a new dialog; the handler or onDestroy dismisses it.
		pd = ProgressDialog.show(MyFlowActivity.this, "", "数据请求中...");
		requestMap.put("userId", Constants.userId);
		try {
			ServerAdaptor.getInstance(this).doAction(
					1,
					"com.welvatra.client.action.ApprovalAction$myFlowPath",
					requestMap, new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							// Parsed before sending so the handler reads the new bean when message
							// 0 arrives.
							myFlowPathRspJsonBean = JsonUtil.fromJson(
									returnObject.getData().toString(),
									targetType);
							handler.sendMessage(msg);
							super.onSuccess(returnObject);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
							super.onError(returnObject);
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		intent = new Intent();
		intent.setClass(this, MyFlowDetailActivity.class);
		// position indexes the same getApprovedFrom list that was handed to the adapter on message
		// 0.
		intent.putExtra("formFieldBean", (Serializable) myFlowPathRspJsonBean.getApprovedFrom().get(position));
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
