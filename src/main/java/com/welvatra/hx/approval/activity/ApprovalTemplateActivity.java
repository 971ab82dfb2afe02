/*
 * Shows approval templates grouped by template type in an expandable list. onCreate builds the
 * views and a main-thread Handler, then reqTemplateData sends the local tables' latest update
 * times to the server through ServerAdaptor. A successful reply is parsed into templateReqJson and
 * posted as message 0. The Handler then stores it with TemplateDb, reads the types and their
 * templates back from the database, and hands both lists to TemplateLvAdapter. Failures post
 * message 1 and show a toast, and tapping a child opens ApprovalTemplateDetailActivity with that
 * TemplateBean.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.approval.adapter.TemplateLvAdapter;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateTypeBean;
import com.welvatra.hx.approval.bean.rsp.TemplateRspJsonBean;
import com.welvatra.hx.approval.db.TemplateDb;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Title: 审批模板页</p>
 * <p>Description: 按模板类型分组显示审批模板</p>
 */
public class ApprovalTemplateActivity extends Activity implements ExpandableListView.OnChildClickListener, View.OnClickListener {

	private static final String TAG = "ApprovalTemplateActivity";
	private TemplateDb templateDb;

	private Button titleLeftBtn;
	private TextView titleText;

	private ExpandableListView templateDataExpandLv;
	private TemplateLvAdapter templateLvAdapter;

	private Intent intent;
	private Handler handler;
	private ProgressDialog pd;
	/** 请求参数定义 */
	private HashMap<String, Object> requestMap;
	/**
	 * Tells JsonUtil.fromJson which class to build from the response data string.
	 */
	private TypeToken<TemplateRspJsonBean> targetType;

	/** 服务端返回数据参数定义 */
	private TemplateRspJsonBean templateReqJson;
	/** 组数据List，用于ExpandableListView的adapter */
	private List<TemplateTypeBean> templateTypeGroup;
	/** 组数据对应的子数据List，用于ExpandableListView的adapter */
	private List<List<TemplateBean>> templateChild;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_template_expandlist);

		Log.d(TAG, "in onCreate method");
		initView();

		// Created on the UI thread in onCreate, so the callback runs there and can touch views
		// even though the server listener posts from elsewhere.
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				// Dismissed first so the dialog closes on success and on failure alike.
				if (pd != null && pd.isShowing())
					pd.dismiss();

				switch (msg.what) {
				case 0:
					// The reply is written to the database first, so the lists below are read from
					// the stored state rather than straight from the reply.
					templateDb.templateOperate(templateReqJson);
					templateTypeGroup = templateDb.queryTemplateType();
					for (int i = 0; i < templateTypeGroup.size(); i++) {
						TemplateTypeBean bean = templateTypeGroup.get(i);
						// Child list i is added in the same order as group i, so
						// templateChild.get(groupPosition) in onChildClick finds the templates of
						// that group.
						templateChild.add(templateDb.queryTemplate(bean.getTemplateTypeId()));
					}
					templateLvAdapter.refreshExpandLvData(templateTypeGroup, templateChild);
					break;
				case 1:
					Toast.makeText(ApprovalTemplateActivity.this, "数据请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				// Returning false lets the Handler go on to its own handleMessage.
				return false;
			}
		});

		// 请求模板相关请求消息
		reqTemplateData();
	}

	/**
	 * 加载界面的默认组件
	 */
	private void initView() {
		intent = getIntent();
		templateDataExpandLv = (ExpandableListView) findViewById(R.id.templateDataExpandLv);
		templateDataExpandLv.setOnChildClickListener(this);
		templateLvAdapter = new TemplateLvAdapter(this);
		templateDataExpandLv.setAdapter(templateLvAdapter);
		// 设置服务端返回对象
		targetType = new TypeToken<TemplateRspJsonBean>() {
		};
		requestMap = new HashMap<String, Object>();
		templateDb = new TemplateDb(this);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("审批模板");
		templateTypeGroup = new ArrayList<TemplateTypeBean>();
		templateChild = new ArrayList<List<TemplateBean>>();

		titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		titleLeftBtn.setOnClickListener(this);
	}

	/**
	 * 模板相关业务数据请求与Adapter的数据组装操作
	 */
	private void reqTemplateData() {
		pd = ProgressDialog.show(this, "", "数据请求中...");
		// 上传本地各表的最大更新时间
		requestMap.put("templateFieldClientMaxTime", templateDb.queryMaxTemplateFieldTime());
		// The three times are read before the call, so they reflect the database as it was before
		// this sync.
		requestMap.put("templateClientMaxTime", templateDb.queryMaxTemplateTime());
		requestMap.put("templateTypeClientMaxTime", templateDb.queryMaxTemplateTypeTime());

		try {
			ServerAdaptor.getInstance(this).doAction(1, "com.welvatra.client.action.ApprovalAction$getApprovalAllMsg", requestMap, new ServiceSyncListener() {
				@Override
				public void onSuccess(ActionResponse response) {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					// Parsed before sendMessage, so templateReqJson is already set when the
					// Handler reads it in case 0.
					templateReqJson = JsonUtil.fromJson(response.getData().toString(), targetType);
					handler.sendMessage(msg);
					super.onSuccess(response);
				}

				@Override
				public void onError(ActionResponse response) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
					super.onError(response);
				}
			});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			// Sends the same failure message as onError, so the progress dialog is dismissed and
			// the toast shown when doAction throws.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 单击某条模板，则跳转到模板详细信息界面
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		intent = new Intent(this, ApprovalTemplateDetailActivity.class);
		// The two positions index the nested list built in case 0 of the Handler.
		intent.putExtra("templateBean", templateChild.get(groupPosition).get(childPosition));
		startActivity(intent);
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing if the activity ends before the request answers.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
