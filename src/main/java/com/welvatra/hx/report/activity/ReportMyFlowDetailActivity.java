/*
 * Lists the form fields of one flow, received as the "formFieldBean" extra, as label and value
 * rows added at run time to templateFieldLayout. initView reads the list, sets the title, hides
 * the right title button and adds one horizontal row per field marked for display. The left title
 * button closes the screen.
 */
package com.welvatra.hx.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.ApprovedFromFieldBean;

import java.util.List;

/**
 * @description:我的流程模板详细操作，动态添加所有字段
 * 
 */
public class ReportMyFlowDetailActivity extends Activity implements
		View.OnClickListener {

	private final static String TAG = "MyFlowDetailActivity";
	private Button titleLeftBtn, titleRightBtn;
	private TextView titleText;
	private Intent intent;
	/**
	 * Shared by every value box and every row: full width, with height fitted to the content.
	 */
	private LinearLayout.LayoutParams layoutParams;
	private List<ApprovedFromFieldBean> formFieldListData;
	private LinearLayout templateFieldLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myflow_detail);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	/***
	 * @todo:初始化view并且动态生成字段
	 */
	private void initView() {
		intent = getIntent();
		formFieldListData = (List<ApprovedFromFieldBean>) intent
				.getSerializableExtra("formFieldBean");
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("审批详情");
		titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
		titleRightBtn.setVisibility(View.GONE);
		templateFieldLayout = (LinearLayout) findViewById(R.id.templateFieldLayout);
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// i counts over the whole list, hidden fields included, so value tags can skip numbers.
		// With three fields where the middle one is hidden, the tags are "editText0" and
		// "editText2".
		for (int i = 0; i < formFieldListData.size(); i++) {
			ApprovedFromFieldBean fromFieldBean = formFieldListData.get(i);
			// Only the exact string "0" shows a field. Null or any other value skips it.
			if ("0".equals(fromFieldBean.getTemplateFieldNameIsShow())) {
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				TextView sTextView = new TextView(this);
				sTextView.setTextColor(Color.BLACK);
				sTextView.setTextSize(17);
				sTextView.setWidth(120);
				sTextView.setText(fromFieldBean.getTemplateFieldName());
				// The label carries its field bean as a tag, so code holding the view can get the
				// bean back.
				sTextView.setTag(fromFieldBean);
				// Index 0 puts the label to the left of the value box, which is added next at
				// index 1.
				linearLayout.addView(sTextView, 0);
				EditText editText = new EditText(this);
				// The transparent background drops the box's default look, so the value reads like
				// plain text beside its label.
				editText.setBackgroundColor(Color.TRANSPARENT);
				editText.setTag("editText" + i);
				editText.setText(fromFieldBean.getTemplateFieldValue());
				editText.setPadding(5, 5, 5, 5);
				linearLayout.addView(editText, 1, layoutParams);
				templateFieldLayout.addView(linearLayout, layoutParams);
			}
		}
		titleLeftBtn = (Button) findViewById(R.id.titleLeftBtn);
		titleLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleLeftBtn:
			finish();
			break;
		}
	}
}
