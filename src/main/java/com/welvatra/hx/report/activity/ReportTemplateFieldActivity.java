/*
 * Collects values for a template's detail fields and returns them to the screen that started it.
 * On creation it loads the template's stored fields and builds a label and input row plus a
 * divider for each field whose detail flag is "1" and show flag is "0". Saving walks the rows and
 * builds one map per field, in the same shape ReportTemplateDetailActivity submits. It also builds
 * one tab-separated text line per field, returns both with result code 1 and finishes; Back
 * finishes without setting a result.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateFieldBean;
import com.welvatra.hx.report.db.ReportTemplateDb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportTemplateFieldActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "ApprovalTemplateFieldActivity";
	private Button titleLeftBtn;
	private Button titleRightBtn;
	private TextView titleText;
	private Intent intent;
	private TemplateBean templateBean;
	private ReportTemplateDb templateDb;
	private List<TemplateFieldBean> templateFieldData;
	private LinearLayout templateFieldLayout;
	private LinearLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_field_detail);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	private void initView() {
		intent = getIntent();
		templateBean = (TemplateBean) intent.getSerializableExtra("templateBean");
		templateDb = new ReportTemplateDb(this);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("明细");
		titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
		titleRightBtn.setText("保存");
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setOnClickListener(this);
		// The launching Intent must carry the TemplateBean under "templateBean"; its id selects
		// the stored fields to show.
		templateFieldData = templateDb.queryTemplateField(templateBean.getTemplateId());
		templateFieldLayout = (LinearLayout) findViewById(R.id.templateFieldLayout);
		layoutParams = new LinearLayout.LayoutParams(-1, -2);
		for (int i = 0; i < templateFieldData.size(); i++) {
			TemplateFieldBean bean = templateFieldData.get(i);
			// This filter is the complement of the one on the main form: only detailed fields are
			// shown here, and fields whose show flag is not "0" are skipped on both screens.
			if ("1".equals(bean.getTemplateFieldIsDetailed()) && "0".equals(bean.getTemplateFieldNameIsShow())) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				TextView textView = new TextView(this);				
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(17);				
				textView.setText(bean.getTemplateFieldName()+":");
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
				// Each field adds a row followed by a divider; the save loop depends on rows
				// sitting at even child indices.
				templateFieldLayout.addView(layout, layoutParams);
				templateFieldLayout.addView(img, layoutParams);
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
		case R.id.titleRightBtn:
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			StringBuilder strTemplateFieldData= new StringBuilder();
			// The pairs are walked by halving the child count; for example, 2 fields give 4
			// children, and the loop reads the rows at 0 and 2.
			for (int i = 0; i < templateFieldLayout.getChildCount() / 2; i++) {
				LinearLayout linearLayout = (LinearLayout) templateFieldLayout.getChildAt(i * 2);
				TextView textView = (TextView) linearLayout.getChildAt(0);
				TemplateFieldBean bean = (TemplateFieldBean) textView.getTag();
				EditText editText = (EditText) linearLayout.getChildAt(1);
				bean.setTemplateFieldValue(editText.getText().toString());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("templateFieldName", bean.getTemplateFieldName());
				map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
				map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
				map.put("sortNum", bean.getTemplateFieldSortNum());
				map.put("templateFieldValue", editText.getText().toString());
				map.put("createDate", "");
				map.put("createUserId", "");
				// For example, a field named "Amount" with the input "12" adds the line
				// "Amount\t\t12\n".
				strTemplateFieldData
						.append(bean.getTemplateFieldName()+"\t\t"+editText.getText().toString()+"\n");
				list.add(map);
			}
			intent = new Intent();
			// The cast picks the Serializable overload of putExtra; the caller reads it back with
			// getSerializableExtra.
			intent.putExtra("fieldData", (Serializable) list);
			// strip the trailing newline, if any
			String fieldText = strTemplateFieldData.toString();
			// With no detail fields the builder is empty, and this guard skips the trim, so "" is
			// returned.
			if (fieldText.length() > 0) {
				fieldText = fieldText.substring(0, fieldText.length()-1);
			}
			intent.putExtra("templateFieldData", fieldText);
			// Result code 1 is the value the caller checks before reading both extras; any other
			// exit leaves the result unset.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}
}
