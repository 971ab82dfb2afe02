/*
 * Builds an entry form for the template passed in the launching Intent and submits it to the
 * server. Each stored field whose detail flag is "0" and show flag is "0" becomes a label and
 * input row in templateFieldLayout, followed by a divider image. Detail batches come back from
 * ReportTemplateFieldActivity (request 0, result 1) and free text comes back from
 * ReportTemplateContnetActivity (request 2, result 3); both are held in fields until submission.
 * The right title button reads every row back, appends the stored detail maps, serializes the
 * header and the field list to JSON and sends them through ServerAdaptor. The progress dialog is
 * shared by the submission, its callbacks and onDestroy.
 */
package com.welvatra.hx.report.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.salary.R;
import com.welvatra.hx.common.ActionResponse;
import com.welvatra.hx.common.Constants;
import com.welvatra.hx.common.JsonUtil;
import com.welvatra.hx.common.MAdaptorException;
import com.welvatra.hx.common.ServerAdaptor;
import com.welvatra.hx.common.ServiceSyncListener;
import com.welvatra.hx.approval.adapter.TemplateFieldLvAdapter;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateFieldBean;
import com.welvatra.hx.report.db.ReportTemplateDb;
import com.welvatra.hx.report.view.ReportTemplateFieldListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportTemplateDetailActivity extends Activity implements
		View.OnClickListener {
	private final static String TAG = "ApprovalTemplateDetailActivity";
	private Button titleLeftBtn;
	private Button titleRightBtn;
	private TextView titleText;
	private Intent intent;
	/**
	 * Holds one display string per detail batch returned from the detail screen; the whole list is
	 * handed to the adapter on each return.
	 */
	private List<String> templateFieldLvData;
	/**
	 * Holds the field maps from every detail batch, flattened into one list; these are appended
	 * after the main-form fields at submission.
	 */
	private List<HashMap<String, Object>> templateFieldMapListData;
	private ReportTemplateFieldListView templateFieldLv;
	private TemplateFieldLvAdapter templateFieldLvAdapter;
	private TextView templateNameTv;
	private TemplateBean templateBean;
	private ReportTemplateDb templateDb;
	private List<TemplateFieldBean> templateFieldData;
	private LinearLayout templateFieldLayout;
	private LinearLayout.LayoutParams layoutParams;
	private Button templateDetialBtn, contentBtn;
	private HashMap<String, Object> requestMap;
	private ProgressDialog pd;
    /**
     * Holds the text from the content screen; it starts empty, so a submission made without
     * visiting that screen sends "".
     */
    private String strContent="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_detail);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	private void initView() {
		intent = getIntent();
		templateBean = (TemplateBean) intent.getSerializableExtra("templateBean");
		requestMap = new HashMap<String, Object>();
		templateDb = new ReportTemplateDb(this);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("发起审批");
		titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
		titleRightBtn.setText("发起");
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setOnClickListener(this);
		// The launching Intent must carry a TemplateBean under "templateBean"; its id selects
		// which stored fields are loaded.
		templateFieldData = templateDb.queryTemplateField(templateBean.getTemplateId());
		templateFieldLayout = (LinearLayout) findViewById(R.id.templateFieldLayout);
		layoutParams = new LinearLayout.LayoutParams(-1, -2);
		for (int i = 0; i < templateFieldData.size(); i++) {
			TemplateFieldBean bean = templateFieldData.get(i);
			// Only fields with both flags "0" get a row here; fields flagged "1" as detailed are
			// entered on ReportTemplateFieldActivity instead.
			if ("0".equals(bean.getTemplateFieldIsDetailed()) && "0".equals(bean.getTemplateFieldNameIsShow())) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				TextView textView = new TextView(this);				
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(17);				
				textView.setText(bean.getTemplateFieldName()+":");
				// The bean is stored in the label's tag so the submission can recover it from the
				// view tree without a separate index.
				textView.setTag(bean);
				layout.addView(textView, 0);
				EditText editText = new EditText(this);
				editText.setHint("请输入");
				editText.setBackgroundColor(Color.TRANSPARENT);
				editText.setTag("editText" + i);
				editText.setPadding(5, 5, 5, 5);
				layout.addView(editText, 1, layoutParams);
				ImageView img = new ImageView(this);
				img.setBackgroundResource(R.drawable.line);			
				// Each accepted field adds exactly two children, the row and then the divider;
				// saveApprovedFromAction relies on this pairing to find rows at even indices.
				templateFieldLayout.addView(layout, layoutParams);
				templateFieldLayout.addView(img, layoutParams);
			}
		}
		templateDetialBtn = (Button) findViewById(R.id.templateDetialBtn);
		templateDetialBtn.setOnClickListener(this);
		templateFieldLv = (ReportTemplateFieldListView) findViewById(R.id.templateFieldLv);
		titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		titleLeftBtn.setOnClickListener(this);
		templateFieldLvAdapter = new TemplateFieldLvAdapter(this);
		templateFieldLv.setAdapter(templateFieldLvAdapter);
		templateNameTv = (TextView) findViewById(R.id.templateNameTv);
		templateNameTv.setText(templateBean.getTemplateName());
		templateFieldLvData = new ArrayList<String>();
		templateFieldMapListData = new ArrayList<HashMap<String, Object>>();
		contentBtn = (Button) findViewById(R.id.contentBtn);
		contentBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			finish();
			break;
		case R.id.titleRightBtn:
			saveApprovedFromAction();
			break;
		case R.id.contentBtn:
			// The current text is passed along so the content screen can prefill it; request code
			// 2 matches the check in onActivityResult.
			intent = new Intent(this,ReportTemplateContnetActivity.class);
			intent.putExtra("content", strContent);
			startActivityForResult(intent, 2);
			break;
		case R.id.templateDetialBtn:
			// Uses request code 0; each return with result 1 adds another batch, so repeated
			// visits accumulate rather than replace earlier details.
			intent = new Intent();
			intent.putExtra("templateBean", templateBean);
			intent.setClass(this, ReportTemplateFieldActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 发起审批
	 */
	private void saveApprovedFromAction() {
		// The dialog is shown before any work, and every exit below dismisses it: the success
		// callback, the error callback and the exception handler.
		pd= ProgressDialog.show(this, "", "数据请求中...");
		try {
			List<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
			// The child count is halved because of the row and divider pairs; for example, 3
			// fields give 6 children, and the loop visits indices 0, 2 and 4.
			for (int i = 0; i < templateFieldLayout.getChildCount()/2; i++) {
				LinearLayout linearLayout=(LinearLayout) templateFieldLayout.getChildAt(i*2);
				TextView textView = (TextView) linearLayout.getChildAt(0);
				TemplateFieldBean bean = (TemplateFieldBean) textView.getTag();
				EditText editText = (EditText) linearLayout.getChildAt(1);
				// The typed value is written back onto the bean and also copied into the map that
				// is sent.
				bean.setTemplateFieldValue(editText.getText().toString());
				HashMap<String, Object> map=new HashMap<String, Object>();
				map.put("templateFieldName", bean.getTemplateFieldName());
				map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
				map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
				map.put("sortNum", bean.getTemplateFieldSortNum());
				map.put("templateFieldValue", editText.getText().toString());
				map.put("createDate", "");
				map.put("createUserId", "");
				list.add(map);
			}
			// Detail maps follow the main-form fields in the order in which they were returned.
			list.addAll(templateFieldMapListData);
			HashMap<String, Object> map=new HashMap<String, Object>();
			map.put("approvaltTemplateId", templateBean.getTemplateId());
			map.put("approvaltContent", strContent);
			map.put("approvedStatus", "");
			map.put("applicantUserId", Constants.userId);
			map.put("createDate", "");
			// Both payloads are sent as JSON strings under two separate keys of requestMap.
			requestMap.put("approvedFrom", JsonUtil.object2Json(map));
			requestMap.put("approvedFromField", JsonUtil.object2Json(list));
			// The server reply arrives through the listener; the catch below only handles a
			// MAdaptorException thrown by this call.
			ServerAdaptor.getInstance(this).doAction(
					1,
					"com.welvatra.client.action.ApprovalAction$saveApprovedFrom",
					requestMap, new ServiceSyncListener() {

						@Override
						public void onSuccess(ActionResponse returnObject) {
							if (pd!=null&&pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(ReportTemplateDetailActivity.this, "数据上传成功", Toast.LENGTH_SHORT).show();
							// The form closes only on success; on error it stays open with its
							// inputs intact so the user can resubmit.
							finish();
							super.onSuccess(returnObject);
						}

						@Override
						public void onError(ActionResponse returnObject) {
							if (pd!=null&&pd.isShowing()) {
								pd.dismiss();
							}
							Toast.makeText(ReportTemplateDetailActivity.this, "数据上传失败", Toast.LENGTH_SHORT).show();
							super.onError(returnObject);
						}
					});
		} catch (MAdaptorException e) {
			e.printStackTrace();
			if (pd!=null&&pd.isShowing()) {
				pd.dismiss();
			}
			Toast.makeText(this, "数据上传失败", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns result 1 with both extras; the display string feeds the list
		// adapter and the maps feed the submission.
		if (requestCode == 0 && resultCode == 1) {
			templateFieldLvData.add(data.getStringExtra("templateFieldData"));
			templateFieldLvAdapter.setDataChanged(templateFieldLvData);
			templateFieldMapListData.addAll((List<HashMap<String, Object>>) data.getSerializableExtra("fieldData"));
		}
		// Result 3 from the content screen replaces any earlier content instead of appending to
		// it.
		if (requestCode==2&&resultCode==3) {
			strContent=data.getStringExtra("content");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity's window if the screen is
		// destroyed while a request is still pending.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
}
