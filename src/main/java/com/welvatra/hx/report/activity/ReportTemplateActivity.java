/*
 * Loads report templates grouped by type into an expandable list and opens the chosen one in
 * ReportTemplateDetailActivity. reqTemplateData sends the newest field, template and template-type
 * times held in ReportTemplateDb. On success the parsed response is stored in templateReqJson and
 * a message is posted. The handler passes that response to templateDb.templateOperate, then
 * rebuilds the list from database queries rather than from the response. onCreate builds the
 * views, then the handler, then the request, so the handler exists before any path uses it.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.google.gson.reflect.TypeToken;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.approval.adapter.TemplateLvAdapter;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateTypeBean;
import com.welvatra.hx.approval.bean.rsp.TemplateRspJsonBean;
import com.welvatra.hx.report.db.ReportTemplateDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportTemplateActivity extends Activity implements
		ExpandableListView.OnChildClickListener, View.OnClickListener {

	private final static String TAG = "ReportTemplateActivity";
	private ExpandableListView templateDataExpandLv;
	private TemplateLvAdapter templateLvAdapter;
	private List<TemplateTypeBean> templateTypeGroup;
	/**
	 * Parallel to templateTypeGroup: entry i holds the templates of type i, and onChildClick reads
	 * it by group and child position.
	 */
	private List<List<TemplateBean>> templateChild;
	private ProgressDialog pd;
	private Handler handler;
	private Intent intent;
	/**
	 * Holds the results of the three max-time queries on templateDb.
	 */
	private HashMap<String, Object> requestMap;
	private TypeToken<TemplateRspJsonBean> targetType;
	/**
	 * Written by the success callback before the message is posted, and read by the handler.
	 */
	private TemplateRspJsonBean templateReqJson;
	private ReportTemplateDb templateDb;
	private TextView titleText;
	private Button titleLeftBtn;

	/** @ 初始化操作 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_expandlist);
		Log.d(TAG, "in onCreate method");
		initView();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				switch (msg.what) {
				case 0:
					// The response goes to the database first, so the queries below read the
					// updated tables.
					templateDb.templateOperate(templateReqJson);
					templateTypeGroup = templateDb.queryTemplateType();
					// For types T1 and T2 in that order, queryTemplate runs for T1's id, then
					// T2's, so the child lists follow the group order.
					for (int i = 0; i < templateTypeGroup.size(); i++) {
						TemplateTypeBean templateTypeBean = templateTypeGroup
								.get(i);
						templateChild.add(templateDb
								.queryTemplate(templateTypeBean
										.getTemplateTypeId()));
					}
					// Groups and children go to the adapter together so the two stay aligned.
					templateLvAdapter.refreshExpandLvData(templateTypeGroup,
							templateChild);
					break;
				case 1:
					Toast.makeText(ReportTemplateActivity.this, "数据请求失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;
				}
				return false;
			}
		});
		reqTemplateData();
	}

	/**
	 * @todo:初始化
	 */
	private void initView() {
		intent = getIntent();
		templateDataExpandLv = (ExpandableListView) findViewById(R.id.templateDataExpandLv);
		templateDataExpandLv.setOnChildClickListener(this);
		templateLvAdapter = new TemplateLvAdapter(ReportTemplateActivity.this);
		templateDataExpandLv.setAdapter(templateLvAdapter);
		targetType = new TypeToken<TemplateRspJsonBean>() {
		};
		requestMap = new HashMap<String, Object>();
		templateDb = new ReportTemplateDb(this);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("上报模板");
		templateTypeGroup = new ArrayList<TemplateTypeBean>();
		templateChild = new ArrayList<List<TemplateBean>>();
		titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		titleLeftBtn.setOnClickListener(this);
	}

	/** @todo:去响应请求数据 */
	private void reqTemplateData() {
		pd = ProgressDialog.show(this, "", "数据请求中...");
		// Each key carries the latest time stored locally for its table, read before the request
		// is sent.
		requestMap.put("templateFieldClientMaxTime",
				templateDb.queryMaxTemplateFieldTime());
		requestMap.put("templateClientMaxTime", templateDb.queryMaxTemplateTime());
		requestMap.put("templateTypeClientMaxTime",
				templateDb.queryMaxTemplateTypeTime());
		try {
			ServerAdaptor.getInstance(ReportTemplateActivity.this).doAction(
					1, "com.welvatra.client.action.NewDrAction$getDrAllMsg", requestMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							templateReqJson = JsonUtil.fromJson(returnObject
									.getData().toString(), targetType);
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
			// Treated like onError: the handler closes the dialog and shows the failure toast.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		intent = new Intent(ReportTemplateActivity.this,
				ReportTemplateDetailActivity.class);
		// The group and child positions index templateChild directly. The chosen template goes to
		// the report form ReportTemplateDetailActivity as "templateBean".
		intent.putExtra("templateBean", templateChild.get(groupPosition).get(
				childPosition));
		startActivity(intent);
		// Returning false reports the click as not consumed by this listener.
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
		// Dismissed here so a dialog that is still showing does not outlive the activity's window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
