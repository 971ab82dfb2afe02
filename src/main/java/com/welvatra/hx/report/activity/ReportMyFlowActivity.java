/*
 * Shows the current user's own flows as a list and lets them open one flow's fields or start a new
 * report. onCreate builds the views, then the handler, then sends the request, so the handler
 * exists before any callback or failure path uses it. The request callback parses the response
 * into myFlowPathRspJsonBean and posts a message. The handler runs on the main thread, dismisses
 * the progress dialog, then gives the list to the adapter or shows a failure toast. Item clicks
 * later read the same bean, indexed by list position.
 */
package com.welvatra.hx.report.activity;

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
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.approval.adapter.MyFlowLvAdapter;
import com.welvatra.hx.report.bean.ApprovedFormBean;
import com.welvatra.hx.report.bean.rsp.MyFlowPathRspJsonBean;

import java.io.Serializable;
import java.util.HashMap;

public class ReportMyFlowActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private final static String TAG = "MyFlowActivity";
	private Button titleLeftBtn, titleRightBtn;
	private TextView titleTextView;
	private ListView approvalDataLv;
	private Intent intent;
	private Handler handler;
	private ProgressDialog pd;
	private HashMap<String, String> requestMap;
	/**
	 * Set by the success callback before the message is posted, then read by the handler and by
	 * onItemClick.
	 */
	private MyFlowPathRspJsonBean myFlowPathRspJsonBean;
	/**
	 * The anonymous subclass keeps the generic type, so JsonUtil can rebuild MyFlowPathRspJsonBean
	 * from the response text.
	 */
	private TypeToken<MyFlowPathRspJsonBean> targetType;
	private MyFlowLvAdapter myFlowLvAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "in onCreate method");
		setContentView(R.layout.activity_approval_list);
		initView();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Dismissed before the switch so the dialog closes on both success and failure
				// messages.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// what 0 means the response was parsed; what 1 covers both a server error and a
				// request that could not be sent.
				switch (msg.what) {
				case 0:
					/**
					 * @todo:我的流程回调
					 */
					myFlowLvAdapter.setDataChanged(myFlowPathRspJsonBean
							.getApprovedFrom());
					break;
				case 1:
					Toast.makeText(ReportMyFlowActivity.this,
							"数据请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		});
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
		/***
		 * @todo:定义类型反射，用于json串转换
		 */
		targetType = new TypeToken<MyFlowPathRspJsonBean>() {
		};
		/** @description:初始化listview并设置adapter */
		approvalDataLv = (ListView) findViewById(R.id.approvalDataLv);
		approvalDataLv.setOnItemClickListener(this);
		myFlowLvAdapter = new MyFlowLvAdapter(this);
		approvalDataLv.setAdapter(myFlowLvAdapter);
		/** @description:初始化请求json的参数 */
		requestMap = new HashMap<String, String>();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			finish();
			break;
		case R.id.titleRightBtn:
			// Reuses the intent this activity was started with and changes only its target, so its
			// extras travel on to ReportTemplateActivity.
			this.intent.setClass(ReportMyFlowActivity.this,
					ReportTemplateActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/***
	 * @todo:请求数据
	 */
	private void reqMyFlowPathData() {
		// The dialog stays up until the handler or onDestroy dismisses it.
		pd = ProgressDialog.show(this, "", "数据请求中...");
		requestMap.put("userId", Constants.userId);
		try {
			ServerAdaptor.getInstance(this).doAction(
					1,
					"com.welvatra.client.action.ApprovalAction$myFlowPath",
					requestMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							// Parsing comes before sendMessage, so the handler sees the new bean.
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
			// Same outcome as onError: the handler closes the dialog and shows the toast.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		this.intent = new Intent();
		this.intent.setClass(ReportMyFlowActivity.this,
				ReportMyFlowDetailActivity.class);
		// position indexes getApprovedFrom() in the order the adapter received it. The item's
		// form-field list is cast to Serializable and passed as "formFieldBean", which
		// ReportMyFlowDetailActivity reads back as a list of ApprovedFromFieldBean.
		intent.putExtra("formFieldBean",
				(Serializable) ((ApprovedFormBean) myFlowPathRspJsonBean
						.getApprovedFrom().get(position)).getDrFormField());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Closing a dialog that is still showing keeps it from outliving the activity's window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
