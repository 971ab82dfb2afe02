/*
 * Shows approval templates grouped by type in an expandable list and opens
 * NewDrTemplateDetailActivity for the tapped one. onCreate builds the views and the Handler, then
 * calls reqTemplateData. That method sends the newest stored times to the server action. The
 * listener parses the answer into templateReqJson and posts message 0, or posts 1 on error. Case 0
 * writes the answer into TemplateDb, then reads the groups and their children back into two
 * parallel lists, which the adapter and onChildClick both use.
 */
package com.welvatra.hx.newdr.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
 * 审批模板
 * 
 */
public class NewDrTemplateActivity extends Activity implements
		ExpandableListView.OnChildClickListener {

	private static final String TAG = "ApprovalTemplateActivity";

	private TextView titleText;
	private ExpandableListView templateDataExpandLv;
	private TemplateLvAdapter templateLvAdapter;
	private HashMap<String, Object> requestMap;
	private ProgressDialog pd;
	private TemplateDb templateDb;
	private List<TemplateTypeBean> templateTypeGroup;
	/**
	 * Parallel to templateTypeGroup: entry i holds the templates of group i. onChildClick relies
	 * on this when it indexes by groupPosition and childPosition.
	 */
	private List<List<TemplateBean>> templateChild;
	private Intent intent;
	/** 服务端返回的模板数据 */
	private TemplateRspJsonBean templateReqJson;


	/**
	 * Created in onCreate before reqTemplateData runs, so the listener callbacks always have a
	 * handler to post to. It is bound to the thread that runs onCreate.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_expandlist);

		Log.d(TAG, "in onCreate method");

		initView();

		this.handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				// The dialog is closed for every message, success or failure, before the case is
				// handled.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}

				switch (msg.what) {
				case 0:// 读取数据成功
					
					// The answer is written into TemplateDb first; the groups and their templates are
					// then read back from it.
					templateDb.templateOperate(templateReqJson);
					templateTypeGroup = templateDb.queryTemplateType();
					
					for(int i = 0; i < templateTypeGroup.size(); i ++){
						TemplateTypeBean templateTypeBean = templateTypeGroup.get(i);
						templateChild.add(templateDb.queryTemplate(templateTypeBean.getTemplateTypeId()));
					}
					templateLvAdapter.refreshExpandLvData(templateTypeGroup, templateChild);
					
					break;
				

				case 1:
					// 访问服务器失败
					Toast.makeText(NewDrTemplateActivity.this, "数据请求失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// Returning false lets the Handler also run its own handleMessage, which does
				// nothing here.
				return false;
			}
		});
		
		reqTemplateData();
		
	}

	
	private void initView() {
		
		this.intent = getIntent();
		
		templateDataExpandLv = (ExpandableListView) findViewById(R.id.templateDataExpandLv);
		templateDataExpandLv.setOnChildClickListener(this);
		
		templateLvAdapter = new TemplateLvAdapter(this);
		templateDataExpandLv.setAdapter(templateLvAdapter);
		
		this.requestMap = new HashMap<String, Object>();
		
		this.templateDb = new TemplateDb(this);
		
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("审批模板");
		
		templateTypeGroup = new ArrayList<TemplateTypeBean>();
		templateChild = new ArrayList<List<TemplateBean>>();
		
	}

	
	// 请求全部数据
	private void reqTemplateData() {
		
	pd = ProgressDialog.show(this, "", "数据请求中...");
		
		// These three times are read from TemplateDb before the request is sent. The answer is
		// later written back into the same TemplateDb in case 0.
		requestMap.put("templateFieldClientMaxTime", templateDb.queryMaxTemplateFieldTime());
		requestMap.put("templateClientMaxTime", templateDb.queryMaxTemplateTime());
		requestMap.put("templateTypeClientMaxTime", templateDb.queryMaxTemplateTypeTime());
		try {
			ServerAdaptor.getInstance(this).doAction(
					1,
					"com.welvatra.client.action.ApprovalAction$getApprovalAllMsg", requestMap,
					new ServiceSyncListener() {
						@Override
						public void onSuccess(ActionResponse returnObject) {
							
							// The parsed answer is kept before the message is sent, so case 0
							// stores this response.
							Message msg = handler.obtainMessage();
							msg.what = 0;
							templateReqJson = JsonUtil.fromJson(returnObject.getData().toString(), new TypeToken<TemplateRspJsonBean>() {
							});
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
			// If doAction throws, message 1 is sent, so the dialog closes and the failure toast
			// appears just as it does for a server error.
			e.printStackTrace();
			handler.sendEmptyMessage(1);
		}
		
	}


	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		intent = new Intent(this, NewDrTemplateDetailActivity.class);
		// The positions index the parallel lists directly. For example, groupPosition 1 and
		// childPosition 0 give the first template of the second type.
		TemplateBean templateBean = templateChild.get(groupPosition).get(childPosition);
		intent.putExtra("templateBean", templateBean);
		startActivity(intent);
		
		// Returning false marks the click as not consumed.
		return false;
	}

	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed here as well, because the request may still be running when the
		// activity is destroyed, and a dialog that is still showing would leak its window.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
