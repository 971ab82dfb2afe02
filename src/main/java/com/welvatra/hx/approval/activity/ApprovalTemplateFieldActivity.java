/*
 * Builds an entry form for one approval template and returns the entered values to the activity
 * that started it. initView reads the TemplateBean passed under "templateBean", loads its fields
 * from TemplateDb, and for each field flagged "1" as detailed adds a row followed by a divider
 * image to templateFieldLayout. By field type, a row holds a label and a text box, a date box,
 * check boxes or a radio group. Every label carries its TemplateFieldBean as its tag. On save,
 * onClick walks the rows two children at a time, reads each input back by type, and returns a list
 * of maps under "fieldData" and a text summary under "templateFieldData" with result code 1.
 */
package com.welvatra.hx.approval.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chinamobile.salary.R;
import com.welvatra.hx.approval.bean.TemplateBean;
import com.welvatra.hx.approval.bean.TemplateFieldBean;
import com.welvatra.hx.approval.db.TemplateDb;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Title: 模板明细</p>
 * <p>Description: 显示某个模板的模板明细</p>
 */
public class ApprovalTemplateFieldActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ApprovalTemplateFieldActivity";

	private Button titleLeftBtn;
	private Button titleRightBtn;
	private TextView titleText;
	private LinearLayout templateFieldLayout;

	private TemplateDb templateDb;
	private Intent intent;
	private TemplateBean templateBean;
	private List<TemplateFieldBean> templateFieldData;

	private LinearLayout.LayoutParams layoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_template_field_detail);
		Log.d(TAG, "in onCreate method");
		initView();
	}

	/**
	 * 加载界面的默认组件
	 */
	private void initView() {
		intent = getIntent();
		// The caller must pass a TemplateBean under "templateBean"; its id is read below with no
		// null check.
		templateBean = (TemplateBean) intent.getSerializableExtra("templateBean");
		templateDb = new TemplateDb(this);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("明细");

		titleRightBtn = (Button) findViewById(R.id.titleRightBtn);
		titleRightBtn.setText("保存");
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setOnClickListener(this);

		templateFieldData = templateDb.queryTemplateField(templateBean.getTemplateId());

		templateFieldLayout = (LinearLayout) findViewById(R.id.templateFieldLayout);
		// Match-parent width and wrap-content height; this shared field is replaced inside the cb
		// and rb branches, so rows built after one of those are added with the wrap-content params
		// set there.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// Fields not flagged "1", or with a type other than T, D, cb or rb, add no views, so
		// templateFieldLayout only holds row and divider pairs that onClick can walk two at a
		// time.
		for (int i = 0; i < templateFieldData.size(); i++) {
			TemplateFieldBean bean = templateFieldData.get(i);
			if ("1".equals(bean.getTemplateFieldIsDetailed())) {
				if ("T".equalsIgnoreCase(bean.getFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					// The bean stored as the label's tag is how onClick learns each row's field
					// type and metadata, by reading child 0 of the row.
					textView.setTag(bean);
					layout.addView(textView, 0);

					EditText editText = new EditText(this);
					editText.setHint("请输入");
					editText.setBackgroundColor(Color.TRANSPARENT);
					// onClick finds this box by its position as child 1 of the row, not by this
					// tag.
					editText.setTag("editText" + i);
					editText.setPadding(5, 5, 5, 5);
					layout.addView(editText, 1, layoutParams);

					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);

					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("D".equalsIgnoreCase(bean.getFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layout.addView(textView, 0);

					final EditText editText = new EditText(this);
					editText.setHint("请选择时间");
					editText.setEnabled(true);
					// Not focusable, so no keyboard opens; the text is only set from the date
					// picker opened on a tap.
					editText.setFocusable(false);
					editText.setClickable(true);
					editText.setBackgroundColor(Color.TRANSPARENT);
					editText.setTag("editText" + i);
					editText.setPadding(5, 5, 5, 5);
					editText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker opens on today's date; Calendar.MONTH and the picker's
							// monthOfYear both count from 0, so the value is passed through
							// unchanged.
							final Calendar c = Calendar.getInstance();
							new DatePickerDialog(ApprovalTemplateFieldActivity.this, new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									c.set(Calendar.YEAR, year);
									c.set(Calendar.MONTH, monthOfYear);
									c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
									// Gives a four-digit year and two-digit month and day,
									// zero-padded, separated by hyphens.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									editText.setText(sdf.format(c.getTime()));
								}
							}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
						}
					});
					layout.addView(editText, 1, layoutParams);

					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);

					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("cb".equalsIgnoreCase(bean.getFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);

					LinearLayout checkboxLayout = new LinearLayout(this);
					checkboxLayout.setOrientation(LinearLayout.HORIZONTAL);
					// Full-width commas are turned into ASCII commas first, so "A，B,C" gives three
					// boxes A, B and C; getFieldSelectData must not be null here.
					String strArrayCheckBox[] = bean.getFieldSelectData().replace("，", ",").split(",");
					for (int j = 0; j < strArrayCheckBox.length; j++) {
						CheckBox checkBox = new CheckBox(this);
						checkBox.setText(strArrayCheckBox[j]);
						checkBox.setTextColor(Color.BLACK);
						checkBox.setTextSize(16);
						layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						checkboxLayout.addView(checkBox, j, layoutParams);
					}
					// onClick casts child 1 of a cb row back to LinearLayout and reads its
					// CheckBox children in order.
					layout.addView(checkboxLayout, 1, layoutParams);

					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);

					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				} else if ("rb".equalsIgnoreCase(bean.getFieldType())) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					TextView textView = new TextView(this);
					textView.setTextColor(Color.BLACK);
					textView.setGravity(Gravity.CENTER);
					textView.setTextSize(17);
					textView.setText(bean.getTemplateFieldName() + ":");
					textView.setTag(bean);
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layout.addView(textView, 0, layoutParams);

					RadioButton radioBtn;
					String strArrayRadios[] = bean.getFieldSelectData().replace("，", ",").split(",");
					// Putting the buttons in a RadioGroup lets at most one of them be checked at a
					// time.
					RadioGroup radioGroup = new RadioGroup(this);
					for (int j = 0; j < strArrayRadios.length; j++) {
						radioBtn = new RadioButton(this);
						radioBtn.setText(strArrayRadios[j]);
						radioBtn.setTextColor(Color.BLACK);
						radioBtn.setTextSize(16);
						layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						radioGroup.addView(radioBtn, j, layoutParams);
					}
					// onClick casts child 1 of an rb row back to RadioGroup.
					layout.addView(radioGroup, 1, layoutParams);

					ImageView img = new ImageView(this);
					img.setBackgroundResource(R.drawable.line);

					templateFieldLayout.addView(layout, layoutParams);
					templateFieldLayout.addView(img, layoutParams);
				}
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
			StringBuilder strTemplateFieldData = new StringBuilder();
			// 每个字段占两个子View：字段布局和分隔线
			for (int i = 0; i < templateFieldLayout.getChildCount() / 2; i++) {
				// Rows sit at even indexes and dividers at odd ones; child 0 of each row is the
				// label whose tag holds the bean.
				LinearLayout linearLayout = (LinearLayout) templateFieldLayout.getChildAt(i * 2);
				TextView textView = (TextView) linearLayout.getChildAt(0);
				TemplateFieldBean bean = (TemplateFieldBean) textView.getTag();

				// Only T and D fields add to the text summary, each as name, two tabs, value and a
				// newline.
				if ("T".equalsIgnoreCase(bean.getFieldType()) || "D".equalsIgnoreCase(bean.getFieldType())) {
					EditText editText = (EditText) linearLayout.getChildAt(1);
					// The entered text is also written back into the bean taken from the label's
					// tag.
					bean.setTemplateFieldValue(editText.getText().toString());
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("templateFieldName", bean.getTemplateFieldName());
					map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
					map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
					map.put("templateFieldType", bean.getFieldType());
					map.put("sortNum", bean.getTemplateFieldSortNum());
					map.put("templateFieldValue", editText.getText().toString());
					// createDate and createUserId are sent as empty strings.
					map.put("createDate", "");
					map.put("createUserId", "");
					list.add(map);
					strTemplateFieldData.append(bean.getTemplateFieldName() + "\t\t" + editText.getText().toString() + "\n");
				} else if ("cb".equalsIgnoreCase(bean.getFieldType())) {
					LinearLayout cbLinearLayout = (LinearLayout) linearLayout.getChildAt(1);
					CheckBox checkBox;
					StringBuilder strCheckBox = new StringBuilder();
					// Each checked label is appended with a trailing comma, in the order the boxes
					// were added.
					for (int j = 0; j < cbLinearLayout.getChildCount(); j++) {
						checkBox = (CheckBox) cbLinearLayout.getChildAt(j);
						if (checkBox.isChecked()) {
							strCheckBox.append(checkBox.getText().toString() + ",");
						}
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("templateFieldName", bean.getTemplateFieldName());
					map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
					map.put("templateFieldType", bean.getFieldType());
					map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
					map.put("sortNum", bean.getTemplateFieldSortNum());
					// The last comma is cut off, so checking A and B gives "A,B," and then "A,B";
					// with nothing checked, the map has no templateFieldValue key at all.
					if (strCheckBox.length() > 0) {
						map.put("templateFieldValue", strCheckBox.substring(0, strCheckBox.toString().length() - 1));
					}
					map.put("createDate", "");
					map.put("createUserId", "");
					list.add(map);
				} else if ("rb".equalsIgnoreCase(bean.getFieldType())) {
					RadioButton radioBtn;
					RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(1);
					String strCheckRadio = "";
					// At most one button can be checked; if none is, the value stays an empty
					// string.
					for (int j = 0; j < radioGroup.getChildCount(); j++) {
						radioBtn = (RadioButton) radioGroup.getChildAt(j);
						if (radioBtn.isChecked()) {
							strCheckRadio = radioBtn.getText().toString();
						}
					}
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("templateFieldName", bean.getTemplateFieldName());
					map.put("templateFieldNameIsShow", bean.getTemplateFieldNameIsShow());
					map.put("IsDetailed", bean.getTemplateFieldIsDetailed());
					map.put("templateFieldType", bean.getFieldType());
					map.put("sortNum", bean.getTemplateFieldSortNum());
					map.put("templateFieldValue", strCheckRadio);
					map.put("createDate", "");
					map.put("createUserId", "");
					list.add(map);
				}
			}
			intent = new Intent();
			// ArrayList and HashMap are both Serializable, so the list can go into the Intent as
			// one extra.
			intent.putExtra("fieldData", (Serializable) list);
			intent.putExtra("templateFieldData", strTemplateFieldData.toString());
			// Result code 1 marks a save; leaving through the title's left button finishes without
			// setResult, which reports RESULT_CANCELED.
			setResult(1, intent);
			finish();
			break;

		default:
			break;
		}
	}

	DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			// DatePicker months count from 0, so index 2 becomes 3 and is padded to "-03"; a day
			// below 10 gets a leading zero the same way.
			monthOfYear = monthOfYear + 1;
			StringBuffer sb = new StringBuffer();
			sb.append(String.valueOf(year));
			sb.append((monthOfYear < 10) ? "-0" + monthOfYear : "-" + monthOfYear);
			sb.append((dayOfMonth < 10) ? "-0" + dayOfMonth : "-" + dayOfMonth);
		}
	};

}
